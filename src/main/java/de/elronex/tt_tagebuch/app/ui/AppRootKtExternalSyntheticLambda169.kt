/*
 * Captures seven values in a no-argument callback: a DiaryDateActivityItem, an AppDependencies,
 * four MutableState references and one Int. invoke hands them in field order to AppRootKt's
 * lambda$1384$lambda$1383 handler and returns its result. create builds instances and keeps that
 * order.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda169`(
    @JvmField val `f$0`: DiaryDateActivityItem?,
    @JvmField val `f$1`: AppDependencies?,
    @JvmField val `f$2`: MutableState<*>?,
    @JvmField val `f$3`: MutableState<*>?,
    @JvmField val `f$4`: MutableState<*>?,
    @JvmField val `f$5`: Int,
    @JvmField val `f$6`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        // f$5, the Int, splits the states: f$2 to f$4 come before it and f$6 comes after. Because
        // they share a type, a swap among them still compiles.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1384$lambda$1383`(
            this.`f$0`,
            this.`f$1`,
            this.`f$2`,
            this.`f$3`,
            this.`f$4`,
            this.`f$5`,
            this.`f$6`
        )
    }

    companion object {
        @JvmStatic
        fun create(
            item: DiaryDateActivityItem?,
            dependencies: AppDependencies?,
            state: MutableState<*>?,
            state1: MutableState<*>?,
            state2: MutableState<*>?,
            i: Int,
            state3: MutableState<*>?
        ): `AppRootKt$$ExternalSyntheticLambda169` {
            return `AppRootKt$$ExternalSyntheticLambda169`(item, dependencies, state, state1, state2, i, state3)
        }
    }
}
