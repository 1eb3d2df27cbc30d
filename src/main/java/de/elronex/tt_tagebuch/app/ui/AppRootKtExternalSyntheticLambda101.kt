/*
 * Binds one MutableState to a one-argument function that casts its argument to Int and passes it,
 * after the state, to `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1231$lambda$1230`,
 * returning its result unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda101`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * The cast unboxes to Int, so null or any other type throws here.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1231$lambda$1230`(this.`f$0`, o as Int)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda101` {
            return `AppRootKt$$ExternalSyntheticLambda101`(state)
        }
    }
}
