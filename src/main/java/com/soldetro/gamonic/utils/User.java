/*
 * A Users document. coins is the balance that CoinStoreActivity reads and raises after a completed
 * purchase.
 */
package com.soldetro.gamonic.utils;

public class User {
    public String uid, full_name, email, profile_url;
    public Long coins;

    public User() {
    }

    public String getUid() {
        return uid;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public Long getCoins() {
        return coins;
    }
}
