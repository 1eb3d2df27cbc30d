/*
 * Binds one MutableState to a no-argument function that calls
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1239$lambda$1238` with that state and returns
 * whatever it returns.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda106`(state: MutableState<*>) : Function0<Any?> {
    /**
     * Keeps the state reference, so the target reads the value current at call time.
     */
    @JvmField
    val `f$0`: MutableState<*> = state

    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1239$lambda$1238`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda106` {
            return `AppRootKt$$ExternalSyntheticLambda106`(state)
        }
    }
}
