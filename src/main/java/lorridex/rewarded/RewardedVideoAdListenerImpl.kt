/*
 * Relays Facebook rewarded video callbacks to a CachedRewardedVideoAd's AdDisplay and to the fetch
 * future. A load completes the future with the cached ad, and an error destroys the SDK ad and
 * completes it with a mapped FetchFailure. During playback the completion callback grants the
 * reward, and the close callback settles the reward as false when completion has not already set
 * it, then destroys the ad and signals close.
 */
package lorridex.rewarded

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import lorridex.AdErrorMapper

class RewardedVideoAdListenerImpl(
    val rewardedVideoAd: CachedRewardedVideoAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : RewardedVideoAdListener {

    override fun onAdClicked(ad: Ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onClick() triggered")
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * An error only fails the fetch future; nothing is sent to the display stream.
     */
    override fun onError(ad: Ad, error: AdError) {
        Logger.debug(
            "FacebookCachedRewardedVideoAd - onError() triggered - " + error.errorCode + " - " + error.errorMessage + "."
        )
        rewardedVideoAd.rewardedVideoAd.destroy()
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    AdErrorMapper.mapError(error),
                    error.errorMessage
                )
            )
        )
    }

    /**
     * Expected order is completion, then close. If close arrives without completion, the reward is
     * set to false before the close listener fires.
     */
    override fun onRewardedVideoClosed() {
        Logger.debug("FacebookCachedRewardedVideoAd - onClose() triggered")

        //In case the completion handler isn't called, set false here
        if (!rewardedVideoAd.adDisplay.rewardListener.a_4.c()) {
            rewardedVideoAd.adDisplay.rewardListener.set(false)
        }

        // The SDK ad is destroyed only after the reward is settled, and the close signal comes
        // last.
        rewardedVideoAd.rewardedVideoAd.destroy()
        rewardedVideoAd.adDisplay.closeListener.set(true)
    }

    override fun onAdLoaded(ad: Ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onLoad() triggered")
        fetchResult.set(
            DisplayableFetchResult(rewardedVideoAd)
        )
    }

    override fun onLoggingImpression(ad: Ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onImpression() triggered")
        // For rewarded video, the logging impression callback is the one that reports
        // DisplayResult.SUCCESS.
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onRewardedVideoCompleted() {
        Logger.debug("FacebookCachedRewardedVideoAd - onCompletion() triggered")
        // Sets the reward to true. Because close only writes false when its check fails, a
        // completed video keeps its reward.
        rewardedVideoAd.adDisplay.rewardListener.set(true)
    }
}
