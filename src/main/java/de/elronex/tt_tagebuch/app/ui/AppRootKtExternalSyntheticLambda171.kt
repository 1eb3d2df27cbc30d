/*
 * Holds one captured MutableState. invoke casts its single argument to String?, with null allowed
 * and other types failing with ClassCastException, then returns the result of AppRootKt's
 * lambda$1388$lambda$1387 handler.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1

class `AppRootKt$$ExternalSyntheticLambda171`(
    @JvmField val `f$0`: MutableState<*>?
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1388$lambda$1387`(this.`f$0`, o as String?)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda171` {
            return `AppRootKt$$ExternalSyntheticLambda171`(state)
        }
    }
}
