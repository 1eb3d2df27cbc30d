/*
 * Binds one MutableState to a no-argument function that calls
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1280$lambda$1279$lambda$1278` with that state
 * and returns its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda127`(state: MutableState<*>) : Function0<Any?> {
    /**
     * The same state object is shared with the creator of this function.
     */
    @JvmField
    val `f$0`: MutableState<*> = state

    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1280$lambda$1279$lambda$1278`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda127` {
            return `AppRootKt$$ExternalSyntheticLambda127`(state)
        }
    }
}
