/*
 * Binds one MutableState to a one-argument function that casts its argument to String and returns
 * the result of `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1257$lambda$1256` for that state
 * and string.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda117`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * A null or non-String argument throws here.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1257$lambda$1256`(this.`f$0`, o as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda117` {
            return `AppRootKt$$ExternalSyntheticLambda117`(state)
        }
    }
}
