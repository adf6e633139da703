/*
 * Completes the fetch future handed in by the caller with the outcome the SDK reports for a load.
 * A successful load wraps the cached rewarded ad as a displayable result, and an error wraps a
 * failure.
 */
package app.vungle.rewarded

import app.vungle.VungleErrorMapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.error.VungleException

/**
 * Implementation of [LoadAdCallback] for rewarded video ads.
 */
internal class AdLoadListener(
        val rewardedVideoAd: CachedRewardedVideoAd,
        val fetchResult: SettableFuture<DisplayableFetchResult>
): LoadAdCallback{

    override fun onAdLoad(id: String){
        Logger.debug("VungleCachedRewardedVideoAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(rewardedVideoAd))
    }

    override fun onError(id: String, exception: VungleException){
        Logger.debug("VungleCachedRewardedVideoAd - onFetchError() triggered - id: $id - message: " +
                "${exception.localizedMessage}.")
        // The failure's error type comes from VungleErrorMapper.map on the exception, and the
        // exception's message is kept as the failure text.
        fetchResult.set(DisplayableFetchResult(FetchFailure(VungleErrorMapper.map(exception),
                exception.message)))
    }
}
