/*
 * A no-argument function closing over one MutableState; each call hands that state to a
 * DiaryDetailScreen helper in AppRootKt and returns its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda143`(@JvmField val `f$0`: MutableState<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1328$lambda$1322$lambda$1321`(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda143` {
            // The instance stores only the reference it was given.
            return `AppRootKt$$ExternalSyntheticLambda143`(state)
        }
    }
}
