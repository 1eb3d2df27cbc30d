/*
 * Holds one DiaryDateActivityItem and one MutableState as a no-argument callback. invoke passes
 * them, item first, to AppRootKt's lambda$1398$lambda$1397 handler and returns what it returns, so
 * one instance always acts on the same item.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda176`(
    @JvmField val `f$0`: DiaryDateActivityItem?,
    @JvmField val `f$1`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1398$lambda$1397`(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(item: DiaryDateActivityItem?, state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda176` {
            return `AppRootKt$$ExternalSyntheticLambda176`(item, state)
        }
    }
}
