/*
 * Turns a JSON string into a zero-terminated UTF-8 datagram and back, keeping only the bytes
 * before the first zero.
 */
package selnotia.codec;

import java.nio.charset.Charset;

/**
 * 发给消息服务器的一个 UDP 数据报：UTF-8 的 JSON，以一个 0 字节结束（收包的缓冲区比消息长）。
 */
public class MsgCodec {

	static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] encode(String json) {
		byte[] body = json.getBytes(UTF8);
		// The array is one byte longer than the body and new arrays are zero-filled, so the last
		// byte is the terminator; "{}" encodes to 3 bytes.
		byte[] msg = new byte[body.length + 1];
		System.arraycopy(body, 0, msg, 0, body.length);
		return msg;
	}

	/** 到第一个 0 字节（没有时到末尾）为止的内容 */
	public static String decode(byte[] msg) {
		if (msg == null) {
			return null;
		}
		int len = 0;
		// Stops at the first zero byte or at the end of the array, so trailing buffer bytes are
		// dropped.
		while (len < msg.length && msg[len] != 0) {
			len++;
		}
		return new String(msg, 0, len, UTF8);
	}
}
