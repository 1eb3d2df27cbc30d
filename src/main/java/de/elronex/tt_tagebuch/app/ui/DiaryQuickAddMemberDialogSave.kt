/*
 * Creates a test member for the club from the dialog's form fields. It reloads the club's members,
 * finds that new member and adds them as a participant on the given diary date. The form fields
 * arrive as Compose MutableState values. busy stays true for the whole run and is cleared in
 * finally. Any exception's message goes into error, and the dialog stays open. onDismiss is
 * reached only when every call returns without throwing.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryTrainingParticipant
import de.elronex.tt_tagebuch.shared.api.models.MemberSetBody

internal suspend fun diaryQuickAddMemberDialogSave(
    dependencies: AppDependencies,
    clubId: Int,
    diaryDateId: Int,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    birthDate: MutableState<String>,
    gender: MutableState<String>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    onDismiss: () -> Unit,
    onParticipantsUpdated: (List<DiaryTrainingParticipant>) -> Unit,
) {
    busy.value = true
    error.value = null
    try {
        // Names are trimmed before saving, and a blank birth date is sent as null. The member is
        // created as an active test member.
        dependencies.membersManager.saveMember(
            clubId,
            MemberSetBody(
                firstname = firstName.value.trim(),
                lastname = lastName.value.trim(),
                birthdate = birthDate.value.trim().ifBlank { null },
                gender = gender.value,
                testMembership = true,
                active = true,
            ),
        )
        // saveMember's result isn't used here, so the new member is found by searching the
        // reloaded member state.
        dependencies.membersManager.loadMembers(clubId)
        // Newest (highest id) test member with the entered name
        val created = dependencies.membersManager.state.value.members
            .filter { it.firstName == firstName.value.trim() && it.lastName == lastName.value.trim() && it.testMembership == true }
            .maxByOrNull { it.id }
        // If no member matches, no participant is added, yet the dialog still closes.
        if (created != null) {
            dependencies.diaryManager.addTrainingParticipant(diaryDateId, created.id)
            onParticipantsUpdated(dependencies.diaryManager.listTrainingParticipants(diaryDateId))
        }
        onDismiss()
    } catch (e: Throwable) {
        // A null message clears error instead of setting it.
        error.value = e.message
    } finally {
        busy.value = false
    }
}
