/*
 * Binds one MutableState to a one-argument function: the argument is cast to String and forwarded,
 * after the state, to `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1247$lambda$1246`, whose
 * result is returned.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda112`(state: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * The cast rejects null and non-String values with an exception.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1247$lambda$1246`(this.`f$0`, o as String)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda112` {
            return `AppRootKt$$ExternalSyntheticLambda112`(state)
        }
    }
}
