/*
 * Holds the same seven-value layout as a no-argument callback: item, AppDependencies, a
 * MutableState, an Int, a DiaryDate and two more MutableState references. Its invoke targets
 * AppRootKt's lambda$1406$lambda$1405 handler, passes the fields in order and returns that
 * handler's result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda181`(
    @JvmField val `f$0`: DiaryDateActivityItem?,
    @JvmField val `f$1`: AppDependencies?,
    @JvmField val `f$2`: MutableState<*>?,
    @JvmField val `f$3`: Int,
    @JvmField val `f$4`: DiaryDate?,
    @JvmField val `f$5`: MutableState<*>?,
    @JvmField val `f$6`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1406$lambda$1405`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`)
    }

    companion object {
        @JvmStatic
        fun create(
            item: DiaryDateActivityItem?,
            dependencies: AppDependencies?,
            state: MutableState<*>?,
            i: Int,
            date: DiaryDate?,
            state1: MutableState<*>?,
            state2: MutableState<*>?
        ): `AppRootKt$$ExternalSyntheticLambda181` {
            // create fills the slots in argument order: state lands in f$2, i in f$3, date in f$4,
            // and state1 and state2 in f$5 and f$6. All three states share a type, so a swap would
            // still compile.
            return `AppRootKt$$ExternalSyntheticLambda181`(item, dependencies, state, i, date, state1, state2)
        }
    }
}
