/*
 * Logs errors through Log.e, formatting only when arguments are passed.
 */
package in.srain.cube.views.photo;

import android.util.Log;

public class LogUtil {

    private static int level = 0;


    public static void error(String tag, String message, Object... args) {
        if (level <= Log.INFO) {
            // Without args the message is logged as is, so a '%' is never parsed.
            Log.e(tag, args.length > 0 ? String.format(message, args) : message);
        }
    }
}
