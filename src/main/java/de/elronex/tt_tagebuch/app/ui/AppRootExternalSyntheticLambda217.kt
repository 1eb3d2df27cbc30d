/*
 * Wraps one MutableState as a no-argument function that calls a DiaryDetailScreen helper with that
 * state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda217` : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*>

    constructor(mutableState: MutableState<*>) {
        this.`f$0` = mutableState
    }

    /**
     * The helper gets the state object itself, not a snapshot of its value.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1559$lambda$1553$lambda$1552`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda217` {
            return `AppRootKt$$ExternalSyntheticLambda217`(mutableState)
        }
    }
}
