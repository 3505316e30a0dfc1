/*
 * Stand-in for xUtils 2's Selector: a SELECT over one entity's table, with a WhereBuilder
 * condition, ORDER BY, LIMIT and OFFSET, run by DbUtils.findAll / findFirst / count. As in
 * WhereBuilder, values stay "?" in the SQL and travel in getBindArgs().
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.EntityTable;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    protected final Class<?> entityType;
    protected final String tableName;
    protected WhereBuilder whereBuilder;
    protected final List<OrderBy> orderByList = new ArrayList<OrderBy>();
    protected int limit = 0;
    protected int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = EntityTable.tableName(entityType);
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        builder().and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder where) {
        builder().and(where);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        builder().or(columnName, op, value);
        return this;
    }

    public Selector or(WhereBuilder where) {
        builder().or(where);
        return this;
    }

    public Selector expr(String expr) {
        builder().expr(expr);
        return this;
    }

    public Selector expr(String columnName, String op, Object value) {
        builder().expr(columnName, op, value);
        return this;
    }

    /** Ascending order on that column; later calls add further sort keys. */
    public Selector orderBy(String columnName) {
        orderByList.add(new OrderBy(columnName, false));
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderByList.add(new OrderBy(columnName, desc));
        return this;
    }

    /** At most that many rows; 0 or less means no limit. */
    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    public int getLimit() {
        return limit;
    }

    /** The values for the "?" of toString(), in order. */
    public Object[] getBindArgs() {
        return whereBuilder == null ? new Object[0] : whereBuilder.getBindArgs();
    }

    /** SELECT * with this selector's condition, order, limit and offset. */
    @Override
    public String toString() {
        return buildSql("*", true);
    }

    /** The SELECT with another column list, e.g. "COUNT(*)" (without order, limit and offset). */
    public String toSql(String columns, boolean withOrderAndLimit) {
        return buildSql(columns, withOrderAndLimit);
    }

    /** The same selection limited to its first row. */
    public String toFirstRowSql() {
        StringBuilder sql = new StringBuilder(buildSql("*", false));
        appendOrderBy(sql);
        sql.append(" LIMIT 1");
        if (offset > 0) {
            sql.append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    private String buildSql(String columns, boolean withOrderAndLimit) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ")
                .append(EntityTable.quote(tableName));
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sql.append(" WHERE ").append(whereBuilder.toString());
        }
        if (withOrderAndLimit) {
            appendOrderBy(sql);
            if (limit > 0) {
                sql.append(" LIMIT ").append(limit);
                if (offset > 0) {
                    sql.append(" OFFSET ").append(offset);
                }
            } else if (offset > 0) {
                sql.append(" LIMIT -1 OFFSET ").append(offset);
            }
        }
        return sql.toString();
    }

    private void appendOrderBy(StringBuilder sql) {
        if (!orderByList.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderByList.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(orderByList.get(i));
            }
        }
    }

    private WhereBuilder builder() {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        return whereBuilder;
    }

    protected static class OrderBy {
        private final String columnName;
        private final boolean desc;

        public OrderBy(String columnName, boolean desc) {
            this.columnName = columnName;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return columnName + (desc ? " DESC" : " ASC");
        }
    }
}
