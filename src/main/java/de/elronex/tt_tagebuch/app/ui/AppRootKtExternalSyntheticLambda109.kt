/*
 * Binds one MutableState to a one-argument function that casts its argument to String and passes
 * it with the state to `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1245$lambda$1244`,
 * returning its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda109`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * Null or any non-String argument throws here.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1245$lambda$1244`(this.`f$0`, o as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda109` {
            return `AppRootKt$$ExternalSyntheticLambda109`(state)
        }
    }
}
