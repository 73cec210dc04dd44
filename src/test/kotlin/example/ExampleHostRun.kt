/*
 * Runs one verification up to its start screen and prints what it shows. It starts a
 * VerificationStub and launches the client and flow taken from system properties, or their
 * defaults when unset. It then waits until the screen has more than two texts and prints the
 * screen's class and texts. The launch and the stub are closed in finally, so both stop even when
 * a wait fails.
 */
package example

import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.VerificationStub
import testing.LaunchHelper

/**
 * The README's start command: runs [ExampleHostActivity] under Robolectric against the stand-in and
 * prints the screen the verification reaches. Settings: example.client, example.flow.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostRun {
    @Test
    fun run() {
        val stub = VerificationStub().start()
        val client = System.getProperty("example.client") ?: "stub-client-contact"
        val flow = System.getProperty("example.flow") ?: "flow-contact"
        println("Stand-in: ${stub.httpUrl}; host starts client $client, flow $flow")
        val launch = LaunchHelper.launch(stub, client, flow)
        try {
            val screen = launch.waitFor<StartVerificationFragment>()
            // The screen appears before its steps do, so the test waits for more than two texts
            // before printing.
            launch.waitUntil(what = "the flow's steps") { launch.screenTexts().size > 2 }
            println("Screen: ${screen.javaClass.simpleName}")
            launch.screenTexts().forEach { println("  $it") }
        } finally {
            launch.close()
            stub.stop()
        }
    }
}
