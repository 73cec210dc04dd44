package start

import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.VerificationStub
import testing.LaunchHelper

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private lateinit var stub: VerificationStub
    private var launch: LaunchHelper? = null

    @Before
    fun startStub() {
        stub = VerificationStub().start()
    }

    @After
    fun stop() {
        launch?.close()
        stub.stop()
    }

    @Test
    fun startScreen() {
        val l = LaunchHelper.launch(stub, "stub-client-documents", "flow-documents").also { launch = it }
        l.waitFor<StartVerificationFragment>()
    }
}
