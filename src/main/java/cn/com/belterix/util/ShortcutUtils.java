package cn.com.belterix.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import java.util.List;

/**
 * The app's shortcut on the home screen. From Android 8.0 on the shortcut is pinned through the
 * ShortcutManager (the launcher asks the user); before that the launcher's install-shortcut
 * broadcast is sent. Whether a shortcut exists is asked of the ShortcutManager where there is one,
 * else of the launcher's favourites table; launchers that keep it private are answered from a
 * note the app keeps of the shortcuts it asked for.
 */
public class ShortcutUtils {

    private static final String SHORTCUT_ID = "app_launcher_shortcut";
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String PREFS = "shortcut_settings";
    private static final String KEY_CREATED = "shortcut_created";
    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher3.settings", "com.android.launcher2.settings", "com.android.launcher.settings"
    };

    public boolean hasShortcut(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return hasPinnedShortcut(context);
        }
        String title = appLabel(context);
        ContentResolver resolver = context.getContentResolver();
        for (String authority : LAUNCHER_AUTHORITIES) {
            Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{"title"}, "title=?", new String[]{title}, null);
                if (cursor != null) {
                    return cursor.getCount() > 0;
                }
            } catch (Exception e) {
                // No such launcher, or its table needs a permission the app does not hold.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return SharedPreferenceUtils.getInstances(PREFS, context).getBoolean(KEY_CREATED);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private boolean hasPinnedShortcut(Context context) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        List<ShortcutInfo> pinned = manager.getPinnedShortcuts();
        if (pinned != null) {
            for (ShortcutInfo info : pinned) {
                if (SHORTCUT_ID.equals(info.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Asks the launcher for a shortcut named after the app that starts the activity cls. */
    public void CreateShot(Context context, int iconResId, Class<?> cls) {
        Intent launch = new Intent(context, cls);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        String label = appLabel(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pinShortcut(context, iconResId, launch, label);
        } else {
            Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            install.putExtra("duplicate", false);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, iconResId));
            context.sendBroadcast(install);
        }
        SharedPreferenceUtils.getInstances(PREFS, context).put(KEY_CREATED, true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void pinShortcut(Context context, int iconResId, Intent launch, String label) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        ShortcutInfo info = new ShortcutInfo.Builder(context, SHORTCUT_ID)
                .setShortLabel(label)
                .setIcon(Icon.createWithResource(context, iconResId))
                .setIntent(launch)
                .build();
        manager.requestPinShortcut(info, null);
    }

    private static String appLabel(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }
}
