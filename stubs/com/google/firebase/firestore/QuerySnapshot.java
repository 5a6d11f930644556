// Stand-in for Cloud Firestore's QuerySnapshot: the documents a query found, in order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) { this.documents = documents; }

    public List<DocumentSnapshot> getDocuments() { return new ArrayList<>(documents); }

    public int size() { return documents.size(); }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() { return Collections.unmodifiableList(documents).iterator(); }

    /**
     * Compares only the documents, unlike Firestore, which also compares the query and snapshot
     * metadata.
     */
    @Override
    public boolean equals(Object o) { return o instanceof QuerySnapshot && documents.equals(((QuerySnapshot) o).documents); }

    @Override
    public int hashCode() { return documents.hashCode(); }
}
