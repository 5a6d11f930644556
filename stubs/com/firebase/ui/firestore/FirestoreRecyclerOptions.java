// Stand-in for FirebaseUI's FirestoreRecyclerOptions: the query and the model class of a list.
package com.firebase.ui.firestore;

import com.google.firebase.firestore.Query;

public class FirestoreRecyclerOptions<T> {
    final Query query;
    final Class<T> type;

    private FirestoreRecyclerOptions(Query query, Class<T> type) {
        this.query = query;
        this.type = type;
    }

    public static class Builder<T> {
        private Query query;
        private Class<T> type;

        public Builder<T> setQuery(Query query, Class<T> type) {
            this.query = query;
            this.type = type;
            return this;
        }

        /**
         * Unlike FirebaseUI, which throws, build() here accepts a missing query.
         */
        public FirestoreRecyclerOptions<T> build() { return new FirestoreRecyclerOptions<>(query, type); }
    }
}
