/*
 * Turns a channel string into the text the update request carries in fr=, using the platform
 * default charset; "1001" becomes "MTAwMQ".
 */
package app.util.codec.channel;

import android.util.Base64;

public class ChannelCodec {
	/** 渠道号编码为更新地址 fr= 参数: URL安全的Base64, 无填充, 不换行 */
	public static String encode(String channel) {
		return Base64.encodeToString(channel.getBytes(), Base64.URL_SAFE
				| Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
