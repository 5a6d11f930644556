/*
 * Push reply. Gson fills success from the JSON field of that name.
 */
package com.soldetro.gamonic.notification;

public class Response {
    public int success;
}
