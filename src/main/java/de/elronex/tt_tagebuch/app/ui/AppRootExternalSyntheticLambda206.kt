/*
 * Wraps one MutableState as a no-argument function whose invoke calls a DiaryDetailScreen helper
 * with that state and returns the helper's result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda206` : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*>

    constructor(mutableState: MutableState<*>) {
        this.`f$0` = mutableState
    }

    /**
     * No value is read here; the helper receives the live state object.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1531$lambda$1530$lambda$1529`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda206` {
            return `AppRootKt$$ExternalSyntheticLambda206`(mutableState)
        }
    }
}
