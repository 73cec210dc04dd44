package prefetch2

import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import app.verification3.VerificationError

/**
 * Only Ready and Failed carry data. The other states are singleton objects.
 */
sealed class PrefetchState {
    object Unset : PrefetchState()
    class Ready(
        val prefetchedData: PrefetchedData,
        val voiceDataText: String?
    ) : PrefetchState()
    object Skipped : PrefetchState()
    object Pending : PrefetchState()
    class Failed(val error: VerificationError) : PrefetchState()
}
