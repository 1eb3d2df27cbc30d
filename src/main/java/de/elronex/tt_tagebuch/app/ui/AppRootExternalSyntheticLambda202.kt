/*
 * Turns one MutableState into a one-argument callback that takes a Boolean. Invoke forwards the
 * state and the argument to a DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda202` : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*>

    constructor(mutableState: MutableState<*>) {
        this.`f$0` = mutableState
    }

    /**
     * The untyped argument is cast to Boolean, so a null or non-Boolean value throws before the
     * helper runs.
     */
    override fun invoke(obj: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1524$lambda$1523`(this.`f$0`, obj as Boolean)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda202` {
            return `AppRootKt$$ExternalSyntheticLambda202`(mutableState)
        }
    }
}
