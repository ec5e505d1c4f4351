package app.player

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.Surface

import androidx.media3.exoplayer.hls.HlsMediaSource

import c0.c0_2
import c0.d2_2
import c0.v0_2
import c0.y0_2

import f0.f0_2

import k0.o_2

import l0.c_2

import mediaplayer.IMediaPlayer
import mediaplayer.PlayerEventListener

import t0.h0_2
import t0.t_2

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class ExoMediaPlayer(context: Context) : y0_2.d_2, IMediaPlayer, Runnable {

    @SuppressLint("UnsafeOptInUsageError")
    private val player = o_2.b_2(context)
        .l(k0.i_2.a_2().b(600 * 1000, 600 * 1000, 1000, 1000).a())
        .f()

    private var listener: PlayerEventListener? = null
    private var handler: Handler? = null
    private var startPosition = 0L
    private var readyNotified = false
    private var buffering = false
    private var speed = 1f

    init {
        player.i(this)
        player.b(object : c_2 {
            @SuppressLint("UnsafeOptInUsageError")
            override fun u(eventTime: c_2.a_2, load: Int, bytesLoaded: Long, mediaTransferDelayMs: Long) {
                // The reported value is the last callback argument divided by 8; for example, 8000
                // gives 1000.
                listener?.onNetSpeed((mediaTransferDelayMs / 8))
                super.u(eventTime, load, bytesLoaded, mediaTransferDelayMs)
            }
        })
    }

    override fun prepare() {
        player.t(false)
        player.prepare()
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun createMediaSource2(uri: Uri?, mediaDataSourceFactory: h0.f_2.a_2): t_2 {
        val videoType = f0_2.n0(uri)
        // HLS streams get an HlsMediaSource, everything else a progressive one
        val mediaSource: t_2 = if (videoType == 2) {
            HlsMediaSource.Factory(mediaDataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(c0_2.d(uri))
        } else {
            h0_2.b_2(mediaDataSourceFactory)
                .b(c0_2.d(uri))
        }
        return mediaSource
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun setDataSource(path: String, startPosition: Long, speed: Float) {

        this.startPosition = startPosition

        stopAndReset()

        this.speed = speed
        val mediaDataSourceFactory = h0.o_2.b_2()
        val uri = Uri.parse(path)
        val mediaSource = createMediaSource2(uri, mediaDataSourceFactory)
        // This is cleared so that the first ready state of the new source seeks to startPosition
        // and reports onPrepared() once; later ready states after seeks or rebuffering do not.
        readyNotified = false
        player.a(mediaSource)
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

        // The headers are copied so the interceptor keeps this snapshot even if the caller's map
        // changes later.
        val customHeaders = LinkedHashMap(headers)
        this.speed = speed

        val mediaDataSourceFactory =
            i0.a_2.b_2(
                OkHttpClient.Builder()
                    .followRedirects(true)
                    .followRedirects(true)
                    .apply {
                        // Each request through this client gets every custom header added before
                        // it proceeds.
                        addInterceptor { chain -> addHeadersAndProceed(customHeaders, chain) }
                    }
                    .build()
            )
        val uri = Uri.parse(url)
        val mediaSource = createMediaSource2(uri, mediaDataSourceFactory)
        readyNotified = false
        player.a(mediaSource)
    }

    private fun stopAndReset() {
        player.stop()
        player.l()
    }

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
            val body =
                "".toResponseBody("video/mp2t".toMediaType())
            Response.Builder()
                .code(200)
                .protocol(Protocol.HTTP_1_1)
                .request(response.request)
                .body(body)
                .message("OK")
                .build()
        }
    }

    override fun start() {
        buffering = false
        player.d()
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
        // The listener and handler are dropped first, so no callbacks or polling reach the caller
        // while the player tears down.
        handler = null
        listener = null
        player.r()
        player.g(null)
        player.stop()
        player.release()
    }

    override fun getDuration(): Long {
        return player.getDuration()
    }

    override fun seekTo(time: Long) {
        // This is set so n0 does not report playing changes until the seek settles into a ready
        // state.
        buffering = true
        player.seekTo(time)
    }

    override fun setSurface(surface: Surface) {
        player.g(surface)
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
        player.C(if (isLooping) 1 else 0)
    }

    override fun setSpeed(speed: Float) {
        this.speed = speed
        player.f(speed)
    }

    override fun getSpeed(): Float {
        return speed
    }

    override fun run() {
        listener?.onPositionChanged(player.currentPosition)
        listener?.onBufferedPosition(player.m())
        listener?.onBufferedPercentage(player.v())

        // This polls progress every 300 ms on the handler's thread until release() sets the
        // handler to null, which stops the repost.
        handler?.postDelayed(this, 300)
    }

    override fun I(i: Int) {
        // 2: buffering, 3: ready, 4: ended
        when (i) {
            2 -> {
                buffering = true
                listener?.onBufferingStart()
                listener?.onBufferedPosition(player.m())
                listener?.onBufferedPercentage(player.v())
            }
            3 -> notifyReady()
            4 -> listener?.onCompletion()
        }
        // The ready, ended and idle states all end buffering, so onBufferingEnd() is also sent
        // when no buffering start came before it.
        if (i != 2) {
            buffering = false
            listener?.onBufferingEnd()
        }
    }

    override fun n0(isPlaying: Boolean) {
        // Play/pause changes during a seek or a rebuffer are not reported, so the listener does
        // not see a pause flicker while the stream stalls.
        if (buffering) return
        listener?.onPlayingChanged(player.isPlaying)
    }

    override fun S(error: v0_2) {
        listener?.apply {
            onError(error.e(), error.message.toString())
        }
    }

    override fun k(videoSize: d2_2) {
        listener?.onVideoSizeChanged(videoSize.a, videoSize.b)
    }

    private fun notifyReady() {
        if (!readyNotified) {
            // A start position of 0 skips the seek. The position is cleared after use so that a
            // later ready state cannot jump back to it.
            if (startPosition != 0L) {
                player.seekTo(startPosition)
                startPosition = 0
            }
            setSpeed(speed)
            listener?.onPrepared()
        }
        buffering = false
        readyNotified = true
    }

    companion object {
        fun create(context: Context): IMediaPlayer = ExoMediaPlayer(context)
    }
}
