/*
 * Stand-in for Fabric's start-up: the crash reporting service is gone, so this keeps the kits it
 * is given and logs them.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(new ArrayList<>(Arrays.asList(kits)));
        Log.i("Fabric", "Started with " + singleton.kits.size() + " kit(s) for " + context.getPackageName());
        return singleton;
    }
}
