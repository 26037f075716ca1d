// Stand-in for the Android support library's DialogFragment: the framework's own DialogFragment,
// shown through the support FragmentTransaction stand-in.
package android.support.v4.app;

/**
 * This extends the framework DialogFragment; the support one extends the support Fragment.
 */
public class DialogFragment extends android.app.DialogFragment {

    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction.transaction, tag);
    }
}
