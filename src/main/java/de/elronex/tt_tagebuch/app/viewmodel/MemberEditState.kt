/*
 * Status of saving a member edit: idle, saving, saved, or failed with a message.
 */
package de.elronex.tt_tagebuch.app.viewmodel

sealed class MemberEditState {
    object Idle : MemberEditState()
    object Saving : MemberEditState()
    object Success : MemberEditState()
    data class Error(val message: String) : MemberEditState()
}
