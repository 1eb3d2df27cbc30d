/*
 * A no-argument function over one captured MutableState: calling it runs the matching
 * DiaryDetailScreen helper in AppRootKt with that state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda137`(@JvmField val `f$0`: MutableState<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        // Every call runs the helper again; the instance keeps no result between calls.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1310$lambda$1302$lambda$1301`(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda137` {
            return `AppRootKt$$ExternalSyntheticLambda137`(state)
        }
    }
}
