package cn.com.evrevia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.BackendServer;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.PhoneRegisterReq;
import cn.com.evrevia.httpitf.SecurityCodeReq;
import cn.com.evrevia.httpitf.UserInfoRsp;
import cn.com.evrevia.service2.UserSession;
import cn.com.evrevia.util.PrefsUtil2;

/** Test helper: the backend replacement, waiting on the app's own threads, screens as texts and PNGs. */
public final class AppRun {
	private static BackendServer server;

	private AppRun() {
	}

	/** Starts the backend replacement once per JVM and points the app's placeholder hosts at it. */
	public static synchronized BackendServer backend() {
		if (server == null) {
			server = BackendServer.start(0);
			System.setProperty("evrevia.backend", server.url());
		}
		return server;
	}

	/**
	 * Registers PHONE with the backend replacement through the app's own session code (as the SMS-code
	 * screen does) and marks the first run done, so that the launcher opens home.
	 */
	public static UserInfoRsp login(String phone) {
		backend();
		PrefsUtil2.putBoolean("first_install_state", true);
		PrefsUtil2.putBoolean("SETTING_FINISH_STATE", true);
		final UserInfoRsp[] result = new UserInfoRsp[1];
		UserSession.getInstance().sendBaseRequest(new SecurityCodeReq("+86", phone, "1", ""), null);
		waitUntil(() -> server.lastSmsCode(phone) != null);
		UserSession.getInstance().sendUserInfoRequest(new PhoneRegisterReq(phone, server.lastSmsCode(phone), "+86"),
				new ItfMsg.OnItfListener<UserInfoRsp>() {
					public void onStart() {
					}

					public void onSuccess(UserInfoRsp rsp, String raw, boolean isCache) {
						result[0] = rsp;
					}

					public void onFailure(int code, String msg) {
						throw new AssertionError(code + " " + msg);
					}
				});
		waitUntil(() -> result[0] != null);
		return result[0];
	}

	/** Runs the main looper until the condition holds (the app's requests answer on worker threads). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Launches the activity that the given one started last, as the system would, once it has started one. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		waitUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null); // a start may wait on a reply
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getName() + " but got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Every shown text of a screen, one a line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	/** Draws the screen into target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
	public static File screenshot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return file;
	}

	/** The dialog that ACTIVITY shows, if any (not one that an earlier test's late answer showed). */
	public static Dialog shownOn(Activity activity) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (((ContextWrapper) d.getContext()).getBaseContext() == activity && d.isShowing()) return d;
		}
		return null;
	}

	/** Builds and shows an activity. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}
}
