/*
 * Stand-in for the platform's notice board (its service can't be had here): it has no notices
 * and shows nothing.
 */
package standin;

import android.app.Activity;
import android.util.Log;

public class NoticeBoard {
    public static void show(Activity activity) {
        Log.i("eltator", "notice board stand-in: no notices");
    }
}
