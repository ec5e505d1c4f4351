// Stand-in for the app's short-named media3 build: real media3 1.8.0 does the work.
package c0

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

object c0_2 {
    fun d(uri: Uri?): MediaItem = MediaItem.fromUri(uri!!)
}

class d2_2(val a: Int, val b: Int)

class v0_2(private val exception: PlaybackException) {
    val message get() = exception.message
    fun e() = exception.errorCode
}

interface y0_2 {
    interface d_2 : Player.Listener {
        fun I(playbackState: Int) {}
        fun n0(isPlaying: Boolean) {}
        fun S(error: v0_2) {}
        fun k(videoSize: d2_2) {}

        override fun onPlaybackStateChanged(playbackState: Int) = I(playbackState)
        override fun onIsPlayingChanged(isPlaying: Boolean) = n0(isPlaying)
        override fun onPlayerError(error: PlaybackException) = S(v0_2(error))
        override fun onVideoSizeChanged(videoSize: VideoSize) = k(d2_2(videoSize.width, videoSize.height))
    }
}
