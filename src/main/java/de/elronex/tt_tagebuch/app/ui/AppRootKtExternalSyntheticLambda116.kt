/*
 * Binds two MutableState objects to a one-argument function that casts its argument to List and
 * calls `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1255$lambda$1254` with f$0, f$1 and that
 * list.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

class `AppRootKt$$ExternalSyntheticLambda116`(state: MutableState<*>, state1: MutableState<*>) : Function1<Any?, Any?> {
    @JvmField
    val `f$0`: MutableState<*> = state

    @JvmField
    val `f$1`: MutableState<*> = state1

    /**
     * The cast only checks that the argument is a List. Its elements are not checked here, so a
     * wrongly typed element fails later, inside the target, if at all.
     */
    override fun invoke(o: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1255$lambda$1254`(this.`f$0`, this.`f$1`, o as List<*>)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>, state1: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda116` {
            return `AppRootKt$$ExternalSyntheticLambda116`(state, state1)
        }
    }
}
