/*
 * Checked exception for a failed request, either wrapping an I/O cause or carrying a status code.
 */
package com.ixmerel.tools.exception;

/**
 * 请求失败：I/O 错误（带原因），或服务器回了 >= 300 的状态码（消息以状态码开头，如 "404 Not Found"）。
 */
public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int code, String msg) {
        // Code 404 with "Not Found" gives "404 Not Found"; a null or empty reason gives just
        // "404".
        super(msg == null || msg.isEmpty() ? String.valueOf(code) : code + " " + msg);
    }
}
