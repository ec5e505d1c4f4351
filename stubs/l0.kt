// Stand-in for the app's short-named media3 build: real media3 1.8.0 does the work.
package l0

import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime

interface c_2 : AnalyticsListener {
    fun u(eventTime: a_2, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {}

    override fun onBandwidthEstimate(eventTime: EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) =
        u(a_2(eventTime), totalLoadTimeMs, totalBytesLoaded, bitrateEstimate)

    class a_2(val eventTime: EventTime)
}
