/*
 * Pairs one DiaryDateActivityItem with one MutableState in a no-argument callback. invoke passes
 * item then state to AppRootKt's lambda$1382$lambda$1381 handler and returns its result. The item
 * is fixed when create builds the object, so an instance always passes that same item.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda168`(
    @JvmField val `f$0`: DiaryDateActivityItem?,
    @JvmField val `f$1`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1382$lambda$1381`(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(item: DiaryDateActivityItem?, state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda168` {
            return `AppRootKt$$ExternalSyntheticLambda168`(item, state)
        }
    }
}
