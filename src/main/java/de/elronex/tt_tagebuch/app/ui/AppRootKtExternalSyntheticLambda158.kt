/*
 * One captured MutableState and the call's argument, cast to String, go to a nested
 * DiaryDetailScreen helper in AppRootKt, whose result is returned unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda158`(@JvmField val `f$0`: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // A null or non-String argument makes the cast throw.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1358$lambda$1357$lambda$1356`(`f$0`, value as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda158` {
            return `AppRootKt$$ExternalSyntheticLambda158`(state)
        }
    }
}
