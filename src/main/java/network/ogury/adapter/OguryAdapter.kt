/*
 * Connects the Ogury SDK to the mediation layer's NetworkAdapter lifecycle. onInit reads the asset
 * key, records which of interstitial, rewarded and banner have placements, throws
 * ConfigurationError when either is missing, and queues AdvertisingDataTask on the executor.
 * onStart then starts the Ogury SDK with the stored assetKey, so onInit has to run first.
 * performNetworkFetch returns a SettableFuture at once; for each supported ad type it builds a
 * cached ad, attaches a listener that holds the future, and starts the load, and that listener
 * completes the future later. testModeEnabled is shared by setTestMode, getTestModeState and
 * getInstanceId, and advertisingData is written by the background task and read by
 * getTestModeState.
 */
package network.ogury.adapter

import android.text.TextUtils
import android.util.Pair
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.ogury.ed.OguryBannerAdSize
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration
import mediation.adapter.AdapterDisabledReason
import adapter.ogury.banner.BannerAdListener
import adapter.ogury.banner.OguryCachedBannerAd
import network.ogury.adapter.interstitial.CachedInterstitialAd
import network.ogury.adapter.interstitial.CachedInterstitialListener
import network.ogury.adapter.rewarded.CachedRewardedAd
import network.ogury.adapter.rewarded.CachedRewardedListener
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

class OguryAdapter : NetworkAdapter() {
    /**
     * Only onInit fills this set, from the placement ids, so it is always a subset of
     * getAllAdTypeCapabilities and stays empty before onInit.
     */
    val configuredAdTypes: EnumSet<Constants.AdType> =
        EnumSet.noneOf(Constants.AdType::class.java)

    /**
     * setTestMode writes this flag, and getInstanceId and getTestModeState read it; when it is
     * true, every fetch asks for the "_test" variant of its ad unit id.
     */
    var testModeEnabled = AtomicBoolean(false)
    var assetKey: String? = null
    /**
     * AdvertisingDataTask writes this on the executor thread; it stays null until that task has
     * run with a non-null contextReference.
     */
    var advertisingData: Utils.a_2? = null

    override fun getNetwork(): Network = Network.OGURY

    override fun getIconResource(): Int = R.drawable.fb_ic_network_ogury

    override fun getMarketingVersion(): String = "${Ogury.getSdkVersion()}"

    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_ad_unit_id

    /**
     * The adapter counts as on board exactly when the Ogury SDK class is on the class path.
     */
    override fun isOnBoard(): Boolean = getAdapterDisabledReason() == null

    override fun getAdapterDisabledReason(): AdapterDisabledReason? {
        return if (!Utils.classExists("com.ogury.sdk.Ogury")) {
            Logger.error(
                "OguryAdapter - $canonicalName not 'on board': class" +
                    " com.ogury.sdk.Ogury not found in the class path. Make sure you've declared the" +
                    " Ogury dependency."
            )
            AdapterDisabledReason.SDK_NOT_INTEGRATED
        } else {
            null
        }
    }

