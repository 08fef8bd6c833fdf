/*
 * Plain holder for one chat line in a list: sender name, text, time label and avatar. A flag
 * places the line on the right side. Every field starts as null or false until it is set, so code
 * that reads it must allow for missing values.
 */
package selnotia.adapter;

import android.graphics.drawable.Drawable;

/**
 * 对话里的一条消息：发送人、内容、时间、头像，以及是不是自己发的（显示在右边）。
 */
public class ChatMessage {

	private boolean right = false;
	private String name = null;
	private String msg = null;
	private String time = null;
	private Drawable icon = null;

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
