/*
 * A no-argument function over one captured MutableState; each call passes that state to a
 * DiaryDetailScreen helper in AppRootKt and returns its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda149`(@JvmField val `f$0`: MutableState<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1343$lambda$1339$lambda$1338`(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda149` {
            // Every create call yields a distinct instance.
            return `AppRootKt$$ExternalSyntheticLambda149`(state)
        }
    }
}
