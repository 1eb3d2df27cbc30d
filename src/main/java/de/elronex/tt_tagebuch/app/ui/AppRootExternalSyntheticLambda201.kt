/*
 * Wraps one MutableState as a no-argument function: invoke hands the held state to a
 * DiaryDetailScreen helper and returns that helper's result unchanged.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda201` : Function0<Any?> {
    @JvmField
    val `f$0`: MutableState<*>

    constructor(mutableState: MutableState<*>) {
        this.`f$0` = mutableState
    }

    /**
     * The state is held by reference, so the helper sees whatever value it holds at call time.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1522$lambda$1521`(this.`f$0`)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda201` {
            return `AppRootKt$$ExternalSyntheticLambda201`(mutableState)
        }
    }
}
