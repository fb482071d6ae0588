/*
 * Stand-in for the one-tap sign-in service's helper (it can't be had here): it offers no one-tap
 * sign-in.
 */
package standin;

import android.app.Application;
import android.util.Log;

public class OneLoginHelper {
    public void init(Application application, String appId) {
        Log.i("eltator", "one-tap sign-in stand-in started for " + appId);
    }
}
