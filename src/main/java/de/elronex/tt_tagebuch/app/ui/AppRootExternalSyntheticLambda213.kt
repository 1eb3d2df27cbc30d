/*
 * Wraps one MutableState as a String callback that forwards the state and the string to a
 * DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda213` : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*>

    constructor(mutableState: MutableState<*>) {
        this.`f$0` = mutableState
    }

    /**
     * A null or non-String argument makes the cast throw.
     */
    override fun invoke(obj: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1551$lambda$1548$lambda$1547`(this.`f$0`, obj as String)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda213` {
            return `AppRootKt$$ExternalSyntheticLambda213`(mutableState)
        }
    }
}
