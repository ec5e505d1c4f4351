/*
 * Receives playback callbacks for preparation, position and buffering progress, buffering start
 * and end, completion, playing state, errors with code and message, video size and network speed.
 */
package mediaplayer

interface PlayerEventListener {
    fun onPrepared()
    fun onPositionChanged(position: Long)
    fun onBufferedPosition(position: Long)
    fun onBufferedPercentage(percentage: Int)
    fun onBufferingStart()
    fun onBufferingEnd()
    fun onCompletion()
    fun onPlayingChanged(isPlaying: Boolean)
    fun onError(code: Int, message: String)
    fun onVideoSizeChanged(width: Int, height: Int)
    fun onNetSpeed(speed: Long)
}
