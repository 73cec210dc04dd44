/*
 * Overrides getKoin so that every inject() or get() in an implementing class resolves against one
 * separate Koin instance.
 */
package app.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * A KoinComponent of the help-chat module: it reads the module's own Koin context
 * ([com.melvinia.beacon.internal.di.BeaconKoin]), never the host app's or the verification's.
 */
interface BeaconKoinComponent : KoinComponent {
    override fun getKoin(): Koin = com.melvinia.beacon.internal.di.BeaconKoin.koin
}
