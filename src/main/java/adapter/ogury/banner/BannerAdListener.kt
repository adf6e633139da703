/*
 * Passes Ogury banner callbacks on to the mediation fetch future and the display's click stream. A
 * load completes the shared future with the cached banner. An error completes it with a failure
 * whose kind depends on the error code. Display and close callbacks do nothing.
 */
package adapter.ogury.banner

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.core.OguryError
import com.ogury.ed.OguryBannerAdListener

class BannerAdListener(
    val fetchResult: SettableFuture<DisplayableFetchResult>,
    val cachedBannerAd: OguryCachedBannerAd
) : OguryBannerAdListener {

    override fun onAdError(error: OguryError?) {
        // A null error, or code 2001, 2008 or 2009, is reported as no fill, using the error's
        // message when there is one.
        if (error == null || error.errorCode == 2001 || error.errorCode == 2008 || error.errorCode == 2009) {
            fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error?.message ?: "No fill")))
        } else {
            // Other codes map to a failure kind; for example 2004 becomes ADAPTER_NOT_STARTED, and
            // any unlisted code becomes UNKNOWN.
            val requestFailure = when (error.errorCode) {
                0 -> RequestFailure.NETWORK_ERROR
                2002, 2005, 2007 -> RequestFailure.INTERNAL
                2003 -> RequestFailure.UNAVAILABLE
                2004, 2006 -> RequestFailure.ADAPTER_NOT_STARTED
                else -> RequestFailure.UNKNOWN
            }

            fetchResult.set(DisplayableFetchResult(FetchFailure(requestFailure, error.message ?: "Unknown error")))
        }
    }

    override fun onAdDisplayed() {

    }

    override fun onAdLoaded() {
        fetchResult.set(DisplayableFetchResult(cachedBannerAd))
    }

    override fun onAdClicked() {
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdClosed() {
    }
}
