/*
 * Click callback for one member in a picker: it stores that member's id as the selection and then
 * closes the picker.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.shared.api.models.Member

private class MemberPickAction(
    private val member: Member,
    private val selectedMemberIdDelegate: MutableState<Int?>,
    private val memberPickerOpenDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedMemberIdDelegate.value = member.id
        memberPickerOpenDelegate.value = false
    }
}
