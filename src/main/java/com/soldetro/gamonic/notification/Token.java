/*
 * Holds one token string. The public no-argument constructor lets Firestore build it from a
 * document.
 */
package com.soldetro.gamonic.notification;

public class Token {
    public String token;

    public Token() {
    }

    public String getToken() {
        return token;
    }
}
