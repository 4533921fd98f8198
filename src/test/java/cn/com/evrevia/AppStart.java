package cn.com.evrevia;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the launcher HomeTabActivity under Robolectric with the manifest's
 * MyApplication, following the screens it routes to; prints each screen's texts and writes its PNG
 * to target/screens. Not a test of its own: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() {
		System.out.println("backend replacement at " + AppRun.backend().url());
		Activity activity = Robolectric.buildActivity(HomeTabActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		for (int step = 0; step < 5; step++) {
			AppRun.waitUntil(() -> true);
			System.out.println("== screen: " + activity.getClass().getSimpleName()
					+ " -> " + AppRun.screenshot(activity, "start" + step));
			System.out.println(AppRun.texts(activity));
			Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
			if (next == null || !activity.isFinishing()) break;
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = AppRun.follow(activity, type);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
