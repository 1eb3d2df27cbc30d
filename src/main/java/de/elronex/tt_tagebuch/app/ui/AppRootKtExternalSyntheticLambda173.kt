/*
 * Binds one DiaryDateActivityItem and one MutableState into a no-argument callback. invoke passes
 * item then state to AppRootKt's lambda$1392$lambda$1391 handler and returns its result, so each
 * instance stays tied to the item it was created with.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem
import kotlin.jvm.functions.Function0

class `AppRootKt$$ExternalSyntheticLambda173`(
    @JvmField val `f$0`: DiaryDateActivityItem?,
    @JvmField val `f$1`: MutableState<*>?
) : Function0<Any?> {

    override fun invoke(): Any? {
        return AppRootKt.`DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1415$lambda$1414$lambda$1413$lambda$1392$lambda$1391`(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(item: DiaryDateActivityItem?, state: MutableState<*>?): `AppRootKt$$ExternalSyntheticLambda173` {
            return `AppRootKt$$ExternalSyntheticLambda173`(item, state)
        }
    }
}
