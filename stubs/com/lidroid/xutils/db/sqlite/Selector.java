// Stand-in for xUtils 2.x com.lidroid.xutils.db.sqlite.Selector: a query on one entity table,
// "column op value" conditions joined with AND; DbUtils runs it with the values as "?" arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        selection.setLength(0);
        selectionArgs.clear();
        return append(columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        return append(columnName, op, value);
    }

    private Selector append(String columnName, String op, Object value) {
        selection.append('"').append(columnName).append("\" ").append(op).append(" ?");
        selectionArgs.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause with "?" placeholders, or null when there is no condition. */
    public String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    public String[] getSelectionArgs() {
        return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
