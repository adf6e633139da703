/*
 * Contract for sources that supply key-value pairs merged into analytics event details.
 */
package app.analytics.events;

import androidx.annotation.NonNull;

import java.util.Map;

public interface AnalyticsDataProvider {
    @NonNull
    Map<String, ?> getAnalyticsData();
}
