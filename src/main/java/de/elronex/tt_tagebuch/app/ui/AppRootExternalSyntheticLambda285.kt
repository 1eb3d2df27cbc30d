/*
 * Captures a Member, a ManagedActivityResultLauncher and one MutableState, and passes them, in
 * that order, to a DiaryDetailScreen helper when invoked.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.Member

class `AppRootKt$$ExternalSyntheticLambda285` : Function0<Any?> {
    @JvmField
    val `f$0`: Member
    /**
     * The launcher comes from androidx.activity.compose and is held as is, so the helper receives
     * the same instance on every call.
     */
    @JvmField
    val `f$1`: ManagedActivityResultLauncher<*, *>
    @JvmField
    val `f$2`: MutableState<*>

    constructor(member: Member, managedActivityResultLauncher: ManagedActivityResultLauncher<*, *>, mutableState: MutableState<*>) {
        this.`f$0` = member
        this.`f$1` = managedActivityResultLauncher
        this.`f$2` = mutableState
    }

    /**
     * Returns whatever the helper returns.
     */
    override fun invoke(): Any? {
        return `DiaryDetailScreen$lambda$1561$lambda$1560$lambda$1122$lambda$1090$lambda$1089`(this.`f$0`, this.`f$1`, this.`f$2`)
    }

    companion object {
        @JvmStatic
        fun create(member: Member, managedActivityResultLauncher: ManagedActivityResultLauncher<*, *>, mutableState: MutableState<*>): `AppRootKt$$ExternalSyntheticLambda285` {
            return `AppRootKt$$ExternalSyntheticLambda285`(member, managedActivityResultLauncher, mutableState)
        }
    }
}
