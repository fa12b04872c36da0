/*
 * Stand-in for Google Play services' availability check (the service is not rebuilt): it counts
 * as available when the package com.google.android.gms is installed.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only the package's presence is checked; the real check also reports an outdated or
            // disabled Play services.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    /**
     * A dialog that says what is wrong.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        String message = errorCode == ConnectionResult.SERVICE_MISSING
                ? "This game needs Google Play services, which is missing from your device."
                : "Google Play services could not sign you in (error " + errorCode + ").";
        // requestCode is ignored; nothing is started from this dialog.
        return new AlertDialog.Builder(activity).setMessage(message).setOnCancelListener(cancelListener)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
