/*
 * Translates the SDK's play callbacks into events on the cached ad's AdDisplay. Clicks go to the
 * click stream, and the viewed callback and errors go to the display stream. The rewarded and
 * closing callbacks complete the reward and close futures. Callbacks left empty or only logging
 * produce no events.
 */
package app.vungle.rewarded

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

/**
 * Implementation of [PlayAdCallback] for rewarded video ads.
 */
internal class AdPlayListener(
        val rewardedVideoAd: CachedRewardedVideoAd
) : PlayAdCallback {

    override fun onAdLeftApplication(id: String) {
    }

    override fun onAdClick(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onClick() triggered")
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdEnd(id: String, wasSuccessful: Boolean, wasCtaClicked: Boolean) {
    }

    override fun onAdStart(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onLoad() triggered")
    }

    override fun onAdEnd(id: String){
        Logger.debug("VungleCachedRewardedVideoAd - onClose() triggered")
        // The reward future is set to false only if onAdRewarded has not already set it, so an
        // earlier reward stays true. The reward outcome is always settled before the close future
        // completes.
        if (!rewardedVideoAd.adDisplay.rewardListener.isDone){
            // no reward was reported before the ad closed
            rewardedVideoAd.adDisplay.rewardListener.set(false)
        }
        rewardedVideoAd.adDisplay.closeListener.set(true)
    }

    override fun onAdRewarded(id: String){
        Logger.debug("VungleCachedRewardedVideoAd - onCompletion() triggered")
        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }

    override fun onAdViewed(id: String){
        Logger.debug("VungleCachedRewardedVideoAd - onImpression() triggered")
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onError(id: String, exception: VungleException) {
        Logger.debug("VungleCachedRewardedVideoAd - onShowError() triggered - id: $id - message: " +
                "${exception.localizedMessage}.")
        val localizedMessage = exception.localizedMessage as String
        // Every show error is reported as an internal error carrying the localized message, with
        // NO_FILL as the request failure.
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult(DisplayResult.Error(
                DisplayResult.ErrorType.INTERNAL_ERROR, localizedMessage,
                RequestFailure.NO_FILL)))
    }
}
