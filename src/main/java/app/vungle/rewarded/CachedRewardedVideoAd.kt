package app.vungle.rewarded

import app.vungle.CachedAd2
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle
import kotlin.jvm.JvmOverloads

/**
 * Instances of this class contain an ad that was already fetched
 * and is now ready to be shown.
 * Calling [show] will trigger the process to show
 * the ad related to this instance.
 */
internal class CachedRewardedVideoAd @JvmOverloads constructor(
        val instanceId: String,
        val globalConfig: AdConfig,
        val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
) : CachedAd2() {

    override val isAvailable: Boolean
        get() = Vungle.canPlayAd(instanceId)

    override fun show(mediationRequest: MediationRequest): AdDisplay {
        Logger.debug("VungleCachedRewardedVideoAd - show() called")
        // Availability is checked again at show time rather than relying on the fetch. If the ad
        // cannot play, NOT_READY goes out on the returned AdDisplay and no playback starts.
        if (!Vungle.canPlayAd(instanceId)) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // Playback callbacks report on this instance's adDisplay, the same object returned
            // below.
            Vungle.playAd(instanceId, globalConfig, AdPlayListener(this))
        }
        return adDisplay
    }
}
