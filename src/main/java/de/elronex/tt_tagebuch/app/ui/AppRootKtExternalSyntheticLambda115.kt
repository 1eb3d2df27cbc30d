/*
 * Binds one MutableState to a one-argument function that casts its argument to Boolean and
 * forwards it, after the state, to
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1253$lambda$1252`.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda115`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * The cast unboxes to Boolean, so null throws.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1253$lambda$1252`(this.`f$0`, o as Boolean)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda115` {
            return `AppRootKt$$ExternalSyntheticLambda115`(state)
        }
    }
}
