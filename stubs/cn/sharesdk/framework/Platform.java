// Stand-in for ShareSDK's Platform: the platforms' servers and apps are not rebuilt. Sign-in
// (showUser) completes with a local test identity for the platform (user id "test-<name>-openid",
// name "Test user", no icon; res carries openid, unionid, nickname); a share completes at once.
// Outcomes reach the listener on the main thread, after the call returns.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void removeAccount() {
		db.put(null, null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		String key = name.toLowerCase();
		final String openid = "test-" + key + "-openid";
		final String nickname = "Test user";
		db.put(openid, nickname, "");
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("openid", openid);
		res.put("unionid", "test-" + key + "-unionid");
		res.put("nickname", nickname);
		report(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		report(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	public static class ShareParams {
		protected final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImageData(Bitmap imageData) {
			params.put("imageData", imageData);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
