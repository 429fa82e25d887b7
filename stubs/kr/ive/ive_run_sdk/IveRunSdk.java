/* Stand-in for the IVE ad SDK: it only logs the run and its key. */
package kr.ive.ive_run_sdk;

import android.app.Activity;
import android.util.Log;

public class IveRunSdk {
    public static void run(Activity activity, String key) {
        Log.i("IveRunSdk", "run " + activity.getLocalClassName() + " with key " + key);
    }
}
