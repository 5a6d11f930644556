// Stand-in for Cloud Firestore's FieldValue: a value that update() works out from the stored one.
package com.google.firebase.firestore;

public class FieldValue {
    final long increment;

    private FieldValue(long increment) { this.increment = increment; }

    public static FieldValue increment(long by) { return new FieldValue(by); }
}
