/*
 * Supplies the socket factory that HttpSender registers for the https scheme.
 */
package com.ixmerel.tools.http;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpsSocketFactory {

    /** "https" 用的 socket 工厂：系统默认的证书校验和主机名校验。 */
    public static SocketFactory getSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }
}
