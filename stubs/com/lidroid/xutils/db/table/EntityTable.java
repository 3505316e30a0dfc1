/*
 * Part of the stand-in for xUtils 2's db layer: the table an entity class maps to, read once per
 * class from its annotations. Table name: @Table(name), else the full class name with dots
 * turned into underscores (xUtils' rule). Columns: every non-static field of a storable type
 * (see EntityColumn) in the class and its superclasses, except @Transient ones, named by
 * @Column(column) or the field name. Key: the @Id field, else a field named "id" or "_id"; an
 * int/long key auto-increments. A class without any key gets a hidden auto-increment "id"
 * column. A class-level @Constraint(name, columns) becomes a UNIQUE constraint.
 */
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Constraint;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EntityTable {

    private static final Map<Class<?>, EntityTable> TABLES =
            new ConcurrentHashMap<Class<?>, EntityTable>();

    private final Class<?> entityType;
    private final String name;
    /** The key column; null when the class has no key field (the hidden key is then used). */
    private final EntityColumn id;
    private final String idName;
    private final boolean autoIncrement;
    /** Non-key columns by lower-cased name (SQLite names are case-insensitive). */
    private final Map<String, EntityColumn> columns;
    private final String constraintName;
    private final List<String> constraintColumns;

    private EntityTable(Class<?> entityType) throws DbException {
        this.entityType = entityType;
        this.name = tableName(entityType);

        Field idField = findIdField(entityType);
        EntityColumn idColumn = null;
        if (idField != null) {
            Id idAnnotation = idField.getAnnotation(Id.class);
            String idColumnName = idAnnotation != null && idAnnotation.column().length() > 0
                    ? idAnnotation.column() : idField.getName();
            idColumn = EntityColumn.create(entityType, idField, idColumnName, false);
            if (idColumn == null) {
                throw new DbException("the id field " + idField.getName() + " of "
                        + entityType.getName() + " has a type that cannot be stored");
            }
        }
        this.id = idColumn;

        Map<String, EntityColumn> map = new LinkedHashMap<String, EntityColumn>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field == idField || field.isSynthetic()
                        || Modifier.isStatic(field.getModifiers())
                        || field.getAnnotation(Transient.class) != null) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                String columnName = column != null && column.column().length() > 0
                        ? column.column() : field.getName();
                String key = columnName.toLowerCase(Locale.US);
                if (map.containsKey(key)
                        || (idColumn != null && key.equals(idColumn.getName().toLowerCase(Locale.US)))) {
                    continue;
                }
                EntityColumn entityColumn = EntityColumn.create(entityType, field, columnName,
                        field.getAnnotation(NotNull.class) != null);
                if (entityColumn != null) {
                    map.put(key, entityColumn);
                }
            }
        }
        this.columns = Collections.unmodifiableMap(map);

        if (idColumn != null) {
            this.idName = idColumn.getName();
            this.autoIncrement = idColumn.isIntegerKey();
        } else {
            this.idName = map.containsKey("id") ? "_id" : "id";
            this.autoIncrement = true;
        }

        Constraint constraint = entityType.getAnnotation(Constraint.class);
        if (constraint != null && constraint.columns().trim().length() > 0) {
            List<String> cols = new ArrayList<String>();
            for (String col : constraint.columns().split(",")) {
                if (col.trim().length() > 0) {
                    cols.add(col.trim());
                }
            }
            this.constraintName = constraint.name();
            this.constraintColumns = Collections.unmodifiableList(cols);
        } else {
            this.constraintName = null;
            this.constraintColumns = Collections.emptyList();
        }
    }

    public static EntityTable get(Class<?> entityType) throws DbException {
        if (entityType == null) {
            throw new DbException("entity type is null");
        }
        EntityTable table = TABLES.get(entityType);
        if (table == null) {
            table = new EntityTable(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    /** The table name of an entity class (no reflection over fields, never fails). */
    public static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table != null && table.name().trim().length() > 0) {
            return table.name().trim();
        }
        return entityType.getName().replace('.', '_');
    }

    private static Field findIdField(Class<?> entityType) {
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Id.class) != null && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        for (String candidate : new String[]{"id", "_id"}) {
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(candidate);
                    if (!Modifier.isStatic(field.getModifiers())
                            && field.getAnnotation(Transient.class) == null) {
                        return field;
                    }
                } catch (NoSuchFieldException e) {
                    // keep looking
                }
            }
        }
        return null;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getName() {
        return name;
    }

    /** The key column, or null when the class has no key field. */
    public EntityColumn getId() {
        return id;
    }

    public String getIdName() {
        return idName;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public Collection<EntityColumn> getColumns() {
        return columns.values();
    }

    /** The non-key column of that name (any case), or null. */
    public EntityColumn getColumn(String columnName) {
        return columnName == null ? null : columns.get(columnName.trim().toLowerCase(Locale.US));
    }

    /** The entity's key value (as stored), or null when it is unset: null, or 0 for int/long. */
    public Object getIdValue(Object entity) {
        if (id == null) {
            return null;
        }
        Object value = id.getDbValue(entity);
        if (value == null) {
            return null;
        }
        if (autoIncrement && value instanceof Long && ((Long) value) == 0L) {
            return null;
        }
        return value;
    }

    /** Writes a generated row id back into the entity's key field. */
    public void setGeneratedId(Object entity, long rowId) {
        if (id != null && autoIncrement) {
            id.setFieldValue(entity, id.fromLong(rowId));
        }
    }

    public Object newInstance() throws DbException {
        try {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DbException("cannot create an instance of " + entityType.getName(), e);
        }
    }

    public String buildCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(quote(name)).append(" (").append(quote(idName));
        if (autoIncrement) {
            sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            sql.append(' ').append(id.getSqlType()).append(" PRIMARY KEY");
        }
        for (EntityColumn column : columns.values()) {
            sql.append(", ").append(columnDefinition(column, true));
        }
        if (!constraintColumns.isEmpty()) {
            sql.append(", ");
            if (constraintName != null && constraintName.length() > 0) {
                sql.append("CONSTRAINT ").append(quote(constraintName)).append(' ');
            }
            sql.append("UNIQUE (");
            for (int i = 0; i < constraintColumns.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(constraintColumns.get(i)));
            }
            sql.append(')');
        }
        sql.append(')');
        return sql.toString();
    }

    /** "name TYPE [NOT NULL]"; NOT NULL is left out for columns added to an existing table. */
    public String columnDefinition(EntityColumn column, boolean withNotNull) {
        String def = quote(column.getName()) + " " + column.getSqlType();
        if (withNotNull && column.isNotNull()) {
            def += " NOT NULL";
        }
        return def;
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
