// Stand-in for Cloud Firestore: an in-memory document store, one per process, filled from a JSON seed.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.Timestamp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    // Document path -> fields. Stored maps are never changed in place, so snapshots share them.
    final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Registration<?>> registrations = new ArrayList<>();

    public static FirebaseFirestore getInstance() { return INSTANCE; }

    public CollectionReference collection(String name) { return new CollectionReference(this, name); }

    public void clear() {
        docs.clear();
        for (Registration<?> r : registrations) {
            r.live = false;
        }
        registrations.clear();
    }

    // Seed: {collection: {docId: {field: value, "/sub": {docId: {...}}}}}.
    public void load(Reader json) {
        for (Map.Entry<String, JsonElement> c : new Gson().fromJson(json, JsonObject.class).entrySet()) {
            loadCollection(c.getKey(), c.getValue().getAsJsonObject());
        }
        changed();
    }

    private void loadCollection(String path, JsonObject collection) {
        for (Map.Entry<String, JsonElement> d : collection.entrySet()) {
            String docPath = path + "/" + d.getKey();
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : d.getValue().getAsJsonObject().entrySet()) {
                if (f.getKey().startsWith("/")) {
                    loadCollection(docPath + f.getKey(), f.getValue().getAsJsonObject());
                } else {
                    data.put(f.getKey(), fromJson(f.getValue()));
                }
            }
            docs.put(docPath, data);
        }
    }

    // A seed value; {"$minutesFromNow": N} is a Timestamp N minutes from now.
    private static Object fromJson(JsonElement e) {
        if (e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (!p.isNumber()) {
                return p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
            }
            return p.getAsString().matches("-?\\d+") ? (Object) p.getAsLong() : (Object) p.getAsDouble();
        }
        long ms = Math.round(e.getAsJsonObject().get("$minutesFromNow").getAsDouble() * 60000);
        return new Timestamp(new Date(System.currentTimeMillis() + ms));
    }

    // Fields as the store keeps them: whole numbers as Long, Float as Double, Date as Timestamp.
    static Map<String, Object> normalize(Map<String, Object> data) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            out.put(e.getKey(), normalize(e.getValue()));
        }
        return out;
    }

    static Object normalize(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        // Nested maps and lists are not converted here, where Firestore converts their values too.
        return v instanceof Float ? (Object) ((Float) v).doubleValue() : v instanceof Date ? new Timestamp((Date) v) : v;
    }

    void write(String path, Map<String, Object> data) {
        if (data == null) {
            docs.remove(path);
        } else {
            docs.put(path, data);
        }
        changed();
    }

    private void changed() {
        for (Registration<?> r : registrations) {
            r.check();
        }
    }

    <T> ListenerRegistration listen(Supplier<T> source, EventListener<T> listener) {
        Registration<T> r = new Registration<>(source, listener);
        registrations.add(r);
        return r;
    }

    // A live listener: posts a new event when what it watches has changed since the last one.
    private class Registration<T> implements ListenerRegistration {
        final Supplier<T> source;
        final EventListener<T> listener;
        T last;
        boolean live = true;

        Registration(Supplier<T> source, EventListener<T> listener) {
            this.source = source;
            this.listener = listener;
            post(last = source.get());
        }

        void check() {
            T now = source.get();
            if (!now.equals(last)) {
                last = now;
                post(now);
            }
        }

        /**
         * Errors are never delivered here; Firestore can pass a FirebaseFirestoreException.
         */
        void post(T value) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (live) {
                    listener.onEvent(value, null);
                }
            });
        }

        @Override
        public void remove() {
            live = false;
            registrations.remove(this);
        }
    }
}
