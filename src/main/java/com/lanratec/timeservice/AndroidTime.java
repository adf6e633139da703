/*
 * Reports how long the device has run since boot, in whole seconds.
 */
package com.lanratec.timeservice;

import android.os.SystemClock;

public class AndroidTime {
    public static long getDeviceUptimeInSeconds() {
        // Includes deep sleep; the cast truncates, so 1999 ms gives 1.
        return (long) (SystemClock.elapsedRealtime() / 1000.0);
    }
}
