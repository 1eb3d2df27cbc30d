/*
 * Wraps one MutableState in a no-argument function; each call passes that state to a
 * DiaryDetailScreen helper in AppRootKt and returns whatever the helper returns.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda135`(@JvmField val `f$0`: MutableState<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1310$lambda$1299$lambda$1298`(`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda135` {
            // Each create call builds a fresh instance; nothing is cached.
            return `AppRootKt$$ExternalSyntheticLambda135`(state)
        }
    }
}
