// Stand-in for Cloud Firestore's DocumentReference: reads and writes one document of the store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    public CollectionReference collection(String name) { return new CollectionReference(db, path + "/" + name); }

    public Task<DocumentSnapshot> get() { return new Task<>(snapshot(), null); }

    /**
     * A FieldValue given to set() is stored as is here; Firestore applies the increment.
     */
    public Task<Void> set(Map<String, Object> data) {
        db.write(path, FirebaseFirestore.normalize(data));
        return new Task<>(null, null);
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> old = db.docs.get(path);
        if (old == null) {
            return new Task<>(null, new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        Map<String, Object> merged = FirebaseFirestore.normalize(old);
        merged.putAll(FirebaseFirestore.normalize(data));
        for (Map.Entry<String, Object> e : merged.entrySet()) {
            if (e.getValue() instanceof FieldValue) {
                Object now = old.get(e.getKey());
                long by = ((FieldValue) e.getValue()).increment;
                e.setValue(now instanceof Number ? (Object) (((Number) now).longValue() + by) : (Object) by);
            }
        }
        db.write(path, merged);
        return new Task<>(null, null);
    }

    /**
     * Dotted field names are stored as literal keys here, where Firestore reads them as nested
     * paths.
     */
    public Task<Void> update(String field, Object value) { return update(Collections.singletonMap(field, value)); }

    public Task<Void> delete() {
        db.write(path, null);
        return new Task<>(null, null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(this::snapshot, listener);
    }

    DocumentSnapshot snapshot() { return new DocumentSnapshot(path, db.docs.get(path)); }
}
