/*
 * Push payload fields, private and without getters. Gson serializes them by field name inside
 * Sender.
 */
package com.soldetro.gamonic.notification;

public class Data {
    private String user, body, title, sent;
    private Integer icon;

    public Data(String user, String body, String title, String sent, Integer icon) {
        this.user = user;
        this.body = body;
        this.title = title;
        this.sent = sent;
        this.icon = icon;
    }
}
