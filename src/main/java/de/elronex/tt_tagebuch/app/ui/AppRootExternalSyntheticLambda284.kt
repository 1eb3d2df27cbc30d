/*
 * Holds a Member and four MutableState references as a no-argument function. Invoke passes the
 * Member first, then the four states, to a DiaryDetailScreen helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.Member

class `AppRootKt$$ExternalSyntheticLambda284` : Function0<Any?> {
    @JvmField
    val `f$0`: Member
    @JvmField
    val `f$1`: MutableState<*>
    @JvmField
    val `f$2`: MutableState<*>
    @JvmField
    val `f$3`: MutableState<*>
    @JvmField
    val `f$4`: MutableState<*>

    /**
     * All four state parameters have the same declared type, so only their order tells them apart.
     */
    constructor(member: Member, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>) {
        this.`f$0` = member
        this.`f$1` = mutableState
        this.`f$2` = mutableState2
        this.`f$3` = mutableState3
        this.`f$4` = mutableState4
    }

    /**
     * The helper receives the live state objects, so it can read or write them each time this
     * runs.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1122$lambda$1088$lambda$1087`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`)
    }

    companion object {
        @JvmStatic
        fun create(member: Member, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda284` {
            return `AppRootKt$$ExternalSyntheticLambda284`(member, mutableState, mutableState2, mutableState3, mutableState4)
        }
    }
}
