/*
 * Wraps one MutableState as a one-argument function; the argument is cast to String and passed
 * after the state to a DiaryDetailScreen helper in AppRootKt.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda146`(@JvmField val `f$0`: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // A null or non-String argument throws at the cast.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1330$lambda$1329`(`f$0`, value as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda146` {
            return `AppRootKt$$ExternalSyntheticLambda146`(state)
        }
    }
}
