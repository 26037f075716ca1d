// Stand-in for Google Play services' GooglePlayServicesUtil (not served by any reachable registry):
// the services are taken as present, so the check answers SUCCESS and no error is recoverable.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Activity activity) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * Message only, lacking the library's resolution button.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + errorCode).create();
    }
}
