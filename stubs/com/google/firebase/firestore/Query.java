// Stand-in for Cloud Firestore's Query: filters, orders and a limit over one collection of the store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters; // {field, op, value}
    private final List<Object[]> orders; // {field, Direction}
    private final long limit;

    Query(FirebaseFirestore db, String path, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) { return where(field, "==", value); }

    public Query whereGreaterThan(String field, Object value) { return where(field, ">", value); }

    public Query whereLessThanOrEqualTo(String field, Object value) { return where(field, "<=", value); }

    /**
     * Dotted names match only literal keys here, not nested paths as in Firestore, and a null in a
     * > or <= filter matches nothing, where Firestore throws.
     */
    private Query where(String field, String op, Object value) {
        return new Query(db, path, plus(filters, field, op, FirebaseFirestore.normalize(value)), orders, limit);
    }

    public Query orderBy(String field) { return orderBy(field, Direction.ASCENDING); }

    public Query orderBy(String field, Direction direction) {
        return new Query(db, path, filters, plus(orders, field, direction), limit);
    }

    /**
     * Any value is accepted here, and zero or less means no limit, unlike Firestore, which throws
     * for a limit below 1.
     */
    public Query limit(long limit) { return new Query(db, path, filters, orders, limit); }

    public Task<QuerySnapshot> get() { return new Task<>(snapshot(), null); }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this::snapshot, listener);
    }

    private static List<Object[]> plus(List<Object[]> list, Object... item) {
        List<Object[]> out = new ArrayList<>(list);
        out.add(item);
        return out;
    }

    QuerySnapshot snapshot() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        String prefix = path + "/";
        for (Map.Entry<String, Map<String, Object>> e : db.docs.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                break;
            }
            if (e.getKey().indexOf('/', prefix.length()) < 0 && matches(e.getValue())) {
                out.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
            }
        }
        // Without orderBy, an inequality filter orders by its field; ties go by document id.
        List<Object[]> by = orders;
        for (Object[] f : filters) {
            if (by.isEmpty() && !f[1].equals("==")) {
                by = plus(by, f[0], Direction.ASCENDING);
            }
        }
        final List<Object[]> order = by;
        out.sort((x, y) -> {
            int c = 0;
            boolean desc = false;
            for (int i = 0; i < order.size() && c == 0; i++) {
                String field = (String) order.get(i)[0];
                desc = order.get(i)[1] == Direction.DESCENDING;
                c = compareValues(x.get(field), y.get(field));
            }
            c = c != 0 ? c : x.getId().compareTo(y.getId());
            return desc ? -c : c;
        });
        return new QuerySnapshot(limit > 0 && out.size() > limit ? out.subList(0, (int) limit) : out);
    }

    // Documents without a filtered or ordered field are left out; values of other types never match.
    private boolean matches(Map<String, Object> data) {
        for (Object[] f : filters) {
            Object v = data.get(f[0]);
            int c = compareValues(v, f[2]);
            if (!data.containsKey(f[0]) || rank(v) != rank(f[2])
                    || (f[1].equals("==") ? c != 0 : f[1].equals(">") ? c <= 0 : c > 0)) {
                return false;
            }
        }
        for (Object[] o : orders) {
            if (!data.containsKey(o[0])) {
                return false;
            }
        }
        return true;
    }

    // Types in the store's order: null, booleans, numbers, timestamps, strings, others.
    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2
                : v instanceof Timestamp ? 3 : v instanceof String ? 4 : 5;
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int r = rank(a) - rank(b);
        if (r != 0 || a == null) {
            return r;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Comparable ? ((Comparable<Object>) a).compareTo(b) : a.toString().compareTo(b.toString());
    }
}
