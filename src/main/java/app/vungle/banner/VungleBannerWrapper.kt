/*
 * Adapts a Vungle banner view to the mediation BannerWrapper interface, reporting wrap-content
 * size, refresh support and no size-change events.
 */
package app.vungle.banner

import android.view.View
import android.widget.FrameLayout
import com.fyber.fairbid.common.banner.BannerWrapper
import com.vungle.warren.VungleBanner

internal class VungleBannerWrapper(private var banner: VungleBanner) : BannerWrapper {

    /**
     * Destroys the Vungle ad regardless of force and always reports success.
     */
    override fun destroyBanner(force: Boolean): Boolean {
        banner.destroyAd()
        return true
    }

    override fun canRefresh() = true

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
        // Do nothing
    }

    override fun getRealBannerView(): View = banner

    /**
     * WRAP_CONTENT is a layout constant, not a pixel size, so the banner's own layout decides its
     * dimensions.
     */
    override fun getAdWidth(): Int = FrameLayout.LayoutParams.WRAP_CONTENT

    override fun getAdHeight(): Int = FrameLayout.LayoutParams.WRAP_CONTENT

    override fun isUsingFullWidth(): Boolean = false
}
