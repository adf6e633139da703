/*
 * Collects device, app, SDK and user attributes into one map for analytics events. The constructor
 * keeps the application context, which every context lookup in getAnalyticsData uses. The
 * language, user id and advertising keys are left out when their source yields null or fails.
 */
package app.analytics.events;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fyber.FairBid;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.user.UserInfo;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DeviceInfoProvider implements AnalyticsDataProvider {
    public final Context context;

    public DeviceInfoProvider(@NonNull Context context) {
        // Only the application context is kept, so the provider does not hold on to whatever
        // context the caller passed in.
        this.context = context.getApplicationContext();
    }


    @NonNull
    @Override public Map<String, ?> getAnalyticsData() {
        Map<String, Object> data = new HashMap<String, Object>();

        if (Utils.isAmazon()) {
            data.put("amazon_device_id", Utils.getDeviceId(this.context));
        }
        data.put("auto_requesting_enabled", FairBid.config.isAutoRequestingEnabled());
        data.put("app_id", FairBid.config.appId);
        data.put("app_name", Utils.getAppName(this.context));
        data.put("app_version", Utils.getAppVersion(this.context));
        data.put("bundle_id", Utils.getPackageName(this.context));
        data.put("country_code", Utils.getCountryIso(this.context));
        data.put("device_model", Build.MODEL);
        data.put("device_type", Utils.isTablet(this.context) ? "tablet" : "phone");
        data.put("gow_sdk_integrated", false);


        Locale locale = Utils.getLocale(this.context);
        if (locale != null) {
            // Lower-cased with the US locale so the result does not depend on the device's default
            // locale casing rules.
            data.put("language_code", locale.getLanguage().toLowerCase(Locale.US));
        }
        data.put("os_name", "android");
        data.put("os_version", Build.VERSION.RELEASE);
        data.put("renderer_version", MarketplaceBridge.getVersion());
        data.put("sdk_version", "3.9.0");
        data.put("emulator", new Utils().isEmulator());

        // Attach User ID if possible
        String rawUserId = UserInfo.getRawUserId();

        if (rawUserId != null) {
            data.put("user_id", rawUserId);
        }

        try {
            // Blocks the calling thread for up to five seconds; on a timeout, an interruption or a
            // failure, both advertising keys are left out.
            final Utils.a_2 adData = (Utils.a_2) Utils.loadAdvertisingData(this.context).get(5L, TimeUnit.SECONDS);

            if (adData != null) {
                data.put("AAID", adData.a);
                // Stored as the negation of the loaded flag b.
                data.put("advertising_tracking_enabled", !adData.b);
            }
        } catch (ExecutionException | InterruptedException | TimeoutException ignored) {
            // ignore
        }

        return data;
    }
}
