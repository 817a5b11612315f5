package logging;

import android.util.Log;

/**
 * The app's debug logger: writes to the Android log under the app's tag.
 */
public class AppLog {

    public static void d(String message) {
        Log.d("LISTBLISS", message);
    }
}
