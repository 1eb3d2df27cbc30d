/*
 * Wraps one MutableState as a one-argument callback. invoke casts its argument to
 * GroupActivitySummary?, so null passes and any other type throws ClassCastException, then
 * forwards both values to AppRootKt's lambda$1394$lambda$1393 handler.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.GroupActivitySummary
import kotlin.jvm.functions.Function1

class `AppRootKt$$ExternalSyntheticLambda174`(
    @JvmField val `f$0`: MutableState<*>?
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1394$lambda$1393`(this.`f$0`, o as GroupActivitySummary?)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda174` {
            return `AppRootKt$$ExternalSyntheticLambda174`(state)
        }
    }
}
