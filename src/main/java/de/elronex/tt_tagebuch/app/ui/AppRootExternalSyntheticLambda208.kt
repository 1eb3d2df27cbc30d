/*
 * Bundles the dependency container, one MutableState, an Int and a DiaryDate into a no-argument
 * function. Invoke passes all four, in that order, to a DiaryDetailScreen helper and returns its
 * result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

class `AppRootKt$$ExternalSyntheticLambda208` : Function0<Any?> {
    @JvmField
    val `f$0`: AppDependencies
    @JvmField
    val `f$1`: MutableState<*>
    /**
     * Copied when the object is built, so later changes to the caller's variable never reach
     * invoke, while the MutableState is shared and read at call time.
     */
    @JvmField
    val `f$2`: Int
    @JvmField
    val `f$3`: DiaryDate

    constructor(appDependencies: AppDependencies, mutableState: MutableState<*>, i: Int, diaryDate: DiaryDate) {
        this.`f$0` = appDependencies
        this.`f$1` = mutableState
        this.`f$2` = i
        this.`f$3` = diaryDate
    }

    /**
     * Arguments follow field order exactly; the helper's parameter list must match it.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1537$lambda$1536$lambda$1535`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`)
    }

    companion object {
        @JvmStatic
        fun create(appDependencies: AppDependencies, mutableState: MutableState<*>, i: Int, diaryDate: DiaryDate): `AppRootKt$$ExternalSyntheticLambda208` {
            return `AppRootKt$$ExternalSyntheticLambda208`(appDependencies, mutableState, i, diaryDate)
        }
    }
}
