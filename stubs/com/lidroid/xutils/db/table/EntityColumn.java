/*
 * Part of the stand-in for xUtils 2's db layer: one stored field of an entity class, its column
 * name and SQLite type, and the conversions between the Java value and the stored value.
 * Values are read and written through the field's getter and setter when the class has them
 * (xUtils' rule: getX/setX, isX for booleans, a boolean field named isX reads through isX() and
 * writes through setX()), otherwise through the field itself.
 */
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;

public final class EntityColumn {

    /** The storable Java types; anything else is not a column. */
    enum Kind {
        BOOLEAN, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, CHAR, STRING, DATE, SQL_DATE, BLOB, ENUM
    }

    private final String name;
    private final Field field;
    private final Method getter;
    private final Method setter;
    private final Kind kind;
    private final boolean notNull;

    private EntityColumn(String name, Field field, Method getter, Method setter, Kind kind,
            boolean notNull) {
        this.name = name;
        this.field = field;
        this.getter = getter;
        this.setter = setter;
        this.kind = kind;
        this.notNull = notNull;
    }

    /** Returns null when the field's type cannot be stored. */
    static EntityColumn create(Class<?> entityType, Field field, String name, boolean notNull) {
        Kind kind = kindOf(field.getType());
        if (kind == null) {
            return null;
        }
        field.setAccessible(true);
        return new EntityColumn(name, field, findGetter(entityType, field),
                findSetter(entityType, field), kind, notNull);
    }

    static Kind kindOf(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) return Kind.BOOLEAN;
        if (type == byte.class || type == Byte.class) return Kind.BYTE;
        if (type == short.class || type == Short.class) return Kind.SHORT;
        if (type == int.class || type == Integer.class) return Kind.INT;
        if (type == long.class || type == Long.class) return Kind.LONG;
        if (type == float.class || type == Float.class) return Kind.FLOAT;
        if (type == double.class || type == Double.class) return Kind.DOUBLE;
        if (type == char.class || type == Character.class) return Kind.CHAR;
        if (type == String.class) return Kind.STRING;
        if (type == java.sql.Date.class) return Kind.SQL_DATE;
        if (type == Date.class) return Kind.DATE;
        if (type == byte[].class) return Kind.BLOB;
        if (type.isEnum()) return Kind.ENUM;
        return null;
    }

    public String getName() {
        return name;
    }

    public Field getField() {
        return field;
    }

    public boolean isNotNull() {
        return notNull;
    }

    /** True for int/long (and boxed) fields, the ones an @Id auto-increments. */
    boolean isIntegerKey() {
        return kind == Kind.INT || kind == Kind.LONG;
    }

    public String getSqlType() {
        switch (kind) {
            case FLOAT:
            case DOUBLE:
                return "REAL";
            case STRING:
            case ENUM:
                return "TEXT";
            case BLOB:
                return "BLOB";
            default:
                return "INTEGER";
        }
    }

    /** The Java value of this field in the entity. */
    public Object getFieldValue(Object entity) {
        if (getter != null) {
            try {
                return getter.invoke(entity);
            } catch (Exception e) {
                // falls back to the field below
            }
        }
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value to bind for this field: Long, Double, String, byte[] or null. */
    public Object getDbValue(Object entity) {
        return toDbValue(getFieldValue(entity));
    }

    /** Sets the field from a Java value; null leaves a primitive field unchanged. */
    public void setFieldValue(Object entity, Object value) {
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        if (setter != null) {
            try {
                setter.invoke(entity, value);
                return;
            } catch (Exception e) {
                // falls back to the field below
            }
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the field from the cursor's column at index. */
    public void setFromCursor(Object entity, Cursor cursor, int index) {
        setFieldValue(entity, cursor.isNull(index) ? null : readValue(cursor, index));
    }

    /** Converts a number (a generated row id) to this field's numeric type. */
    Object fromLong(long value) {
        switch (kind) {
            case INT:
                return (int) value;
            case SHORT:
                return (short) value;
            case BYTE:
                return (byte) value;
            case STRING:
                return String.valueOf(value);
            default:
                return value;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object readValue(Cursor cursor, int index) {
        switch (kind) {
            case BOOLEAN:
                return cursor.getInt(index) != 0;
            case BYTE:
                return (byte) cursor.getInt(index);
            case SHORT:
                return cursor.getShort(index);
            case INT:
                return cursor.getInt(index);
            case LONG:
                return cursor.getLong(index);
            case FLOAT:
                return cursor.getFloat(index);
            case DOUBLE:
                return cursor.getDouble(index);
            case CHAR:
                return (char) cursor.getInt(index);
            case STRING:
                return cursor.getString(index);
            case DATE:
                return new Date(cursor.getLong(index));
            case SQL_DATE:
                return new java.sql.Date(cursor.getLong(index));
            case BLOB:
                return cursor.getBlob(index);
            case ENUM:
                try {
                    return Enum.valueOf((Class<? extends Enum>) field.getType(),
                            cursor.getString(index));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * Converts a Java value to the value stored for it: booleans as 1/0, whole numbers and chars
     * as Long, decimals as Double, dates as milliseconds, enums by name, byte[] as is, anything
     * else as its text.
     */
    public static Object toDbValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            return (long) ((Character) value).charValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof byte[]) {
            return value;
        }
        return value.toString();
    }

    private static Method findGetter(Class<?> entityType, Field field) {
        String fieldName = field.getName();
        String cap = capitalize(fieldName);
        Method m = null;
        if (field.getType() == boolean.class) {
            m = findMethod(entityType, isStartWithIs(fieldName) ? fieldName : "is" + cap);
        }
        if (m == null) {
            m = findMethod(entityType, "get" + cap);
        }
        if (m != null && !sameType(m.getReturnType(), field.getType())) {
            m = null;
        }
        return m;
    }

    private static Method findSetter(Class<?> entityType, Field field) {
        String fieldName = field.getName();
        String methodName;
        if (field.getType() == boolean.class && isStartWithIs(fieldName)) {
            methodName = "set" + capitalize(fieldName.substring(2));
        } else {
            methodName = "set" + capitalize(fieldName);
        }
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(methodName, field.getType());
                if (!Modifier.isStatic(m.getModifiers())) {
                    m.setAccessible(true);
                    return m;
                }
            } catch (NoSuchMethodException e) {
                // keep looking in the superclass
            } catch (SecurityException e) {
                return null;
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> entityType, String name) {
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name);
                if (!Modifier.isStatic(m.getModifiers())) {
                    m.setAccessible(true);
                    return m;
                }
            } catch (NoSuchMethodException e) {
                // keep looking in the superclass
            } catch (SecurityException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean isStartWithIs(String fieldName) {
        return fieldName.length() > 2 && fieldName.startsWith("is")
                && Character.isUpperCase(fieldName.charAt(2));
    }

    private static String capitalize(String s) {
        if (s.isEmpty()) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static boolean sameType(Class<?> a, Class<?> b) {
        return a == b;
    }
}
