/*
 * Makes one MutableState into a callback taking a String. Invoke forwards the state and the string
 * to a DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda207` : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*>

    constructor(mutableState: MutableState<*>) {
        this.`f$0` = mutableState
    }

    /**
     * A null or non-String argument makes this cast throw before the helper is reached.
     */
    override fun invoke(obj: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1537$lambda$1534$lambda$1533`(this.`f$0`, obj as String)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda207` {
            return `AppRootKt$$ExternalSyntheticLambda207`(mutableState)
        }
    }
}
