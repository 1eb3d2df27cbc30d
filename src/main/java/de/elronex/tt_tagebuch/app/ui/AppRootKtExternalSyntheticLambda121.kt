/*
 * Binds one MutableState to a one-argument function that casts its argument to String and forwards
 * it with the state to `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1267$lambda$1266`.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda121`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * Null or a non-String argument throws before the call.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1267$lambda$1266`(this.`f$0`, o as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda121` {
            return `AppRootKt$$ExternalSyntheticLambda121`(state)
        }
    }
}
