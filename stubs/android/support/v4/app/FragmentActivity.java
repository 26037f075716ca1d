// Stand-in for the Android support library's FragmentActivity (not served by any reachable registry):
// a thin class over the framework's own Activity and FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper is made on every call; the support class returns one manager.
        return new FragmentManager(getFragmentManager());
    }
}
