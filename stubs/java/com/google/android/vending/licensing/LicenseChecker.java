package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Play's licence server. There is no key and no server here, so it always
 * refuses: a real download never starts.
 */
public class LicenseChecker {
    public static boolean allowsAccess(Context context) {
        Log.i("LicenseChecker", "Google Play stand-in: " + context.getPackageName() + " is not licensed");
        return false;
    }
}
