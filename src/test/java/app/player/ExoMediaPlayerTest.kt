/*
 * Plays media from a local HTTP server through ExoMediaPlayer under Robolectric, driving the main
 * looper until an expected event appears. printingListener records each event as a string, and the
 * tests check those strings, the parsed positions and the headers of each request.
 */
package app.player

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ExoMediaPlayerTest {
    private val headers = mutableListOf<String>()
    /**
     * Binds a free loopback port and serves test resources by request path; each request records
     * headers A and B and the client port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") {
            headers += it.requestHeaders.run { "${getFirst("A")} ${getFirst("B")} ${it.remoteAddress.port}" }
            val body = ExoMediaPlayerTest::class.java.getResource(it.requestURI.path)?.readBytes()
            // A missing resource gets status 404 with a one-byte body, so the declared length of 1
            // matches what is written.
            it.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: 1)
            it.responseBody.use { out -> out.write(body ?: ByteArray(1)) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/"
    private val events = mutableListOf<String>()
    private val player = ExoMediaPlayer.create(RuntimeEnvironment.getApplication())
        .apply { setPlayerEventListener(printingListener(events)) }

    @After
    fun stop() = server.stop(0)

    /**
     * Takes the number after the first space, e.g. "onPositionChanged 1500" gives 1500.
     */
    private fun positions() = events.filter { it.startsWith("onPositionChanged") }.map { it.substringAfter(' ').toLong() }

    private fun await(event: String) {
        drive { events.any { it.startsWith(event) } }
        assertTrue(event, events.any { it.startsWith(event) })
    }

    private fun play(file: String, start: Long = 0, speed: Float = 1f) {
        player.setDataSource(url + file, start, speed)
        player.prepare()
        player.start()
    }

    @Test
    fun playsFromStartPositionAtSpeed() {
        play("tone.ts", 1000, 1.5f)
        await("onCompletion")
        assertEquals(1, events.count { it == "onPrepared" })
        // Drops events before onPrepared so positions()[0] is the first position reported after
        // preparation.
        events.subList(0, events.indexOf("onPrepared")).clear()
        assertTrue(positions()[0] >= 1000)
    }

    @Test
    fun hlsRequestsCarryHeadersAndMissingSegmentIsEmpty() {
        player.setDataSourceWithHeaders(url + "list.m3u8", 0, mapOf("A" to "1", "B" to "2"), 1f)
        player.prepare()
        player.start()
        await("onCompletion")
        // substring(4) strips the "1 2 " prefix and leaves the port, e.g. "1 2 51234" gives
        // "51234"; all three requests must carry both headers and come from that one port.
        assertEquals(List(3) { "1 2 " + headers[0].substring(4) }, headers)
        assertTrue(events.none { it.startsWith("onError") })
    }

    @Test
    fun badHttpStatusReachesListener() {
        play("none.ts")
        // The trailing space keeps the prefix from matching longer codes that begin with 2004.
        await("onError 2004 ")
    }

    @Test
    fun pauseStartSeekAndLoop() {
        play("tone.ts")
        await("onPlayingChanged true")
        player.pause()
        await("onPlayingChanged false")
        player.seekTo(1500)
        await("onPositionChanged 1500")
        player.setLoop(true)
        events.clear()
        player.start()
        await("onPlayingChanged true")
        drive(60)
        // With looping on, playback wraps instead of completing, so the last position falls below
        // the 1500 seeked to.
        assertTrue("onCompletion" !in events && positions().last() < 1500)
    }

    @Test
    fun secondListenerKeepsOnePollAndReleaseEndsCallbacks() {
        player.setPlayerEventListener(printingListener(events))
        drive(60)
        // 60 steps of 50 ms must give exactly 11 position events even though the listener was set
        // twice.
        assertEquals(11, positions().size)
        play("tone.ts")
        await("onPlayingChanged true")
        player.release()
        events.clear()
        drive(20)
        assertEquals(listOf<String>(), events)
    }
}
