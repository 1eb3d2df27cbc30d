/*
 * Binds one MutableState to a no-argument function that calls
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1265$lambda$1264$lambda$1263` with that state
 * and returns its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda120`(state: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * Each call reuses the same state object that was given at construction.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1265$lambda$1264$lambda$1263`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda120` {
            return `AppRootKt$$ExternalSyntheticLambda120`(state)
        }
    }
}
