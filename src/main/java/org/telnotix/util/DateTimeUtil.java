package org.telnotix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time formatting.
 */
public final class DateTimeUtil {

	private DateTimeUtil() {
	}

	/**
	 * タイムスタンプ文字列を取得します。
	 * @return yyyy/MM/dd HH:mm:ss
	 */
	public static String getTimestampString(Date date) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
	}
}
