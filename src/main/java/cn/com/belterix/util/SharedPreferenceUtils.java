package cn.com.belterix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared-preferences file by name ("account_settings", "account_download"...). Values keep
 * the type they were put with; the getters convert between numbers and text, so a value put as a
 * number can still be read as text and the other way round.
 */
public class SharedPreferenceUtils {

    private static final Map<String, SharedPreferenceUtils> INSTANCES = new HashMap<String, SharedPreferenceUtils>();

    private final SharedPreferences preferences;

    private SharedPreferenceUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The shared instance for the file name, opened in private mode on the application context
     * the first time it is asked for.
     */
    public static synchronized SharedPreferenceUtils getInstances(String name, Context context) {
        SharedPreferenceUtils utils = INSTANCES.get(name);
        if (utils == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            utils = new SharedPreferenceUtils(app.getSharedPreferences(name, Context.MODE_PRIVATE));
            INSTANCES.put(name, utils);
        }
        return utils;
    }

    /**
     * Stores the value under the key: booleans, ints, longs, floats and strings as themselves,
     * doubles as floats, any other object as its string form. A null value removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** The text stored under the key, or null when there is none. */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        Object value = preferences.getAll().get(key);
        return value == null ? defValue : value.toString();
    }

    /** The number stored under the key, or 0. */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    /** The number stored under the key, or 0. */
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    /** The flag stored under the key, or false. */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = preferences.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }

    /** Removes every key given. */
    public void remove(String... keys) {
        if (keys == null || keys.length == 0) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** Removes everything in the file. */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
