/*
 * One chat message as WheelActivity writes it to a room's Messages. Firestore maps the keys
 * sender, text and type onto these fields.
 */
package com.soldetro.gamonic.utils;

public class Message {
    public String sender, text, type;

    public Message() {
    }

    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }
}
