/*
 * Declares the playback contract: set a source by path, or by URL with headers, each with a start
 * position and speed, then prepare, start and control it while events reach a listener.
 */
package mediaplayer

import android.view.Surface

interface IMediaPlayer {
    fun setDataSource(path: String, startPosition: Long, speed: Float)
    fun setDataSourceWithHeaders(url: String, startPosition: Long, headers: Map<String, String>, speed: Float)
    fun prepare()
    fun start()
    fun pause()
    fun stop()
    fun release()
    fun getDuration(): Long
    fun seekTo(time: Long)
    fun setSurface(surface: Surface)
    fun setPlayerEventListener(listener: PlayerEventListener)
    fun setLoop(isLooping: Boolean)
    fun setSpeed(speed: Float)
    fun getSpeed(): Float
}
