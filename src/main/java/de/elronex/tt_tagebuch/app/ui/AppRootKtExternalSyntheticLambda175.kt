/*
 * Two-argument callback over one MutableState. invoke casts both arguments to String?, the left
 * one first, and returns the result of AppRootKt's lambda$1396$lambda$1395 handler called with
 * state and both strings.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function2

class `AppRootKt$$ExternalSyntheticLambda175`(
    @JvmField val `f$0`: MutableState<*>?
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1396$lambda$1395`(this.`f$0`, o as String?, o1 as String?)
    }

    companion object {
        @JvmStatic
        fun create(state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda175` {
            return `AppRootKt$$ExternalSyntheticLambda175`(state)
        }
    }
}
