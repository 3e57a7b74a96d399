/*
 * Offers shared helpers through one eagerly created instance: checking a server reply map, and
 * counting characters so that non-ASCII ones count twice.
 */
package com.pelderen.util;

import android.content.Context;
import android.widget.Toast;

import com.pelderen.R;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class Tools {
	private static Tools uniqueInstance = new Tools();

	public static Tools getInstance() {
		return uniqueInstance;
	}

	@SuppressWarnings("unchecked")
	public boolean executeFilter(HashMap map, Context context) {
		boolean flag = false;
		String succeed = (String) map.get("succeed");
		// Anything but the exact string "true" counts as failure, a missing key included; the
		// toast shows the server message, or serverError when there is none.
		if (!"true".equals(succeed)) {
			String message = (String) map.get("message");

			if (message != null) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.serverError, Toast.LENGTH_SHORT).show();
			}
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取字符串中汉字（非ASCII字符）的个数
	 * 
	 * @param string
	 */
	public int getChineseNum(String string) {
		int num = 0;
		// 单个char经byte截断再转回char后若与原值不等，则不是ASCII字符，计为汉字
		char[] myChar = string.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// The byte cast keeps 8 bits and the char cast sign-extends, so only chars 0–127 come
			// back equal; "a中" gives 1.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	/**
	 * 获取字符串的字符数，汉字按两个字符计算
	 * 
	 * @param content
	 */
	public int getCharacterNum(String content) {
		// Null or empty gives 0; "a中" gives length 2 plus 1 = 3.
		if (content != null && !"".equals(content))
			return content.length() + getChineseNum(content);
		else
			return 0;
	}
}
