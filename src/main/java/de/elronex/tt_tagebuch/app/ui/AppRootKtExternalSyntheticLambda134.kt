/*
 * One captured MutableState plus the call's argument, cast to String, go to a nested
 * DiaryDetailScreen helper in AppRootKt, and its result comes back unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda134`(@JvmField val `f$0`: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // Kotlin evaluates the arguments left to right, so the state is read before the cast can
        // throw.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1295$lambda$1294$lambda$1293`(`f$0`, value as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda134` {
            return `AppRootKt$$ExternalSyntheticLambda134`(state)
        }
    }
}