    override fun getAllAdTypeCapabilities(): EnumSet<Constants.AdType> =
        EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER)

    override fun getConfiguredAdTypeCapabilities(): EnumSet<Constants.AdType> = configuredAdTypes

    override fun hasTestMode(): Boolean = true

    override fun setTestMode(enabled: Boolean) {
        testModeEnabled.getAndSet(enabled)
    }

    override fun getTestModeState(): Pair<String, Boolean> {
        // The refresh runs asynchronously, so the pair below uses whatever an earlier run stored;
        // before any data exists it falls back to an empty string.
        executorService.execute(AdvertisingDataTask(this))
        return Pair(advertisingData?.a ?: "", testModeEnabled.get())
    }

    public override fun onInit() {
        // A null or empty key throws here, before any ad type is recorded.
        assetKey = configuration.getValue("asset_key")
        if (TextUtils.isEmpty(assetKey)) {
            throw ConfigurationError("Ogury's asset key is not present.")
        }

        val placementIds = configuration.getPlacementIds()
        // An ad type counts as configured only if placement ids exist for it; for example,
        // interstitial and banner placements alone give {INTERSTITIAL, BANNER}.
        if (placementIds.hasAdTypes(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL)
        }
        if (placementIds.hasAdTypes(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED)
        }
        if (placementIds.hasAdTypes(Constants.AdType.BANNER)) {
            configuredAdTypes.add(Constants.AdType.BANNER)
        }
        // This is reached only when none of the three supported ad types has placements.
        if (configuredAdTypes.isEmpty()) {
            throw ConfigurationError(
                "There are no " + contextReference?.app?.getString(R.string.fb_ts_network_instance_ad_unit_id) + " configured for Ogury."
            )
        }

        // Starts loading the advertising data in the background so that a later getTestModeState
        // can report it.
        executorService.execute(AdvertisingDataTask(this))
    }

    public override fun onStart() {
        // Uses the assetKey saved by onInit and attaches a monitoring entry to the SDK
        // configuration.
        Ogury.start(
            OguryConfiguration.Builder(
                contextReference!!.app,
                assetKey
            )
                .putMonitoringInfo(
                    "fyber_fairbid_mediation_version",
                    "3.9.0"
                )
                .build()
        )
    }

    /**
     * Reads the configuration entry rather than the assetKey field, so the answer does not depend
     * on whether onInit has run.
     */
    override fun areCredentialsAvailable(): Boolean = !isConfigEmpty("asset_key")

    public override fun getCredentialsInfo(): List<String> = listOf("Asset key: $assetKey")

    public override fun getPermissions(): List<String> = listOf(
        "com.android.alarm.permission.SET_ALARM",
        "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE"
    )

    public override fun getActivities(): List<String> = listOf(
        "io.presage.interstitial.ui.InterstitialActivity",
        "io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity",
        "io.presage.interstitial.ui.InterstitialAndroid8RotableActivity",
        "io.presage.mraid.browser.ShortcutActivity",
        "io.presage.mraid.browser.Android8AndLaterShortcutActivity"
    )

    // In test mode the "_test" suffix selects the test variant of the ad unit.
    fun getInstanceId(fetchOptions: FetchOptions): String {
        // For example, instance id "abc" becomes "abc_test" while test mode is on.
        return if (testModeEnabled.get()) {
            fetchOptions.networkInstanceId + "_test"
        } else {
            fetchOptions.networkInstanceId
        }
    }

    override fun performNetworkFetch(fetchOptions: FetchOptions):
        SettableFuture<DisplayableFetchResult> {
        // On the error branches below this future is completed right away; otherwise the listener
        // attached to the cached ad completes it when the load finishes.
        val future = SettableFuture.create<DisplayableFetchResult>()

        // Without an app context no ad object can be built, so the fetch fails with an internal
        // error.
        if (contextReference.app == null) {
            future.set(
                DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "No Activity"))
            )
        } else if (TextUtils.isEmpty(fetchOptions.networkInstanceId)) {
            // An empty instance id means there is no ad unit to load, which is reported as a
            // configuration error.
            future.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "There's no " + contextReference.app.getString(R.string.fb_ts_network_instance_ad_unit_id) + " defined for this request"
                    )
                )
            )
        } else {
            when (fetchOptions.adType) {
                Constants.AdType.INTERSTITIAL -> {
                    val cachedAd = CachedInterstitialAd(
                        getInstanceId(fetchOptions),
                        contextReference,
                        AdDisplay.newBuilder().build()
                    )
                    Logger.debug("OguryCachedInterstitialAd - load() called")
                    // The listener is attached before load() is called so that the load's outcome
                    // is routed into the future.
                    cachedAd.interstitialAd.setListener(
                        CachedInterstitialListener(future, cachedAd)
                    )
                    cachedAd.interstitialAd.load()
                }

                Constants.AdType.REWARDED -> {
                    val cachedAd = CachedRewardedAd(
                        getInstanceId(fetchOptions),
                        contextReference,
                        AdDisplay.newBuilder().build()
                    )
                    Logger.debug("OguryCachedRewardedAd - load() called")
                    // This follows the same order as the interstitial branch: listener first, then
                    // load.
                    cachedAd.rewardedAd.setListener(
                        CachedRewardedListener(
                            future,
                            cachedAd
                        )
                    )
                    cachedAd.rewardedAd.load()
                }

                Constants.AdType.BANNER -> {
                    val cachedAd = OguryCachedBannerAd(
                        getInstanceId(fetchOptions),
                        contextReference,
                        AdDisplay.newBuilder().build()
                    )
                    Logger.debug("OguryCachedBannerAd - load() called")
                    // The banner view receives its ad unit explicitly and always uses the fixed
                    // 320x50 size before loadAd().
                    cachedAd.adView.setAdUnit(cachedAd.adUnitId)
                    cachedAd.adView.setListener(
                        BannerAdListener(future, cachedAd)
                    )
                    cachedAd.adView.setAdSize(
                        OguryBannerAdSize.SMALL_BANNER_320x50
                    )
                    cachedAd.adView.loadAd()
                }

                else -> {
                    // Any other ad type fails immediately rather than leaving the future pending.
                    future.set(
                        DisplayableFetchResult(
                            FetchFailure(
                                RequestFailure.INTERNAL,
                                "Ad type " + fetchOptions.adType + " is not supported"
                            )
                        )
                    )
                }
            }
        }

        return future
    }

    /**
     * The consent value is ignored; nothing is forwarded to the SDK.
     */
    override fun setGdprConsent(gdprConsent: Int) {
    }

    override fun muteAdsOnStart(mute: Boolean) {
    }

    /**
     * Returning false leaves back presses unhandled by this adapter.
     */
    override fun onBackPressed(): Boolean {
        return false
    }
}
