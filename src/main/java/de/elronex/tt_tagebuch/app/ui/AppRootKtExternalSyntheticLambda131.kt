/*
 * Keeps two MutableState references and, on each call with one value, hands both plus that value
 * to a DiaryDetailScreen helper in AppRootKt, returning the helper's result unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

// Forwards to the matching lambda body in AppRootKt.
class `AppRootKt$$ExternalSyntheticLambda131`(
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        // A null or non-String value makes the cast throw before the helper runs; f$0 and f$1 go
        // in that order.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1290$lambda$1289`(`f$0`, `f$1`, value as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda131` {
            return `AppRootKt$$ExternalSyntheticLambda131`(state, state1)
        }
    }
}
