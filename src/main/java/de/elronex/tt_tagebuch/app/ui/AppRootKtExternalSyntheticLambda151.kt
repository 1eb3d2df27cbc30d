/*
 * Wraps one MutableState in a no-argument function; calling it runs a DiaryDetailScreen helper in
 * AppRootKt with that state and returns the helper's result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda151`(@JvmField val `f$0`: MutableState<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1343$lambda$1342$lambda$1341`(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda151` {
            // The instance holds only the given reference.
            return `AppRootKt$$ExternalSyntheticLambda151`(state)
        }
    }
}
