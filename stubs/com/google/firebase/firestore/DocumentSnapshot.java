/* Stand-in for Cloud Firestore (see FirebaseFirestore): a read document of the in-memory store. */
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    /** The stored fields, null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /**
     * A new object of the class with each stored field given to its setter (field "userid" to
     * setUserid); null when the document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            T object = valueType.getConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (name.length() > 3 && name.startsWith("set") && method.getParameterCount() == 1) {
                    String field = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (data.get(field) != null) {
                        // Values reach setters unconverted and public fields are never filled,
                        // whereas Firestore fills public fields too and converts numbers such as
                        // Long to int.
                        method.invoke(object, data.get(field));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize document " + id, e);
        }
    }
}
