/*
 * Acts as a two-argument function of Composer and Int, the shape Compose uses for composable
 * content. Invoke adds those two to the held DiaryNote, dependency container, Int and Boolean and
 * calls a DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryNote

class `AppRootKt$$ExternalSyntheticLambda212` : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: DiaryNote
    @JvmField
    val `f$1`: AppDependencies
    @JvmField
    val `f$2`: Int
    /**
     * Copied at construction, so this flag stays the same for the life of the instance.
     */
    @JvmField
    val `f$3`: Boolean

    constructor(diaryNote: DiaryNote, appDependencies: AppDependencies, i: Int, z: Boolean) {
        this.`f$0` = diaryNote
        this.`f$1` = appDependencies
        this.`f$2` = i
        this.`f$3` = z
    }

    /**
     * Both arguments are cast; a caller must supply a Composer first and an Int second or the cast
     * throws.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1546$lambda$1545`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(diaryNote: DiaryNote, appDependencies: AppDependencies, i: Int, z: Boolean): `AppRootKt$$ExternalSyntheticLambda212` {
            return `AppRootKt$$ExternalSyntheticLambda212`(diaryNote, appDependencies, i, z)
        }
    }
}
