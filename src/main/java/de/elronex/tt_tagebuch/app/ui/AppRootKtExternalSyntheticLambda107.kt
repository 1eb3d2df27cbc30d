/*
 * Binds one MutableState to a one-argument function that casts its argument to String and hands
 * both to `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1241$lambda$1240`, returning its
 * result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda107`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * Null or a non-String argument makes this cast throw.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1241$lambda$1240`(this.`f$0`, o as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda107` {
            return `AppRootKt$$ExternalSyntheticLambda107`(state)
        }
    }
}
