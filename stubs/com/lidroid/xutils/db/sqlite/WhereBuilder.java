/*
 * Stand-in for xUtils 2's WhereBuilder: builds the WHERE part of a query from conditions joined
 * with AND / OR. Unlike xUtils, values are never written into the SQL: each becomes a "?" and is
 * kept, converted the way DbUtils stores it (booleans 1/0, dates as milliseconds, enums by name),
 * in getBindArgs(). Operators: = == != <> < <= > >= like, not like, in, not in (an array or an
 * Iterable), between, not between (two values), is, is not. "= null" becomes IS NULL and
 * "<> null" IS NOT NULL. expr(String) appends raw SQL as it is (callers include their own AND/OR).
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.EntityColumn;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {

    private final List<String> whereItems = new ArrayList<String>();
    private final List<Object> bindArgs = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /** An empty builder; the first condition added starts it. */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.appendCondition(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        appendCondition(whereItems.isEmpty() ? null : "AND", columnName, op, value);
        return this;
    }

    /** Appends the whole of another builder, in brackets. */
    public WhereBuilder and(WhereBuilder where) {
        return appendGroup(whereItems.isEmpty() ? null : "AND", where);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        appendCondition(whereItems.isEmpty() ? null : "OR", columnName, op, value);
        return this;
    }

    public WhereBuilder or(WhereBuilder where) {
        return appendGroup(whereItems.isEmpty() ? null : "OR", where);
    }

    /** Appends raw SQL, as is. */
    public WhereBuilder expr(String expr) {
        if (expr != null) {
            whereItems.add(expr);
        }
        return this;
    }

    /** Appends a condition without any AND / OR before it. */
    public WhereBuilder expr(String columnName, String op, Object value) {
        appendCondition(null, columnName, op, value);
        return this;
    }

    public int getWhereItemSize() {
        return whereItems.size();
    }

    /** The values for the "?" of toString(), in order. */
    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }

    /** The condition, with "?" in place of every value. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String item : whereItems) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(item);
        }
        return sb.toString();
    }

    private WhereBuilder appendGroup(String conj, WhereBuilder where) {
        if (where == null || where.whereItems.isEmpty()) {
            return this;
        }
        whereItems.add((conj == null ? "" : conj + " ") + "(" + where.toString() + ")");
        bindArgs.addAll(where.bindArgs);
        return this;
    }

    private void appendCondition(String conj, String columnName, String op, Object value) {
        StringBuilder sb = new StringBuilder();
        if (conj != null) {
            sb.append(conj).append(' ');
        }
        sb.append(columnName);
        String operator = op == null ? "=" : op.trim();
        String lower = operator.toLowerCase(Locale.US);
        if ("!=".equals(lower)) {
            operator = "<>";
            lower = "<>";
        } else if ("==".equals(lower)) {
            operator = "=";
            lower = "=";
        }

        if (value == null) {
            if ("=".equals(lower) || "is".equals(lower)) {
                sb.append(" IS NULL");
            } else if ("<>".equals(lower) || "is not".equals(lower)) {
                sb.append(" IS NOT NULL");
            } else {
                sb.append(' ').append(operator).append(" NULL");
            }
        } else if ("in".equals(lower) || "not in".equals(lower)) {
            List<Object> items = asList(value);
            sb.append(' ').append(lower.toUpperCase(Locale.US)).append(" (");
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append('?');
                bindArgs.add(EntityColumn.toDbValue(items.get(i)));
            }
            sb.append(')');
        } else if ("between".equals(lower) || "not between".equals(lower)) {
            List<Object> items = asList(value);
            if (items.size() != 2) {
                throw new IllegalArgumentException("value of " + lower
                        + " must hold two items: " + columnName);
            }
            sb.append(' ').append(lower.toUpperCase(Locale.US)).append(" ? AND ?");
            bindArgs.add(EntityColumn.toDbValue(items.get(0)));
            bindArgs.add(EntityColumn.toDbValue(items.get(1)));
        } else {
            sb.append(' ').append(operator).append(" ?");
            bindArgs.add(EntityColumn.toDbValue(value));
        }
        whereItems.add(sb.toString());
    }

    private static List<Object> asList(Object value) {
        List<Object> items = new ArrayList<Object>();
        if (value instanceof Iterable) {
            Iterator<?> it = ((Iterable<?>) value).iterator();
            while (it.hasNext()) {
                items.add(it.next());
            }
        } else if (value.getClass().isArray() && !(value instanceof byte[])) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }
}
