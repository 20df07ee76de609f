// Stand-in for ShareSDK: a platform with one stand-in account; showUser signs it in and share "posts", each completing through the listener on the main thread (no network, no third-party app).
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public abstract String getName();

	public boolean isAuthValid() {
		return db.userId != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.userId = null;
		db.userName = null;
		db.userIcon = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** No client app to sign in with here, so there is nothing to choose. */
	public void SSOSetting(boolean disableSSO) {
	}

	/** Signs in the platform's stand-in account and reports its user info. */
	public void showUser(String account) {
		db.userId = getName() + "_user";
		db.userName = getName() + "用户";
		db.userIcon = "";
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.userId);
		res.put("nickname", db.userName);
		res.put("icon", db.userIcon);
		complete(ACTION_USER_INFOR, res);
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Reports the share as done, with what was shared. */
	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>(params.toMap()));
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, action, res);
			}
		});
	}

	public static class ShareParams {

		private final HashMap<String, Object> map = new HashMap<String, Object>();

		public void setTitle(String title) {
			map.put("title", title);
		}

		public void setText(String text) {
			map.put("text", text);
		}

		public void setTitleUrl(String titleUrl) {
			map.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			map.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			map.put("imageUrl", imageUrl);
		}

		public HashMap<String, Object> toMap() {
			return map;
		}
	}
}
