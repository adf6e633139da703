/*
 * Checks that device uptime is elapsed realtime in whole seconds, rounded down.
 */
package com.lanratec.timeservice;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AndroidTimeTest {
    @Test
    public void uptimeIsElapsedRealtimeInWholeSecondsRoundedDown() {
        // Advancing by the difference sets elapsedRealtime to exactly 1999 ms whatever it starts
        // at, and 1999 ms rounds down to 1 s.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1999 - SystemClock.elapsedRealtime()));

        assertEquals(1, AndroidTime.getDeviceUptimeInSeconds());
    }
}
