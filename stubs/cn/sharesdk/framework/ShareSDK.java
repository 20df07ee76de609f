// Stand-in for ShareSDK: hands out one Platform object per name (SinaWeibo, QQ, Wechat), kept for the process.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	static {
		PLATFORMS.put(SinaWeibo.NAME, new SinaWeibo());
		PLATFORMS.put(QQ.NAME, new QQ());
		PLATFORMS.put(Wechat.NAME, new Wechat());
	}

	/** Nothing to set up here. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return PLATFORMS.get(name);
	}
}
