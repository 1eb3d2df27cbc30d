/*
 * Binds two MutableState objects to a no-argument function that passes both to
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1235$lambda$1234` and returns its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda103`(state: MutableState<*>, state1: MutableState<*>) : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    @JvmField
    val `f$1`: MutableState<*> = state1

    /**
     * The order is fixed: f$0 goes first and f$1 second, the same order create and the constructor
     * take them in. Swapping those arguments swaps the states the target gets.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1235$lambda$1234`(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda103` {
            return `AppRootKt$$ExternalSyntheticLambda103`(state, state1)
        }
    }
}
