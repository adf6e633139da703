/*
 * Completes a pending interstitial fetch future from Vungle's load callbacks, in the same way as
 * the banner load callback. Success yields this ad, and failure yields a mapped FetchFailure.
 */
package app.vungle.interstitial

import app.vungle.VungleErrorMapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.error.VungleException

internal class InterstitialLoadCallback(
    private val interstitialAd: CachedInterstitialAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : LoadAdCallback {
    /**
     * The id argument is ignored, and the future resolves to the ad object passed in at
     * construction.
     */
    override fun onAdLoad(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(interstitialAd))
    }

    /**
     * The error type comes from VungleErrorMapper. The log uses the localized message, while the
     * failure keeps exception.message.
     */
    override fun onError(id: String, exception: VungleException) {
        Logger.debug("VungleCachedInterstitialAd - onFetchError() triggered - id: $id - message: ${exception.localizedMessage}.")
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    VungleErrorMapper.errorType(exception),
                    exception.message
                )
            )
        )
    }
}
