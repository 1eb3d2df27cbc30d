/*
 * Captures the dependency container, an Int and a DiaryTag, and on invoke passes the three, in
 * that order, to a DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryTag

class `AppRootKt$$ExternalSyntheticLambda209` : Function0<Any?> {
    @JvmField
    val `f$0`: AppDependencies
    /**
     * Fixed at construction; every call of invoke on this instance uses the same Int and the same
     * DiaryTag.
     */
    @JvmField
    val `f$1`: Int
    @JvmField
    val `f$2`: DiaryTag

    constructor(appDependencies: AppDependencies, i: Int, diaryTag: DiaryTag) {
        this.`f$0` = appDependencies
        this.`f$1` = i
        this.`f$2` = diaryTag
    }

    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1541$lambda$1539$lambda$1538`(this.`f$0`, this.`f$1`, this.`f$2`)
    }

    companion object {
        @JvmStatic
        fun create(appDependencies: AppDependencies, i: Int, diaryTag: DiaryTag): `AppRootKt$$ExternalSyntheticLambda209` {
            return `AppRootKt$$ExternalSyntheticLambda209`(appDependencies, i, diaryTag)
        }
    }
}
