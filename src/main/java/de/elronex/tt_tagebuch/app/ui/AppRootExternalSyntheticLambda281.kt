/*
 * Captures a Member, the dependency container, four MutableState references and an Int, and on
 * invoke passes all seven, in field order, to a DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

class `AppRootKt$$ExternalSyntheticLambda281` : Function0<Any?> {
    @JvmField
    val `f$0`: Member
    @JvmField
    val `f$1`: AppDependencies
    @JvmField
    val `f$2`: MutableState<*>
    @JvmField
    val `f$3`: MutableState<*>
    @JvmField
    val `f$4`: MutableState<*>
    /**
     * The Int sits between the third and fourth state, and the helper takes its arguments by
     * position, so this order must be kept.
     */
    @JvmField
    val `f$5`: Int
    @JvmField
    val `f$6`: MutableState<*>

    /**
     * Three MutableState parameters come before the Int and one after; all have the same declared
     * type, so a swap compiles without error.
     */
    constructor(member: Member, appDependencies: AppDependencies, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, i: Int, mutableState4: MutableState<*>) {
        this.`f$0` = member
        this.`f$1` = appDependencies
        this.`f$2` = mutableState
        this.`f$3` = mutableState2
        this.`f$4` = mutableState3
        this.`f$5` = i
        this.`f$6` = mutableState4
    }

    /**
     * The states are read by the helper at call time; the Member and Int are fixed when the object
     * is built.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1122$lambda$1084$lambda$1083`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`)
    }

    companion object {
        @JvmStatic
        fun create(member: Member, appDependencies: AppDependencies, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, i: Int, mutableState4: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda281` {
            return `AppRootKt$$ExternalSyntheticLambda281`(member, appDependencies, mutableState, mutableState2, mutableState3, i, mutableState4)
        }
    }
}
