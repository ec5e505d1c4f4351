/*
 * Provides the shared test helpers, a recording listener and a looper driver, plus a manual
 * example that plays the URL in the media system property until completion or an error.
 */
package app.player

import android.os.Looper
import mediaplayer.PlayerEventListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** Prints and records each event with its values. */
fun printingListener(events: MutableList<String>) = Proxy.newProxyInstance(
    PlayerEventListener::class.java.classLoader, arrayOf(PlayerEventListener::class.java)
) { _, method, args ->
    events += (listOf(method.name) + args.orEmpty()).joinToString(" ").also(::println)
    // Every listener method returns Unit, so the proxy returns null.
    null
} as PlayerEventListener

/** Runs the main looper in 50 ms steps. */
fun drive(steps: Int = 600, done: () -> Boolean = { false }) {
    // Each step advances looper time by 50 ms, so the default 600 steps cover 30 s; done is
    // checked before each step.
    for (step in 1..steps) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Lets real time pass so work on other threads can progress between steps.
        Thread.sleep(5)
    }
}

/** Plays -Dmedia=URL (see README.md). */
@RunWith(RobolectricTestRunner::class)
class PlayerExample {
    @Test
    fun play() {
        val events = mutableListOf<String>()
        val player = ExoMediaPlayer.create(RuntimeEnvironment.getApplication())
        player.setPlayerEventListener(printingListener(events))
        player.setDataSource(System.getProperty("media"), 0, 1f)
        player.prepare()
        player.start()
        drive { events.any { it == "onCompletion" || it.startsWith("onError") } }
        player.release()
    }
}
