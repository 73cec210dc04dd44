package app.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

interface KoinComponentHost : KoinComponent {

    /**
     * Uses the current context's koin when one is set, otherwise GlobalContext.get().
     */
    override fun getKoin(): Koin {
        val context: KoinApplication? = KoinContext.getCurrentContext()
        return context?.koin ?: GlobalContext.get()
    }
}
