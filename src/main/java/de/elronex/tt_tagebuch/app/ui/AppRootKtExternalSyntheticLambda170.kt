/*
 * Holds a DiaryDateActivityItem and two MutableState references in a no-argument callback. invoke
 * forwards the item, then f$1, then f$2 to AppRootKt's lambda$1386$lambda$1385 handler and returns
 * its result, so the two states are told apart only by position.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda170`(
    @JvmField val `f$0`: DiaryDateActivityItem?,
    @JvmField val `f$1`: MutableState<*>?,
    @JvmField val `f$2`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1386$lambda$1385`(this.`f$0`, this.`f$1`, this.`f$2`)
    }

    companion object {
        @JvmStatic
        fun create(
            item: DiaryDateActivityItem?,
            state: MutableState<*>?,
            state1: MutableState<*>?
        ): `AppRootKt$$ExternalSyntheticLambda170` {
            return `AppRootKt$$ExternalSyntheticLambda170`(item, state, state1)
        }
    }
}
