// Stand-in for xUtils 2.x com.lidroid.xutils.exception.DbException: a failed DbUtils operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(Throwable throwable) {
        super(throwable.getMessage(), throwable);
    }
}
