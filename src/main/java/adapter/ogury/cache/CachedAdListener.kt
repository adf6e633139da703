/*
 * Passes Ogury ad callbacks on to a cached ad's fetch future and its AdDisplay streams and
 * listeners. The loaded flag is the shared state that decides how errors are handled. Before
 * onAdLoaded, an error fails the fetch. After it, the same callback is reported as a display
 * error. Clicks, displays and closes go straight to the ad's AdDisplay.
 */
package adapter.ogury.cache

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.core.OguryError
import com.ogury.ed.OguryAdListener
import java.util.concurrent.atomic.AtomicBoolean

open class CachedAdListener<Ad : CachedAdBase>(
    val fetchResult: SettableFuture<DisplayableFetchResult>,
    val cachedAd: Ad
) : OguryAdListener {

    /**
     * Set only by the first onAdLoaded, and read by onAdError to tell load failures apart from
     * show failures.
     */
    val loaded = AtomicBoolean(false)

    override fun onAdClicked() {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdClosed() {
        // Closed before the close listener completed: no reward
        if (cachedAd.closeTracked && !cachedAd.adDisplay.closeListener.isDone) {
            cachedAd.adDisplay.rewardListener.set(false)
        }

        // This is set after the reward check, so a second close finds the listener done and leaves
        // the reward alone.
        cachedAd.adDisplay.closeListener.set(true)
    }

    override fun onAdDisplayed() {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdError(error: OguryError?) {
        if (loaded.get()) {
            // Errors after loading become display errors; for example, code 2005 gives NOT_READY
            // with the SDK's message, or with the fixed text if that message is null.
            val displayError = if (error == null) {
                DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Some unknown error occurred", null)
            } else {
                val (errorType, defaultMessage) = when (error.errorCode) {
                    0 -> DisplayResult.ErrorType.INTERNAL_ERROR to "No Internet connection"
                    2003 -> DisplayResult.ErrorType.AD_EXPIRED to "The loaded ad is expired. You must call the show method within 4 hours after the load."
                    2005 -> DisplayResult.ErrorType.NOT_READY to "Another ad is already displayed on the screen."
                    2007 -> DisplayResult.ErrorType.APP_NOT_FOREGROUND to "You tried to show an ad while the application was in background. Make sure to only call theshow method when the application is visible to the user."
                    else -> DisplayResult.ErrorType.INTERNAL_ERROR to "Some unknown error occurred."
                }

                DisplayResult.Error(
                    errorType,
                    error.message ?: defaultMessage,
                    null
                )
            }

            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(displayError))
        } else {
            // Before loading, errors are mapped the same way as in the banner listener: null,
            // 2001, 2008 and 2009 mean no fill, and other codes choose a request failure kind.
            if (error == null || error.errorCode == 2001 || error.errorCode == 2008 || error.errorCode == 2009) {
                fetchResult.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, error?.message ?: "No fill")))
            } else {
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
    }

    override fun onAdLoaded() {
        // compareAndSet lets only the first load callback complete the future, and it flips the
        // flag that sends later errors down the display path.
        if (loaded.compareAndSet(false, true)) {
            fetchResult.set(DisplayableFetchResult(cachedAd))
        }
    }
}
