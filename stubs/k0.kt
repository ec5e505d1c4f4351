// Stand-in for the app's short-named media3 build: real media3 1.8.0 does the work.
package k0

import android.content.Context
import android.view.Surface
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import c0.y0_2
import l0.c_2

interface i_2 {
    class a_2 {
        private val builder = DefaultLoadControl.Builder()
        fun b(minMs: Int, maxMs: Int, playbackMs: Int, rebufferMs: Int) =
            apply { builder.setBufferDurationsMs(minMs, maxMs, playbackMs, rebufferMs) }
        fun a(): DefaultLoadControl = builder.build()
    }
}

class o_2(private val player: ExoPlayer) {
    class b_2(context: Context) {
        private val builder = ExoPlayer.Builder(context)
        fun l(loadControl: DefaultLoadControl) = apply { builder.setLoadControl(loadControl) }
        fun f() = o_2(builder.build())
    }

    val currentPosition get() = player.currentPosition
    val isPlaying get() = player.isPlaying

    fun i(listener: y0_2.d_2) = player.addListener(listener)
    fun b(listener: c_2) = player.addAnalyticsListener(listener)
    fun t(playWhenReady: Boolean) = player.setPlayWhenReady(playWhenReady)
    fun a(mediaSource: t0.t_2) = player.setMediaSource(mediaSource)
    fun prepare() = player.prepare()
    fun d() = player.play()
    fun pause() = player.pause()
    fun stop() = player.stop()
    fun release() = player.release()
    fun l() = player.clearMediaItems()
    fun r() = player.clearVideoSurface()
    fun g(surface: Surface?) = player.setVideoSurface(surface)
    fun getDuration() = player.duration
    fun seekTo(positionMs: Long) = player.seekTo(positionMs)
    fun C(repeatMode: Int) = player.setRepeatMode(repeatMode)
    fun f(speed: Float) = player.setPlaybackSpeed(speed)
    fun m() = player.bufferedPosition
    fun v() = player.bufferedPercentage
}
