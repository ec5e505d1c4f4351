/*
 * Wraps an ExoPlayer behind the IMediaPlayer interface and turns its callbacks into
 * PlayerEventListener events. A caller sets a data source (plain HTTP, or OkHttp with extra
 * headers) and calls prepare. On the first ready state the player seeks to the stored start
 * position, applies the stored speed and reports onPrepared once per source. While a listener is
 * set, the object posts itself to a Handler every 300 ms to report position and buffer progress.
 * The buffering flag is raised by seeks and buffering states and cleared by start, pause, stop and
 * readiness; while it is set, playing-state changes are not reported.
 */
package app.player

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.Surface

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

import mediaplayer.IMediaPlayer
import mediaplayer.PlayerEventListener

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class ExoMediaPlayer(context: Context) : Player.Listener, IMediaPlayer, Runnable {

    @SuppressLint("UnsafeOptInUsageError")
    private val player = ExoPlayer.Builder(context)
        .setLoadControl(DefaultLoadControl.Builder().setBufferDurationsMs(600 * 1000, 600 * 1000, 1000, 1000).build())
        .build()

    private var listener: PlayerEventListener? = null
    private var handler: Handler? = null
    private var startPosition = 0L
    private var readyNotified = false
    private var buffering = false
    private var speed = 1f

    init {
        player.addListener(this)
        player.addAnalyticsListener(object : AnalyticsListener {
            @SuppressLint("UnsafeOptInUsageError")
            override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
                // The estimate is in bits per second, so dividing by 8 reports bytes per second:
                // 8,000,000 becomes 1,000,000.
                listener?.onNetSpeed(bitrateEstimate / 8)
                super.onBandwidthEstimate(eventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate)
            }
        })
    }

    override fun prepare() {
        // Preparing never starts playback by itself; start must be called afterwards.
        player.setPlayWhenReady(false)
        player.prepare()
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun createMediaSource(uri: Uri, mediaDataSourceFactory: DataSource.Factory): MediaSource {
        // The type is inferred from the URI, so a path ending in .m3u8 takes the HLS branch.
        // Chunkless preparation lets HLS prepare from playlist data without first loading segments
        // when the playlist allows it.
        val videoType = Util.inferContentType(uri)
        // HLS streams get an HlsMediaSource, everything else a progressive one
        return if (videoType == C.CONTENT_TYPE_HLS) {
            HlsMediaSource.Factory(mediaDataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(MediaItem.fromUri(uri))
        } else {
            ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun setDataSource(path: String, startPosition: Long, speed: Float) {

        // The start position is only stored here; notifyReady applies it once the new source first
        // reaches the ready state.
        this.startPosition = startPosition

        stopAndReset()

        this.speed = speed
        val mediaDataSourceFactory = DefaultHttpDataSource.Factory()
        val uri = Uri.parse(path)
        val mediaSource = createMediaSource(uri, mediaDataSourceFactory)
        // Clearing this flag makes the next ready state seek, apply the speed and report
        // onPrepared again for the new source.
        readyNotified = false
        player.setMediaSource(mediaSource)
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun setDataSourceWithHeaders(
        url: String,
        startPosition: Long,
        headers: Map<String, String>,
        speed: Float
    ) {

        this.startPosition = startPosition

        stopAndReset()

        // The interceptor captures this copy, so later changes to the caller's map do not alter
        // requests.
        val customHeaders = LinkedHashMap(headers)
        this.speed = speed

        val mediaDataSourceFactory =
            OkHttpDataSource.Factory(
                OkHttpClient.Builder()
                    .followRedirects(true)
                    .apply {
                        addInterceptor { chain -> addHeadersAndProceed(customHeaders, chain) }
                    }
                    .build()
            )
        val uri = Uri.parse(url)
        val mediaSource = createMediaSource(uri, mediaDataSourceFactory)
        readyNotified = false
        player.setMediaSource(mediaSource)
    }

    private fun stopAndReset() {
        player.stop()
        player.clearMediaItems()
    }

    /**
     * addHeader appends, so a header name the request already carries is sent twice rather than
     * replaced.
     */
    private fun addHeadersAndProceed(customHeaders: Map<String, String>, chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequestBuilder = request.newBuilder()
        customHeaders.forEach { (key, value) ->
            newRequestBuilder.addHeader(key, value)
        }
        val newRequest = newRequestBuilder.build()
        val response = chain.proceed(newRequest)
        // An unsuccessful response is replaced by an empty 200 video/mp2t response
        return if (response.isSuccessful) {
            response
        } else {
            response.close()
            // A failed request becomes a successful empty response, so the data source gets no
            // data instead of an HTTP error code.
            val body = "".toResponseBody("video/mp2t".toMediaType())
            Response.Builder()
                .code(200)
                .protocol(Protocol.HTTP_1_1)
                .request(response.request)
                .body(body)
                .message("OK")
                .build()
        }
    }

    /**
     * Clearing the flag lets the play state change that follows be reported.
     */
    override fun start() {
        buffering = false
        player.play()
    }

    override fun pause() {
        buffering = false
        player.pause()
    }

    override fun stop() {
        buffering = false
        player.stop()
    }

    override fun release() {
        // Nulling the handler and listener first means a poll that is already queued reports
        // nothing and does not post itself again.
        handler = null
        listener = null
        player.clearVideoSurface()
        player.setVideoSurface(null)
        player.stop()
        player.release()
    }

    override fun getDuration(): Long {
        return player.getDuration()
    }

    override fun seekTo(time: Long) {
        // This is set so onIsPlayingChanged does not report playing changes until the seek settles
        // into a ready state.
        buffering = true
        player.seekTo(time)
    }

    override fun setSurface(surface: Surface) {
        player.setVideoSurface(surface)
    }

    override fun setPlayerEventListener(listener: PlayerEventListener) {
        this.listener = listener
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has a Looper. The old handler's pending poll is cancelled first,
        // so calling it again keeps a single polling loop.
        handler?.removeCallbacks(this)
        handler = Handler()
        handler?.post(this)
    }

    override fun setLoop(isLooping: Boolean) {
        player.setRepeatMode(if (isLooping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF)
    }

    override fun setSpeed(speed: Float) {
        this.speed = speed
        player.setPlaybackSpeed(speed)
    }

    override fun getSpeed(): Float {
        return speed
    }

    /**
     * This is the polling loop; it reschedules itself for as long as a handler is set.
     */
    override fun run() {
        listener?.onPositionChanged(player.currentPosition)
        listener?.onBufferedPosition(player.bufferedPosition)
        listener?.onBufferedPercentage(player.bufferedPercentage)

        handler?.postDelayed(this, 300)
    }

    /**
     * Example: BUFFERING sets the flag and reports start plus buffer progress. IDLE, READY or
     * ENDED clear the flag and report onBufferingEnd, even when no buffering start came before.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                buffering = true
                listener?.onBufferingStart()
                listener?.onBufferedPosition(player.bufferedPosition)
                listener?.onBufferedPercentage(player.bufferedPercentage)
            }
            Player.STATE_READY -> notifyReady()
            Player.STATE_ENDED -> listener?.onCompletion()
        }
        if (playbackState != Player.STATE_BUFFERING) {
            buffering = false
            listener?.onBufferingEnd()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Changes are dropped while the buffering flag is set, which is the case after a seek
        // until the next ready state.
        if (buffering) return
        listener?.onPlayingChanged(player.isPlaying)
    }

    override fun onPlayerError(error: PlaybackException) {
        listener?.apply {
            // A null message is passed on as the text "null".
            onError(error.errorCode, error.message.toString())
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        listener?.onVideoSizeChanged(videoSize.width, videoSize.height)
    }

    /**
     * Example: with startPosition 30000, the first ready state seeks to 30 s and zeroes the value.
     * The buffering and ready state caused by that seek then seek nothing, and readyNotified stops
     * a second onPrepared.
     */
    private fun notifyReady() {
        if (!readyNotified) {
            if (startPosition != 0L) {
                player.seekTo(startPosition)
                startPosition = 0
            }
            // Reapplies the speed saved by setDataSource, since those methods only store it.
            setSpeed(speed)
            listener?.onPrepared()
        }
        buffering = false
        readyNotified = true
    }

    companion object {
        /**
         * Returns the interface type, so callers depend only on IMediaPlayer.
         */
        fun create(context: Context): IMediaPlayer = ExoMediaPlayer(context)
    }
}
