/*
 * Captures a Member and one MutableState as a no-argument function. Invoke passes both, Member
 * first, to a DiaryDetailScreen helper and returns its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.Member

class `AppRootKt$$ExternalSyntheticLambda289` : Function0<Any?> {
    @JvmField
    val `f$0`: Member
    @JvmField
    val `f$1`: MutableState<*>

    constructor(member: Member, mutableState: MutableState<*>) {
        this.`f$0` = member
        this.`f$1` = mutableState
    }

    /**
     * The Member is fixed at construction, while the state is read through its reference at call
     * time.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1122$lambda$1121$lambda$1120$lambda$1119$lambda$1108$lambda$1107`(this.`f$0`, this.`f$1`)
    }

    companion object {
        @JvmStatic
        fun create(member: Member, mutableState: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda289` {
            return `AppRootKt$$ExternalSyntheticLambda289`(member, mutableState)
        }
    }
}
