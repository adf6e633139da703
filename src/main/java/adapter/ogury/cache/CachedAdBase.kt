/*
 * Base for Ogury cached ads that holds the ad unit id, the AdDisplay driven by the listeners, and
 * a close-tracking flag that defaults to false.
 */
package adapter.ogury.cache

import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.abstr.CachedAd

abstract class CachedAdBase(
    val adUnitId: String,
    contextReference: ContextReference,
    val adDisplay: AdDisplay,
    val closeTracked: Boolean = false) : CachedAd
