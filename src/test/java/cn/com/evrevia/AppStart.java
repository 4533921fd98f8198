package cn.com.evrevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the launcher HomeTabActivity under Robolectric with the manifest's
 * MyApplication, following the screens it routes to; prints each screen's texts and writes its PNG
 * to target/screens. With -Dstart.login=PHONE, that user registers with the backend replacement first.
 * Not a test of its own: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() {
		System.out.println("backend replacement at " + AppRun.backend().url());
		String phone = System.getProperty("start.login");
		if (phone != null && !phone.isEmpty()) {
			System.out.println("logged in as " + phone + ": " + AppRun.login(phone).info.nickname);
		}
		Activity activity = Robolectric.buildActivity(HomeTabActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		for (int step = 0; step < 5; step++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			System.out.println("== screen: " + activity.getClass().getSimpleName()
					+ " -> " + AppRun.screenshot(activity, "start" + step));
			System.out.println(AppRun.texts(activity));
			Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
			if (next == null && onlyButton(activity.getWindow().getDecorView()) != null) {
				// a screen that waits for one tap (the guide): the user taps on
				onlyButton(activity.getWindow().getDecorView()).performClick();
				next = Shadows.shadowOf(activity).peekNextStartedActivity();
			}
			if (next == null || !activity.isFinishing()) break;
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = AppRun.follow(activity, type);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static Button onlyButton(View root) {
		List<Button> buttons = new ArrayList<>();
		findButtons(root, buttons);
		return buttons.size() == 1 ? buttons.get(0) : null;
	}

	private static void findButtons(View v, List<Button> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof Button) out.add((Button) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findButtons(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
