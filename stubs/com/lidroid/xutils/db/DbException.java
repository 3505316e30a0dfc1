/*
 * Stand-in for xUtils 2's DbException: the checked exception every DbUtils operation throws when
 * SQLite or the entity mapping fails (the cause is kept).
 */
package com.lidroid.xutils.db;

public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException() {
        super();
    }

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
