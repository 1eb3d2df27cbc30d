/*
 * Holds eleven values and exposes a (Composer, Int) function, the shape Compose uses for
 * composable content. Invoke passes three Booleans, one Function1, three Function0 callbacks, a
 * Member, the dependency container, an Int and a String, all in field order, followed by the
 * Composer and Int arguments, to a DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

class `AppRootKt$$ExternalSyntheticLambda286` : Function2<Any?, Any?, Any?> {
    /**
     * The Booleans and the Int are copied at construction, so they stay the same for the life of
     * this instance.
     */
    @JvmField
    val `f$0`: Boolean
    @JvmField
    val `f$1`: Boolean
    @JvmField
    val `f$2`: Function1<*, *>
    @JvmField
    val `f$3`: Function0<*>
    @JvmField
    val `f$4`: Function0<*>
    @JvmField
    val `f$5`: Function0<*>
    @JvmField
    val `f$6`: Member
    @JvmField
    val `f$7`: Boolean
    @JvmField
    val `f$8`: AppDependencies
    @JvmField
    val `f$9`: Int
    @JvmField
    val `f$10`: String

    /**
     * Several parameters share a type (three Booleans, three Function0), so the compiler cannot
     * catch a swap; order must match the helper's.
     */
    constructor(z: Boolean, z2: Boolean, function1: Function1<*, *>, function0: Function0<*>, function02: Function0<*>, function03: Function0<*>, member: Member, z3: Boolean, appDependencies: AppDependencies, i: Int, str: String) {
        this.`f$0` = z
        this.`f$1` = z2
        this.`f$2` = function1
        this.`f$3` = function0
        this.`f$4` = function02
        this.`f$5` = function03
        this.`f$6` = member
        this.`f$7` = z3
        this.`f$8` = appDependencies
        this.`f$9` = i
        this.`f$10` = str
    }

    /**
     * Thirteen arguments reach the helper: the eleven fields, then the cast Composer and Int.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1122$lambda$1097`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, obj as Composer, obj2 as Int)
    }

    companion object {
        @JvmStatic
        fun create(z: Boolean, z2: Boolean, function1: Function1<*, *>, function0: Function0<*>, function02: Function0<*>, function03: Function0<*>, member: Member, z3: Boolean, appDependencies: AppDependencies, i: Int, str: String): `AppRootKt$$ExternalSyntheticLambda286` {
            return `AppRootKt$$ExternalSyntheticLambda286`(z, z2, function1, function0, function02, function03, member, z3, appDependencies, i, str)
        }
    }
}
