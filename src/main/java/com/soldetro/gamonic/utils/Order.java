/*
 * One Orders document for OrderHistoryActivity's list. Firestore builds it through the empty
 * constructor and matches document keys to these field and getter names, leaving absent ones null.
 */
package com.soldetro.gamonic.utils;

import com.google.firebase.Timestamp;

public class Order {
    public String uid, method, address, status;
    public Long amount;
    public Timestamp timestamp;

    public Order() {
    }

    public String getUid() {
        return uid;
    }

    public Long getAmount() {
        return amount;
    }

    public String getMethod() {
        return method;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }
}
