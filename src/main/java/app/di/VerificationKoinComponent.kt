/*
 * Provides one Koin scope for the verification screen, opened lazily on the first getScope call
 * and ended by closeScopeIfOpen.
 */
package app.di

import app.koin.KoinComponentHost
import app.koin.KoinContext
import com.bravirex.sdk_components.featue_common.ui.verification.VerificationActivity
import org.koin.core.qualifier.qualifier

internal class VerificationKoinComponent : KoinComponentHost {
    // Reuses the verification scope if it is already open, otherwise creates it
    private val koinScope by lazy {
        with(getKoin()) {
            // A fixed scope id lets separate instances find and share the same open scope.
            val scopeId = VerificationActivity::class.java.name
            val qualifier = qualifier<VerificationActivity>()
            getScopeOrNull(scopeId) ?: createScope(scopeId, qualifier)
        }
    }

    fun getScope() = koinScope

    fun closeScopeIfOpen() {
        if (KoinContext.hasCurrentContext()) {
            // Checking closed first skips a scope that something else has already closed.
            if (!koinScope.closed) koinScope.close()
        }
    }
}
