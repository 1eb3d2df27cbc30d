/*
 * Binds one MutableState to a no-argument function that calls
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1249$lambda$1248` with it and returns that
 * result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda113`(state: MutableState<*>) : Function0<Any?> {
    /**
     * The same state object is shared with whoever created this function.
     */
    @JvmField
    val `f$0`: MutableState<*> = state

    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1249$lambda$1248`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda113` {
            return `AppRootKt$$ExternalSyntheticLambda113`(state)
        }
    }
}
