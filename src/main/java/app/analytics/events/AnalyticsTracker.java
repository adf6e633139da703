/*
 * Builds analytics events for SDK start, auction failures, load errors, no-fills and show
 * attempts, and hands each one to the shared AuctionTracker for sending. Each track method asks
 * the event factory for an event of one AnalyticsEventType, fills requestInfo, info and details
 * through the attach and create helpers, and then calls tracker.sendEvent. The attach helpers
 * change the event they are given and return that same object, so they can be nested, as
 * attachAgeAndLatency does with attachAuctionInfo. Device and framework data are added only for
 * the SDK start event, on a separate thread. A static instance must be assigned before getInstance
 * is used.
 */
package app.analytics.events;

import app.analytics.events.auction.AuctionTracker;
import app.analytics.events.model.AdAttribution;
import app.analytics.events.model.FrameworkInfo;
import app.analytics.events.model.NetworkInfo;
import app.analytics.events.model.RequestInfo;
import app.analytics.events.model.WaterfallInfo;
import app.core.request.LoadRequest;
import app.core.config.AnalyticsConfig;
import app.core.config.AnalyticsProvider;
import app.auction.body.ErrorResponse;
import app.auction.body.HttpResponse;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker {
    /**
     * Returned by getInstance; it stays null until something assigns it, and getInstance throws
     * while it is null.
     */
    public static AnalyticsTracker instance;

    public final AuctionTracker tracker;

    public final DeviceInfoProvider deviceInfo;
    public final AnalyticsEvent.AnalyticsEventFactory eventFactory;
    public final Utils.b utils;

    public AnalyticsTracker(AnalyticsEvent.AnalyticsEventFactory eventFactory, Utils.b utils, AuctionTracker tracker,
            DeviceInfoProvider deviceInfo) {
        this.eventFactory = eventFactory;
        this.utils = utils;
        this.tracker = tracker;
        this.deviceInfo = deviceInfo;
    }

    @NonNull
    public final AnalyticsEvent attachAdTypes(@NonNull AnalyticsEvent event, @NonNull LoadRequest loadRequest) {
        // Replaces any info already on the event with the ad-type code list, so calling this after
        // attachAuctionInfo would overwrite the waterfall or network info.
        event.info = mapAdTypes(loadRequest.adTypes);
        return event;
    }


    @AnyThread
    public void trackSdkStart() {
        // The event is created on the calling thread, but filling it calls
        // deviceInfo.getAnalyticsData, which can wait up to five seconds for advertising data, so
        // the fill and the send run on a new thread and this method returns at once.
        final AnalyticsEvent event = this.eventFactory.create(AnalyticsEventType.SDK_START);
        // fill details and send the event on a new thread
        new Thread(() -> fillEventDetails(event)).start();
    }


    public static synchronized AnalyticsTracker getInstance() {
        AnalyticsTracker analyticsTracker = instance;

        if (analyticsTracker != null) {
            return analyticsTracker;
        }

        // Reaching here means no instance was assigned; callers get an unchecked exception rather
        // than a null tracker.
        throw new NullPointerException("Analytics module was not initialized");
    }


    public void setFallbackProvider(AnalyticsProvider provider) {
        // A rejected fallback provider is only logged, so the caller is not told that setting it
        // failed.
        try {
            tracker.config.setFallbackProvider(provider);
        } catch (AnalyticsConfig.FallbackProviderException e) {
            Logger.error("The analytics events fallback provider cannot be set - default values will be used");
        }
    }


    private void fillEventDetails(AnalyticsEvent event) {
        // add device and app data
        Map<String, ?> analyticsData = this.deviceInfo.getAnalyticsData();
        event.details.putAll(analyticsData);
        String framework = Framework.framework;
        // Framework info is attached only for a non-null framework other than the native marker;
        // otherwise the event is sent without it.
        if (framework != null && framework != "native") {
            // get framework type
            FrameworkInfo.FrameworkType frameworkType = FrameworkInfo.FrameworkType.FRAMEWORK_TYPES.get(framework);
            // A framework name missing from FRAMEWORK_TYPES throws on the background thread
            // started by trackSdkStart, so that event is never sent.
            if (frameworkType == null) {
                throw new IllegalArgumentException(framework);
            }
            // set framework version
            String frameworkVersion = Framework.frameworkVersion;
            // set framework plugin version
            String pluginVersion = Framework.pluginVersion;
            // Only a missing plugin version is replaced with unknown; a null framework version is
            // passed through unchanged.
            if (pluginVersion == null) {
                pluginVersion = "unknown";
            }
            FrameworkInfo frameworkInfo = new FrameworkInfo(frameworkType, frameworkVersion, pluginVersion);
            event.frameworkInfo = frameworkInfo;
        }
        tracker.sendEvent(event);
    }


    public void trackAuctionPmnResponseFailure(
            @NonNull WaterfallAuditResult auction,
            @Nullable HttpResponse response,
            @NonNull String errorMessage) {
        // Passing a null model makes attachNetworkResponse attach WaterfallInfo instead of
        // NetworkInfo.
        AnalyticsEvent event = attachNetworkResponse(this.eventFactory.create(AnalyticsEventType.AUCTION_PMN_RESPONSE_FAILURE), null, auction, response);
        event.details.put("error_message", errorMessage);
        tracker.sendEvent(event);
    }

    @NonNull
    public final RequestInfo createRequestInfo(@NonNull MediationRequest request) {
        // Copies the request id, session id and placement id, plus the ad format derived from the
        // ad type; the event itself is not touched here.
        return new RequestInfo(
                request.getRequestId(), request.getMediationSessionId(), RequestInfo.AdFormat.fromAdType(request.getAdType()),
                request.getPlacementId());
    }


    public void trackAuctionServerError(@Nullable ErrorResponse error, @NonNull WaterfallAuditResult auction) {
        AnalyticsEvent event = this.eventFactory.create(AnalyticsEventType.AUCTION_SERVER_ERROR);
        event.requestInfo = createRequestInfo(auction.b);
        // Defaults to -1 so status_code is always present, e.g. a null error yields status_code
        // -1.
        Integer statusCode = -1;
        if (error != null) {
            statusCode = error.statusCode;
        }
        event.details.put("status_code", statusCode);
        event.info = new WaterfallInfo(auction.b());
        tracker.sendEvent(event);
    }


    @NonNull
    public final AnalyticsEvent attachAuctionInfo(@NonNull AnalyticsEvent event, @NonNull WaterfallAuditResult auctionResult) {
        event.requestInfo = createRequestInfo(auctionResult.b);
        // When d() returns true, info describes the network model taken from e; otherwise it is
        // the WaterfallInfo built from b().
        if (auctionResult.d()) {
            event.info = createNetworkInfo(auctionResult.e.getNetworkModel());
        } else {
            event.info = new WaterfallInfo(auctionResult.b());
        }
        return event;
    }

    @NonNull
    public final AnalyticsEvent attachNetworkResponse(@NonNull AnalyticsEvent event, @Nullable NetworkModel networkModel, @NonNull WaterfallAuditResult auction, @Nullable HttpResponse response) {
        event.requestInfo = createRequestInfo(auction.b);
        // A non-null model gives NetworkInfo; the PMN and FMP response-failure and FMP load-error
        // trackers pass null and so get WaterfallInfo.
        if (networkModel != null) {
            event.info = createNetworkInfo(networkModel);
        } else {
            event.info = new WaterfallInfo(auction.b());
        }
        return attachHeaders(event, response);
    }


    public void trackAuctionTimeout(@NonNull WaterfallAuditResult auction) {
        AnalyticsEvent event = this.eventFactory.create(AnalyticsEventType.AUCTION_TIMEOUT);
        event.requestInfo = createRequestInfo(auction.b);
        event.info = new WaterfallInfo(auction.b());
        Integer timeout = auction.a.getDefaultAdUnit().a();
        event.details.put("auction_timeout", timeout);
        tracker.sendEvent(event);
    }


    public void trackBannerRefreshNoFill(@NonNull MediationRequest request) {
        AnalyticsEvent event = this.eventFactory.create(AnalyticsEventType.BANNER_REFRESH_NO_FILL);
        event.requestInfo = createRequestInfo(request);
        Integer refreshInterval = request.getBannerRefreshInterval();
        event.details.put("refresh_interval", refreshInterval);
        tracker.sendEvent(event);
    }


    @NonNull
    public final NetworkInfo createNetworkInfo(@NonNull NetworkModel networkModel) {
        Integer criticalError = networkModel.b;
        Integer bid = networkModel.k;

        // Special values become null before NetworkInfo is built: a critical error of -1 and a bid
        // of 0 both map to null, e.g. b = -1 and k = 0 give NetworkInfo(h, a, placementId, null,
        // null).
        if (criticalError == -1) {
            criticalError = null;
        }

        if (bid == 0) {
            bid = null;
        }

        return new NetworkInfo(
                networkModel.h, networkModel.a, networkModel.getPlacementId(), bid, criticalError);
    }


    public void trackShowAttempt(@NonNull Constants.AdType adType, int placementId, @Nullable WaterfallAuditResult auction) {
        AnalyticsEvent event = this.eventFactory.create(AnalyticsEventType.SHOW_ATTEMPT);
        // With no audit result only the ad format and placement are known, so the request and
        // session ids are sent as null.
        if (auction != null) {
            event.requestInfo = createRequestInfo(auction.b);
        } else {
            event.requestInfo = new RequestInfo(null, null, RequestInfo.AdFormat.fromAdType(adType), placementId);
        }
        tracker.sendEvent(event);
    }

    @NonNull
    public final AnalyticsEvent attachHeaders(@NonNull AnalyticsEvent event, @Nullable HttpResponse response) {

        // A null response uses an empty map, so every attribution field is null instead of the
        // call failing; any header missing from a real response also yields null for that field.
        Map<String, String> headers = response != null ? response.headers : Collections.emptyMap();
        event.adAttribution = new AdAttribution(
                headers.get("X-IA-AdNetwork"),
                headers.get("X-IA-Adomain"),
                headers.get("X-IA-Campaign-ID"),
                headers.get("X-IA-Creative-ID"),
                headers.get("X-IA-Session"));

        return event;
    }


    public void trackPmnLoadError
            (@NonNull NetworkModel networkModel, @NonNull WaterfallAuditResult auction, @Nullable HttpResponse response, @NonNull String errorMessage, long latency) {
        // Unlike the other failure paths, this passes the network model, so the event carries
        // NetworkInfo rather than WaterfallInfo.
        AnalyticsEvent event = attachNetworkResponse(this.eventFactory.create(AnalyticsEventType.PMN_LOAD_ERROR), networkModel, auction, response);
        event.details.put("latency", latency);
        event.details.put("error_message", errorMessage);
        tracker.sendEvent(event);
    }


    public void trackAuctionFmpResponseFailure(
            @NonNull WaterfallAuditResult auction,
            @Nullable HttpResponse response,
            @NonNull String errorMessage) {
        AnalyticsEvent event = attachNetworkResponse(this.eventFactory.create(AnalyticsEventType.AUCTION_FMP_RESPONSE_FAILURE), null, auction, response);
        event.details.put("error_message", errorMessage);
        tracker.sendEvent(event);
    }


    public void trackFmpLoadError(@NonNull WaterfallAuditResult auction, @Nullable HttpResponse response, @NonNull String errorMessage, long latency) {
        AnalyticsEvent event = attachNetworkResponse(this.eventFactory.create(AnalyticsEventType.FMP_LOAD_ERROR), null, auction, response);
        event.details.put("latency", latency);
        event.details.put("error_message", errorMessage);
        tracker.sendEvent(event);
    }


    public void trackTpnFetchNoFill(@NonNull MediationRequest request, @NonNull LoadRequest loadRequest, long latency) {
        // attachAdTypes sets info to the ad-type list first, and requestInfo is then filled from
        // the mediation request.
        AnalyticsEvent event = attachAdTypes(this.eventFactory.create(AnalyticsEventType.TPN_FETCH_NOFILL), loadRequest);
        event.requestInfo = createRequestInfo(request);
        event.details.put("latency", latency);
        tracker.sendEvent(event);
    }

    @NonNull
    public final AnalyticsEvent attachAgeAndLatency
            (@NonNull AnalyticsEvent event, @NonNull WaterfallAuditResult auction, long latency, long age) {
        // attachAuctionInfo returns the object it was given, so event2 and event are the same
        // event; age and latency are added on top of its request and info fields.
        AnalyticsEvent event2 = attachAuctionInfo(event, auction);
        event2.details.put("age", age);
        event2.details.put("latency", latency);
        return event2;
    }

    @NonNull
    public final List<String> mapAdTypes(@NonNull EnumSet<Constants.AdType> value) {
        ArrayList<String> result = new ArrayList<>();

        // EnumSet iterates in ordinal order, so the codes come out in that order; ordinals outside
        // 1 to 3 add nothing, e.g. a set with ordinals 0, 1 and 3 gives INT, BAN.
        for (Constants.AdType adType : value) {
            switch (adType.ordinal()) {
                case 1:
                    result.add("INT");
                    break;
                case 2:
                    result.add("RW");
                    break;
                case 3:
                    result.add("BAN");
                    break;
            }
        }

        return result;
    }

}
