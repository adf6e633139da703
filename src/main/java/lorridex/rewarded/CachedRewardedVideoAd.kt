/*
 * Wraps a Facebook RewardedVideoAd as a cached ad. show() plays the video only when the SDK
 * reports it loaded and otherwise sends NOT_READY. Reward, close and impression events reach the
 * returned AdDisplay through RewardedVideoAdListenerImpl.
 */
package lorridex.rewarded

import com.facebook.ads.RewardedVideoAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import lorridex.CachedAd2

class CachedRewardedVideoAd @JvmOverloads constructor(
    val rewardedVideoAd: RewardedVideoAd,
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
) : CachedAd2() {

    /**
     * Reflects the SDK's live load state, so it can change between fetch and show.
     */
    override fun isAvailable() = rewardedVideoAd.isAdLoaded

    override fun show(mediationRequest: MediationRequest): AdDisplay {
        Logger.debug("FacebookCachedRewardedVideoAd - show() called")

        //Don't accept show calls on non-loaded ads
        if (!rewardedVideoAd.isAdLoaded) {
            // The video is not played; the caller learns this from the display stream of the
            // returned AdDisplay.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            rewardedVideoAd.show()
        }

        return adDisplay
    }
}
