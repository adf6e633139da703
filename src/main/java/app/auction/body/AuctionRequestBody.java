/*
 * Converts mediation state into JSON arrays for an auction request: waterfall outcomes per
 * network, programmatic network entries, and per-session user activity. Each converter builds a
 * fresh JSONArray from its input and returns it without touching the instance fields. The first
 * two catch JSONException and return whatever was added before the failure, while
 * userSessionsToJson lets the exception reach its caller.
 */
package app.auction.body;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionState;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import com.fyber.marketplace.fairbid.bridge.MarketplaceAuctionParameters;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionRequestBody {

    public final MarketplaceAuctionParameters primaryParameters;
    public final MarketplaceAuctionParameters secondaryParameters;

    public JSONObject requestJson = new JSONObject();

    /**
     * Both parameter fields hold the same reference passed in here.
     */
    public AuctionRequestBody(MarketplaceAuctionParameters bidParams) {
        this.primaryParameters = bidParams;
        this.secondaryParameters = bidParams;
    }

    @NonNull
    public final JSONArray waterfallResultsToJson(@NonNull WaterfallAuditResult waterfallAuditResult) {
        JSONArray out = new JSONArray();
        try {
            NetworkResult lastResult = waterfallAuditResult.f;
            // Walks waterfallAuditResult.c in order, so the output array keeps that order, minus
            // any skipped entries.
            for (NetworkResult networkResult : waterfallAuditResult.c) {
                FetchResult fetchResult = networkResult.getFetchResult();
                String fillType;
                if (fetchResult.isSuccess()) {
                    fillType = "fill";
                } else {
                    // outcome chosen by the position of the failure reason in its enum
                    switch (fetchResult.getFetchFailure().a.ordinal()) {
                        case 2:
                            fillType = "timeout";
                            break;
                        case 4:
                        case 11:
                            fillType = "adapter_failure";
                            break;
                        // Ordinal 7 maps to null, and the isEmpty check below drops such results
                        // from the output entirely.
                        case 7:
                            fillType = null;
                            break;
                        case 8:
                            fillType = "capped";
                            break;
                        // Every other failure ordinal, for example 0 or 9, is reported as no_fill.
                        default:
                            fillType = "no_fill";
                            break;
                    }
                }

                if (!TextUtils.isEmpty(fillType)) {
                    JSONObject item = new JSONObject();
                    item.put("request_outcome", fillType);

                    // Matched with equals against waterfallAuditResult.f; entries that don't match
                    // get no winner key at all rather than false.
                    if (networkResult.equals(lastResult)) {
                        item.put("winner", true);
                    }

                    NetworkModel networkModel = networkResult.getNetworkModel();
                    item.put("placement_id", networkModel.getPlacementId());

                    JSONObject instanceData = new JSONObject(networkModel.d);
                    item.put("instance_data", instanceData);
                    item.put("rank", networkModel.k);

                    out.put(item);
                }
            }

        } catch (JSONException e) {
            // Reached on the first failing put; out keeps only the items finished before it, and a
            // half-built item is never appended.
            Logger.error("AuctionRequestBody - Error when converting mediation bids to json", e);
        }
        return out;
    }

    @NonNull
    public final JSONArray programmaticNetworksToJson(@NonNull List<ProgrammaticNetworkInfo>
                                                         programmaticNetworks) {
        JSONArray pmnList = new JSONArray();
        try {
            for (ProgrammaticNetworkInfo info : programmaticNetworks) {
                // An entry needs non-empty a, b and c, which become pmn_id, pmn_app_id and
                // pmn_placement; a null entry or one with an empty field is logged and skipped
                // rather than failing the whole list.
                if (info != null && !TextUtils.isEmpty(info.a) && !TextUtils.isEmpty(info.b)
                        && !TextUtils.isEmpty(info.c)) {
                    JSONObject networkElement = new JSONObject();

                    networkElement.put("pmn_id", info.a);
                    networkElement.put("pmn_app_id", info.b);
                    networkElement.put("pmn_placement", info.c);

                    // pmn_session is optional, and the key is left out when d is null or empty.
                    if (!TextUtils.isEmpty(info.d)) {
                        networkElement.put("pmn_session", info.d);
                    }

                    networkElement.put("instance_data", new JSONObject(info.e));

                    pmnList.put(networkElement);
                } else {
                    Logger.debug("Skipping network, as it has missing compulsory fields - " + info);
                }
            }
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting programmatic bids to json", e);
        }

        return pmnList;
    }

    @NonNull
    public final JSONArray userSessionsToJson(
            @NonNull UserSessionTracker userSessionTracker,
            Constants.AdType adType,
            long now
    )
            throws JSONException {
        JSONArray out = new JSONArray();
        // One JSON object per tracked session, in the order getAllSessions returns them;
        // impressions and clicks are counted only for the given adType.
        for (UserSessionState session : userSessionTracker.getAllSessions()) {
            JSONObject item = new JSONObject();
            // Age is measured against the caller's now, so every entry in one array shares the
            // same reference time.
            item.put("age", session.getAge(now));
            item.put("dur", session.getDuration());
            item.put("imp", session.impressionsFor(adType));
            item.put("cli", session.clicksFor(adType));

            int completions;
            // Completions are reported only for REWARDED; any other ad type, including null, sends
            // com as 0.
            if (adType == Constants.AdType.REWARDED) {
                completions = session.getCompletions();
            } else {
                completions = 0;
            }

            item.put("com", completions);
            out.put(item);
        }
        return out;
    }
}
