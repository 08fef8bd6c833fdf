package selnotia.util;

import java.util.HashMap;

/**
 * 本地保存的一条和商家的消息：字段名（msg_id、from、msg、save_time…）到值。
 */
public class MsgRecord extends HashMap<String, String> {
}
