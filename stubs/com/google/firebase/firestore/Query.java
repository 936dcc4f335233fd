/* Stand-in for Cloud Firestore (see FirebaseFirestore): a query over one collection of the in-memory store. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> equalTo;
    private final Comparator<QueryDocumentSnapshot> order;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new HashMap<>(), null, Long.MAX_VALUE);
    }

    private Query(FirebaseFirestore firestore, String path, Map<String, Object> equalTo,
                  Comparator<QueryDocumentSnapshot> order, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.equalTo = equalTo;
        this.order = order;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> conditions = new HashMap<>(equalTo);
        conditions.put(field, value);
        return new Query(firestore, path, conditions, order, limit);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Query orderBy(String field, Direction direction) {
        // Documents missing the field sort first here, but Firestore leaves them out of an ordered
        // query.
        Comparator<QueryDocumentSnapshot> byField = Comparator.comparing(
                document -> (Comparable) document.data.get(field), Comparator.nullsFirst(Comparator.naturalOrder()));
        // A second orderBy replaces the first here, while Firestore keeps it as a tie-break.
        return new Query(firestore, path, equalTo, direction == Direction.DESCENDING ? byField.reversed() : byField, limit);
    }

    public Query limit(long limit) {
        return new Query(firestore, path, equalTo, order, limit);
    }

    /** The matching documents of this collection, in id order unless ordered. */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        String prefix = path + "/";
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String key = entry.getKey();
            Map<String, Object> fields = entry.getValue();
            boolean inCollection = key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0;
            if (inCollection && equalTo.entrySet().stream()
                    .allMatch(condition -> Objects.equals(fields.get(condition.getKey()), condition.getValue()))) {
                documents.add(new QueryDocumentSnapshot(key.substring(prefix.length()), new HashMap<>(fields)));
            }
        }
        if (order != null) {
            documents.sort(order);
        }
        return Tasks.forResult(new QuerySnapshot(documents.subList(0, (int) Math.min(limit, documents.size()))));
    }
}
