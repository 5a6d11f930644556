// Stand-in for Firebase Storage: files kept in a local folder (system property storage.dir).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() {
        String dir = new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath();
        return new StorageReference(new File(System.getProperty("storage.dir", dir)));
    }
}
