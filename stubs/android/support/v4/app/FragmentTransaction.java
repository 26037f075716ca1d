// Stand-in for the Android support library's FragmentTransaction: a thin wrapper over the framework's own.
package android.support.v4.app;

import android.app.Fragment;

public class FragmentTransaction {

    final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * This takes a framework Fragment, unlike the support class.
     */
    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
