/*
 * A Rooms document as Firestore maps it. WheelActivity uses the same room's owner, title and bet,
 * and writes isLive while the owner is in the room.
 */
package com.soldetro.gamonic.utils;

public class Room {
    public String uid, owner, title, preview;
    public Long capacity, bet;
    public boolean isLive;

    public Room() {
    }

    public String getUid() {
        return uid;
    }

    public String getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public String getPreview() {
        return preview;
    }

    public Long getCapacity() {
        return capacity;
    }

    public Long getBet() {
        return bet;
    }

    public boolean getLive() {
        return isLive;
    }
}
