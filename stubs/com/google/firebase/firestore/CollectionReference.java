// Stand-in for Cloud Firestore's CollectionReference.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.Collections;

public class CollectionReference extends Query {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, Collections.emptyList(), Collections.emptyList(), 0);
    }

    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return document(id.toString());
    }

    /**
     * Any id is accepted here, unlike Firestore, which throws on an invalid path.
     */
    public DocumentReference document(String id) { return new DocumentReference(db, path + "/" + id); }
}
