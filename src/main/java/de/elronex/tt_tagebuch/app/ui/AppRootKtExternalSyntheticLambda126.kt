/*
 * Binds one MutableState to a three-argument function that casts its arguments to RowScope,
 * Composer and Int. It forwards them after the state to
 * `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1280$lambda$1277`.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda126`(state: MutableState<*>) : Function3<Any?, Any?, Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    /**
     * The order RowScope, Composer, Int is fixed by the casts. Any null or mismatched argument
     * throws before the target runs.
     */
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1280$lambda$1277`(this.`f$0`, o as RowScope, o1 as Composer, o2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda126` {
            return `AppRootKt$$ExternalSyntheticLambda126`(state)
        }
    }
}
