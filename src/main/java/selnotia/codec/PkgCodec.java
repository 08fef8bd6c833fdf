/*
 * Frames a JSON string as a 4-byte length followed by a UTF-8 body, and reads the first frame
 * back.
 */
package selnotia.codec;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 和消息服务器之间 TCP 连接上的一个包：4 字节（高位在前）的长度，然后是 UTF-8 的 JSON。
 */
public class PkgCodec {

	static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] encode(String json) {
		byte[] body = json.getBytes(UTF8);
		// ByteBuffer writes big-endian by default; "{}" becomes 00 00 00 02 followed by its two
		// body bytes.
		return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
	}

	/** 第一个完整的包的内容；不完整或不是包时为 null */
	public static String decode(byte[] pkg) {
		if (pkg == null || pkg.length < 4) {
			return null;
		}
		int len = ByteBuffer.wrap(pkg).getInt();
		// Rejects negative lengths and lengths longer than the bytes after the header; any bytes
		// after the first frame are ignored.
		if (len < 0 || len > pkg.length - 4) {
			return null;
		}
		return new String(pkg, 4, len, UTF8);
	}
}
