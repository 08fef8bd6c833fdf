/*
 * Record kept as a map from field name to value; getString returns any stored value as text
 * through its toString.
 */
package selnotia.util;

import java.util.HashMap;

/**
 * 一条记录（如一条消息、一条计划）：字段名到值。
 */
public class ChatMessage extends HashMap<String, Object> {

    /** 字段的字符串值，没有时为 null */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
