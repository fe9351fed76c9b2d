/*
 * Stand-in for Crashlytics: the crash reporting service is gone, so this keeps the user details it
 * is given and logs them.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i("Crashlytics", "User identifier: " + userIdentifier);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
        Log.i("Crashlytics", "User email: " + userEmail);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.i("Crashlytics", "User name: " + userName);
    }
}
