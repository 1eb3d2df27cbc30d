/*
 * Two-argument callback around one MutableState. invoke casts both arguments to String?, the first
 * before the second, and passes state and both strings to AppRootKt's lambda$1390$lambda$1389
 * handler. Either cast throws ClassCastException on a non-String value.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function2

class `AppRootKt$$ExternalSyntheticLambda172`(
    @JvmField val `f$0`: MutableState<*>?
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1390$lambda$1389`(this.`f$0`, o as String?, o1 as String?)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda172` {
            return `AppRootKt$$ExternalSyntheticLambda172`(state)
        }
    }
}
