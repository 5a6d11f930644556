/*
 * Request body for APIService: the Data payload and the to target, serialized by field name.
 */
package com.soldetro.gamonic.notification;

public class Sender {
    private Data data;
    private String to;

    public Sender(Data data, String to) {
        this.data = data;
        this.to = to;
    }
}
