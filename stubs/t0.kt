// Stand-in for the app's short-named media3 build: real media3 1.8.0 does the work.
package t0

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

typealias t_2 = MediaSource

interface h0_2 {
    class b_2(dataSourceFactory: h0.f_2.a_2) {
        private val factory = ProgressiveMediaSource.Factory(dataSourceFactory)
        fun b(mediaItem: MediaItem): t_2 = factory.createMediaSource(mediaItem)
    }
}
