/*
 * Forwards Vungle playback events for one interstitial into its AdDisplay. A click goes to the
 * click stream, a view sends a SUCCESS display result, the single-argument end completes the close
 * listener, and an error sends an internal-error display result. Start, rewarded, left-application
 * and the three-argument end only log or do nothing.
 */
package app.vungle.interstitial

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

internal class InterstitialPlayCallback(
    private val interstitialAd: CachedInterstitialAd
) : PlayAdCallback {
    override fun onAdClick(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onClick() triggered")
        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdEnd(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onClose() triggered")
        // Completing closeListener with true marks the ad as closed for whoever waits on the
        // display.
        interstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onAdStart(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onLoad() triggered")
    }

    override fun onAdViewed(id: String) {
        Logger.debug("VungleCachedInterstitialAd - onImpression() triggered")
        // Success is signalled at impression rather than at start, so a show counts as displayed
        // only once Vungle reports the ad viewed.
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onError(id: String, exception: VungleException) {
        Logger.debug("VungleCachedInterstitialAd - onShowError() triggered - id: $id - message: ${exception.localizedMessage}.")
        // Play errors are sent as an INTERNAL_ERROR display result with NO_FILL as the request
        // failure, using the localized message text.
        interstitialAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.INTERNAL_ERROR,
                    exception.localizedMessage as String,
                    RequestFailure.NO_FILL
                )
            )
        )
    }

    override fun onAdEnd(id: String, completed: Boolean, isCtaClicked: Boolean) {
            // Do nothing
    }

        override fun onAdRewarded(id: String) {
            // Do nothing
        }

        override fun onAdLeftApplication(id: String) {
            // Do nothing
        }
}
