// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document as it was when read.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data; // null when the document does not exist

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() { return data != null; }

    public String getId() { return path.substring(path.lastIndexOf('/') + 1); }

    /**
     * Dotted names are not read as nested paths here, unlike Firestore.
     */
    public Object get(String field) { return data == null ? null : data.get(field); }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    public Boolean getBoolean(String field) { return (Boolean) get(field); }

    public String getString(String field) { return (String) get(field); }


    // Makes the model with its no-arg constructor and fills public fields, else public setters, by name;
    // null values are left out.
    public <T> T toObject(Class<T> type) {
        if (data == null) {
            return null;
        }
        try {
            T model = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                if (e.getValue() != null) {
                    fill(model, e.getKey(), e.getValue());
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make " + type.getName() + " from " + path, e);
        }
    }

    private static void fill(Object model, String key, Object value) throws ReflectiveOperationException {
        try {
            Field field = model.getClass().getField(key);
            field.set(model, convert(value, field.getType()));
        } catch (NoSuchFieldException e) {
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (Method m : model.getClass().getMethods()) {
                if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                    m.invoke(model, convert(value, m.getParameterTypes()[0]));
                    return;
                }
            }
        }
    }

    /**
     * A Timestamp is not turned into a Date here, unlike Firestore's mapper, so a Date field
     * throws IllegalArgumentException.
     */
    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Long)) {
            return value;
        }
        long n = (Long) value;
        // Narrowing to int drops high bits silently here, where Firestore's mapper throws on
        // overflow.
        return type == int.class || type == Integer.class ? (Object) (int) n
                : type == double.class || type == Double.class ? (Object) (double) n : value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentSnapshot && path.equals(((DocumentSnapshot) o).path)
                && Objects.equals(data, ((DocumentSnapshot) o).data);
    }

    @Override
    public int hashCode() { return Objects.hash(path, data); }
}
