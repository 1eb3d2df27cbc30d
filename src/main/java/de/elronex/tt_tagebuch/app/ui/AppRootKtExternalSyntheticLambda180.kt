/*
 * Captures seven values in a no-argument callback: a DiaryDateActivityItem, an AppDependencies, an
 * Int, a DiaryDate and three MutableState references. invoke passes all seven in field order to
 * AppRootKt's lambda$1403$lambda$1402 handler and returns its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda180`(
    @JvmField val `f$0`: DiaryDateActivityItem?,
    @JvmField val `f$1`: AppDependencies?,
    @JvmField val `f$2`: MutableState<*>?,
    @JvmField val `f$3`: Int,
    @JvmField val `f$4`: DiaryDate?,
    @JvmField val `f$5`: MutableState<*>?,
    @JvmField val `f$6`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        // f$2 is the state before the Int, and f$5 and f$6 are the two after the DiaryDate. Since
        // all three are MutableState<*>, only position keeps them apart.
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1403$lambda$1402`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`)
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
        ): `AppRootKt$$ExternalSyntheticLambda180` {
            return `AppRootKt$$ExternalSyntheticLambda180`(item, dependencies, state, i, date, state1, state2)
        }
    }
}
