/*
 * Starts StandIn, then builds and sets up the host activity. The main looper is advanced 140 times
 * by 500 ms, 70 s in all, with a real 50 ms sleep before each step so other threads can make
 * progress. Finally the activity is paused, stopped and destroyed.
 */
package tortafen.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.time.Duration

/**
 * Runs the example host under Robolectric against the stand-in servers for 70 s of its clock.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostRun {
    @Test
    fun run() {
        StandIn.start()
        val controller = Robolectric.buildActivity(ExampleHostActivity::class.java).setup()
        repeat(140) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        controller.pause().stop().destroy()
    }
}
