/*
 * Holds seven values and exposes a (Composer, Int) function, the form Compose uses for composable
 * content. Invoke passes the captured Int, DiaryDate, dependency container, three Function0
 * callbacks and a second Int, then the Composer and the Int argument, to a DiaryDetailScreen
 * helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate

class `AppRootKt$$ExternalSyntheticLambda220` : Function2<Any?, Any?, Any?> {
    @JvmField
    val `f$0`: Int
    @JvmField
    val `f$1`: DiaryDate
    @JvmField
    val `f$2`: AppDependencies
    /**
     * The three Function0 fields share one type, so mixing up their order compiles but hands the
     * helper the wrong callbacks.
     */
    @JvmField
    val `f$3`: Function0<*>
    @JvmField
    val `f$4`: Function0<*>
    @JvmField
    val `f$5`: Function0<*>
    @JvmField
    val `f$6`: Int

    constructor(i: Int, diaryDate: DiaryDate, appDependencies: AppDependencies, function0: Function0<*>, function02: Function0<*>, function03: Function0<*>, i2: Int) {
        this.`f$0` = i
        this.`f$1` = diaryDate
        this.`f$2` = appDependencies
        this.`f$3` = function0
        this.`f$4` = function02
        this.`f$5` = function03
        this.`f$6` = i2
    }

    /**
     * Nine arguments in total: seven captured values in field order, then the two cast arguments.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return `DiaryDetailScreen$lambda$1562`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(i: Int, diaryDate: DiaryDate, appDependencies: AppDependencies, function0: Function0<*>, function02: Function0<*>, function03: Function0<*>, i2: Int): `AppRootKt$$ExternalSyntheticLambda220` {
            return `AppRootKt$$ExternalSyntheticLambda220`(i, diaryDate, appDependencies, function0, function02, function03, i2)
        }
    }
}
