package network.ogury.adapter

import com.fyber.fairbid.internal.Utils

// Fetches the advertising data in the background and stores it on the adapter.
class AdvertisingDataTask(private val adapter: OguryAdapter) : Runnable {
    override fun run() {
        // A null context reference clears any previously stored advertising data.
        adapter.advertisingData =
            adapter.contextReference?.let {
                Utils.getAdvertisingData(
                    it.app
                )
            }
    }
}
