/*
 * Binds one MutableState to a no-argument function that calls
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1233$lambda$1232` with that state and returns
 * its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda102`(state: MutableState<*>) : Function0<Any?> {
    /**
     * Holds the state object itself, not its value, so each call sees the current value.
     */
    @JvmField
    val `f$0`: MutableState<*> = state

    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1233$lambda$1232`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda102` {
            return `AppRootKt$$ExternalSyntheticLambda102`(state)
        }
    }
}
