/*
 * Binds one MutableState to a one-argument function that casts its argument to Boolean and hands
 * both to `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1265$lambda$1262$lambda$1261`,
 * returning its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda119`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * The unboxing cast throws on null or on any non-Boolean value.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1265$lambda$1262$lambda$1261`(this.`f$0`, o as Boolean)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda119` {
            return `AppRootKt$$ExternalSyntheticLambda119`(state)
        }
    }
}
