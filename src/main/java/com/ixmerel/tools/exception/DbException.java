/*
 * Checked exception for a failed database operation, built from a message or wrapping a cause.
 */
package com.ixmerel.tools.exception;

/**
 * 数据库操作失败（包装 SQLite 与映射的错误）。
 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
