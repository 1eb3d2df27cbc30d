/*
 * Captures a Member, the dependency container, five MutableState references and an Int as a
 * no-argument function. Invoke passes all eight values, in field order, to a DiaryDetailScreen
 * helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

class `AppRootKt$$ExternalSyntheticLambda283` : Function0<Any?> {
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
     * The Int comes after three states and before the last two, matching the helper's positional
     * parameters.
     */
    @JvmField
    val `f$5`: Int
    @JvmField
    val `f$6`: MutableState<*>
    @JvmField
    val `f$7`: MutableState<*>

    /**
     * Parameter order maps straight to field order; the five state parameters share one type, so
     * the compiler cannot catch a swap.
     */
    constructor(member: Member, appDependencies: AppDependencies, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, i: Int, mutableState4: MutableState<*>, mutableState5: MutableState<*>) {
        this.`f$0` = member
        this.`f$1` = appDependencies
        this.`f$2` = mutableState
        this.`f$3` = mutableState2
        this.`f$4` = mutableState3
        this.`f$5` = i
        this.`f$6` = mutableState4
        this.`f$7` = mutableState5
    }

    /**
     * Eight arguments, in the same order as the fields.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1122$lambda$1086$lambda$1085`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`)
    }

    companion object {
        @JvmStatic
        fun create(member: Member, appDependencies: AppDependencies, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, i: Int, mutableState4: MutableState<*>, mutableState5: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda283` {
            return `AppRootKt$$ExternalSyntheticLambda283`(member, appDependencies, mutableState, mutableState2, mutableState3, i, mutableState4, mutableState5)
        }
    }
}
