/*
 * A quiz tournament document that Firestore maps through the empty constructor. Keys must match
 * the names exactly, such as entryfee and dateTime; a key with no match is not mapped.
 */
package com.soldetro.gamonic.utils;

import com.google.firebase.Timestamp;

public class Quiz {
    public String uid, title, imageFile, capacity, entryfee;
    public Timestamp dateTime;

    public Quiz() {
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getEntryfee() {
        return entryfee;
    }

    public Timestamp getDateTime() {
        return dateTime;
    }
}
