package com.pelderen.util;

import java.util.HashMap;

/**
 * Keys and value types of the map are defined by each sender.
 */
public interface Message {
	/**
	 * 发送消息
	 * @param msg
	 */
	public void sendMessage(HashMap msg);
}
