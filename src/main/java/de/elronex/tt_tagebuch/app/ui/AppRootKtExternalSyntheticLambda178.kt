/*
 * Captures eight values in a no-argument callback: an AppDependencies, an Int, a
 * DiaryDateActivityItem, a DiaryDate and four MutableState references. invoke forwards them in
 * field order to AppRootKt's lambda$1400$lambda$1399 handler and returns its result. create builds
 * it and keeps the constructor's order.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda178`(
    @JvmField val `f$0`: AppDependencies?,
    @JvmField val `f$1`: Int,
    @JvmField val `f$2`: DiaryDateActivityItem?,
    @JvmField val `f$3`: DiaryDate?,
    @JvmField val `f$4`: MutableState<*>?,
    @JvmField val `f$5`: MutableState<*>?,
    @JvmField val `f$6`: MutableState<*>?,
    @JvmField val `f$7`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The four MutableState<*> slots f$4 to f$7 share a type and come last. Reordering them
        // compiles yet changes which state the handler gets in each place.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1400$lambda$1399`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`)
    }

    companion object {
        @JvmStatic
        fun create(
            dependencies: AppDependencies?,
            i: Int,
            item: DiaryDateActivityItem?,
            date: DiaryDate?,
            state: MutableState<*>?,
            state1: MutableState<*>?,
            state2: MutableState<*>?,
            state3: MutableState<*>?
        ): `AppRootKt$$ExternalSyntheticLambda178` {
            return `AppRootKt$$ExternalSyntheticLambda178`(dependencies, i, item, date, state, state1, state2, state3)
        }
    }
}
