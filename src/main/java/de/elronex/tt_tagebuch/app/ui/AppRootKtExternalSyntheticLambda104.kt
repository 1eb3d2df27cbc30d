/*
 * Binds one MutableState to a no-argument function that forwards it to
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1237$lambda$1236` on every call and returns
 * that function's result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda104`(state: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1237$lambda$1236`(this.`f$0`)
    }

    companion object {
        /**
         * A static factory that only calls the constructor.
         */
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda104` {
            return `AppRootKt$$ExternalSyntheticLambda104`(state)
        }
    }
}
