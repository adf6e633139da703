/*
 * Holds a fetched Vungle banner placement and, when shown, builds the banner view in a task
 * submitted to ExecutorPool. show() returns its AdDisplay at once, and the task later sends the
 * display result through that same AdDisplay. Callers must therefore listen to its display event
 * stream rather than expect a result on return.
 */
package app.vungle.banner

import app.common.concurrency.ExecutorPool
import app.vungle.VungleCachedAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import com.vungle.warren.AdConfig
import com.vungle.warren.Banners

internal class CachedBannerAd @JvmOverloads constructor(
    private val instanceId: String,
    private val bannerSize: AdConfig.AdSize,
    private val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
) : VungleCachedAd() {

    /**
     * Always reports available, because readiness is checked only when the show task asks Vungle
     * for the banner.
     */
    override fun isAvailable(): Boolean = true

    override fun show(mediationRequest: MediationRequest): AdDisplay {
        Logger.debug("VungleCachedBannerAd - show() called")
        ExecutorPool.getInstance().submit(ShowBannerTask(adDisplay, this), true)
        return adDisplay
    }

    private class ShowBannerTask(private val adDisplay: AdDisplay, private val bannerAd: CachedBannerAd) : Runnable {

       override fun run() {
            val banner = Banners.getBanner(bannerAd.instanceId, bannerAd.bannerSize, null)
            // A null banner for this placement and size is sent as NOT_READY instead of a wrapped
            // view.
            if (banner != null) {
                val bannerWrapper = VungleBannerWrapper(banner)
                adDisplay.displayEventStream.sendEvent(DisplayResult(bannerWrapper))
            } else {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            }
        }
    }
}
