/*
 * The app's keeper of its two xUtils databases, in xUtils' package where the app's code looks for
 * it (xUtils 2 itself has no such class): db_clover.db, version 21 (accounts, settings, contacts,
 * the upload queue...) and db_chat.db, version 6 (chat messages, groups). Names and versions are
 * those of cn.com.belterix.clover.manager.utils.Constants (DB_NAME, DB_VERSION, DB_NAME_CHAT,
 * DB_VERSION_CHAT). AppContext.onCreate calls init; afterwards the getters accept a null context.
 */
package com.lidroid.xutils.db;

import android.content.Context;

public final class DbManager {

    public static final String DB_NAME = "db_clover.db";
    public static final int DB_VERSION = 21;
    public static final String DB_NAME_CHAT = "db_chat.db";
    public static final int DB_VERSION_CHAT = 6;

    /** The table of cn.com.belterix.clover.model.User: the contacts cached per signed-in user. */
    private static final String CONTACT_TABLE = "tb_contact_user";

    private static Context appContext;
    private static DbUtils cloverDb;
    private static DbUtils chatDb;

    private DbManager() {
    }

    /** Remembers the application; a new application (a new run) gets its own databases. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (appContext != null && appContext != app) {
            closeAll();
        }
        appContext = app;
    }

    public static synchronized DbUtils getCloverDbUtils(Context context) {
        Context ctx = contextOf(context);
        if (cloverDb == null || !cloverDb.getDatabase().isOpen() || !samePath(cloverDb, ctx, DB_NAME)) {
            cloverDb = DbUtils.create(ctx, DB_NAME, DB_VERSION, null);
        }
        return cloverDb;
    }

    public static synchronized DbUtils getChatDbUtils(Context context) {
        Context ctx = contextOf(context);
        if (chatDb == null || !chatDb.getDatabase().isOpen() || !samePath(chatDb, ctx, DB_NAME_CHAT)) {
            chatDb = DbUtils.create(ctx, DB_NAME_CHAT, DB_VERSION_CHAT, null);
        }
        return chatDb;
    }

    /**
     * Clears what the local database keeps for the user signing out: the contacts cached for
     * that user (rows of tb_contact_user whose uid is the user's id). Accounts and settings stay.
     */
    public static void clearCurUserRecord(Context context, String userId) throws DbException {
        if (userId == null) {
            return;
        }
        DbUtils db = getCloverDbUtils(context);
        if (db.tableIsExist(CONTACT_TABLE)) {
            db.execNonQuery("DELETE FROM " + CONTACT_TABLE + " WHERE uid = ?",
                    new Object[]{userId});
        }
    }

    private static Context contextOf(Context context) {
        if (appContext != null) {
            return appContext;
        }
        if (context == null) {
            throw new IllegalStateException("DbManager.init(context) has not been called");
        }
        init(context);
        return appContext;
    }

    private static boolean samePath(DbUtils db, Context context, String name) {
        return db.getPath().equals(context.getDatabasePath(name).getAbsolutePath());
    }

    private static void closeAll() {
        if (cloverDb != null) {
            cloverDb.close();
            cloverDb = null;
        }
        if (chatDb != null) {
            chatDb.close();
            chatDb = null;
        }
    }
}
