/*
 * Holds the dependency container, one MutableState, an Int and a DiaryDate as a no-argument
 * function. Invoke passes them, in that order, to a DiaryDetailScreen helper and returns its
 * result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

class `AppRootKt$$ExternalSyntheticLambda214` : Function0<Any?> {
    @JvmField
    val `f$0`: AppDependencies
    @JvmField
    val `f$1`: MutableState<*>
    /**
     * The Int is copied when the object is built; the MutableState beside it is shared, so its
     * value is read only when invoke runs.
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
     * Arguments are positional, so field order must match the helper's parameters.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1551$lambda$1550$lambda$1549`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`)
    }

    companion object {
        @JvmStatic
        fun create(appDependencies: AppDependencies, mutableState: MutableState<*>, i: Int, diaryDate: DiaryDate): `AppRootKt$$ExternalSyntheticLambda214` {
            return `AppRootKt$$ExternalSyntheticLambda214`(appDependencies, mutableState, i, diaryDate)
        }
    }
}
