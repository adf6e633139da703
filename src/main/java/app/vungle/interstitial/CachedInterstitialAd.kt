/*
 * Wraps a Vungle interstitial placement for display. Both the availability check and show() ask
 * Vungle whether the placement can play. show() either reports NOT_READY at once or starts
 * playback with an InterstitialPlayCallback, which later reports events to the shared adDisplay.
 */
package app.vungle.interstitial

import app.vungle.VungleCachedAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle

internal class CachedInterstitialAd @JvmOverloads constructor(
    private val instanceId: String,
    private val globalConfig: AdConfig,
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
) : VungleCachedAd() {
    override fun isAvailable(): Boolean {
        return Vungle.canPlayAd(instanceId)
    }

    override fun show(mediationRequest: MediationRequest): AdDisplay {
        Logger.debug("VungleCachedInterstitialAd - show() called")

        // The check is repeated here because the ad may have become unplayable since isAvailable()
        // was last asked.
        if (!Vungle.canPlayAd(instanceId)) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            val playCallback = InterstitialPlayCallback(this)
            Vungle.playAd(instanceId, globalConfig, playCallback)
        }

        return adDisplay
    }
}
