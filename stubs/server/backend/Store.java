package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Backend replacement (stand-in for the app's own server, see README): its state, in memory.
 * Tables of rows; a row is a map of plain JDK values and carries its "id". Everything is held in
 * JDK types under one system-property key, so every class loader of a test run (Robolectric gives
 * the tests their own) sees the same state as the running server.
 */
public final class Store {
    private static final String KEY = "sporti.backend.store";

    private Store() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> root() {
        synchronized (System.getProperties()) {
            Object root = System.getProperties().get(KEY);
            if (root == null) {
                root = new ConcurrentHashMap<String, Object>();
                System.getProperties().put(KEY, root);
            }
            return (Map<String, Object>) root;
        }
    }

    /** The rows of a table by id, in id order. */
    @SuppressWarnings("unchecked")
    public static Map<Long, Map<String, Object>> table(String name) {
        return (Map<Long, Map<String, Object>>) root().computeIfAbsent("table." + name,
                k -> new ConcurrentSkipListMap<Long, Map<String, Object>>());
    }

    /**
     * Ids count from 1, user ids from 10001: the app expects more than four digits (it shows a user
     * without names by the id's last four).
     */
    public static long nextId(String table) {
        long before = "users".equals(table) ? 10000 : 0;
        return ((AtomicLong) root().computeIfAbsent("seq." + table, k -> new AtomicLong(before))).incrementAndGet();
    }

    /** A new row from key/value pairs: row("a", 1, "b", "x"). */
    public static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /** Stores the row under a new id (set as "id") and returns it. */
    public static Map<String, Object> insert(String table, Map<String, Object> row) {
        long id = nextId(table);
        row.put("id", id);
        table(table).put(id, row);
        return row;
    }

    public static Map<String, Object> get(String table, long id) {
        return table(table).get(id);
    }

    /** The first row whose field equals value, or null. */
    public static Map<String, Object> find(String table, String field, Object value) {
        List<Map<String, Object>> rows = select(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows whose field equals value (compared as text), in id order. */
    public static List<Map<String, Object>> select(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table).values()) {
            Object v = row.get(field);
            if (v != null && String.valueOf(v).equals(String.valueOf(value))) out.add(row);
        }
        return out;
    }

    /** Key/value settings the server answers from (app config, releases ...). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> settings() {
        return (Map<String, Object>) root().computeIfAbsent("settings", k -> new ConcurrentHashMap<String, Object>());
    }

    /** Drops all state (tables, ids, settings); routes seed their settings again on next use. */
    public static void clear() {
        root().clear();
    }
}
