/*
 * Checks how VerificationStepBuilder.buildSteps merges web container configs into the built-in
 * steps. A config adds a WebVerificationStep only when an input with its id exists, and the step
 * is placed before or after the given steps according to its order. The step's relative URIs are
 * made absolute.
 */
package app.verification

import app.upload.status.ProcessingStatus
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.verification.ConsentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep
import com.bravirex.sdk_components.common.models.clean.web_config.WebContainerConfig
import com.bravirex.sdk_components.common.models.clean.web_config.WebContainerConfig.Order
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.PlatformProvider
import prefetch.PrefetchDataHolder

@RunWith(RobolectricTestRunner::class)
class VerificationStepBuilderTest {

    @Test
    fun webStepsWithAnInputGoBeforeOrAfterTheBuiltInSteps() {
        val consent = ConsentVerificationStep()
        fun config(id: String, order: Order) = WebContainerConfig(id, "/$id.svg", "/$id", "/translations/$id", order)
        // web-d has no input and yields no step. web-a appears in two configs but yields a single
        // step, placed before the built-in ones.
        val steps = VerificationStepBuilder(PlatformProvider(PrefetchDataHolder())).buildSteps(
            listOf(consent),
            listOf("web-a", "web-b", "web-c").map { Input(it, ProcessingStatus.IN_PROGRESS) },
            listOf(config("web-a", Order.BEFORE), config("web-b", Order.AFTER), config("web-c", Order.BEFORE),
                config("web-d", Order.BEFORE), config("web-a", Order.AFTER)),
        )

        // BEFORE steps come out in reverse config order, web-c ahead of web-a. The built-in
        // consent step is kept as the very same instance.
        assertEquals(listOf("web-c", "web-a", null, "web-b"), steps.map { (it as? WebVerificationStep)?.type })
        assertSame(consent, steps[2])
        val webA = steps[1] as WebVerificationStep
        assertEquals("https://api.identity.example/web-a.svg", webA.iconURI)
        assertEquals("https://api.identity.example/translations/web-a", webA.translationURI)
    }
}
