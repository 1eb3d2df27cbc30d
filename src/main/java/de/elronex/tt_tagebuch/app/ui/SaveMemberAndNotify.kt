/*
 * Builds a save request from the member form's state holders, sends it, reloads the club's members
 * and passes the member id to onSaved. Phone and email arrive as plain strings, and contacts
 * arrive already in request form. Errors go into the error state, and the saving flag is cleared
 * on every exit.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberContactSetBody
import de.elronex.tt_tagebuch.shared.api.models.toSetBody

internal suspend fun saveMemberAndNotify(
    seedMember: Member?,
    clubId: Int,
    legacyPhone: String,
    legacyEmail: String,
    contactsBody: List<MemberContactSetBody>,
    dependencies: AppDependencies,
    onSaved: (Int?) -> Unit,
    firstNameState: androidx.compose.runtime.MutableState<String>,
    lastNameState: androidx.compose.runtime.MutableState<String>,
    streetState: androidx.compose.runtime.MutableState<String>,
    cityState: androidx.compose.runtime.MutableState<String>,
    postalCodeState: androidx.compose.runtime.MutableState<String>,
    birthDateState: androidx.compose.runtime.MutableState<String>,
    activeState: androidx.compose.runtime.MutableState<Boolean>,
    testMembershipState: androidx.compose.runtime.MutableState<Boolean>,
    picsOkState: androidx.compose.runtime.MutableState<Boolean>,
    genderState: androidx.compose.runtime.MutableState<String>,
    formHandedState: androidx.compose.runtime.MutableState<Boolean>,
    adultReleaseState: androidx.compose.runtime.MutableState<Boolean>,
    adultReserveState: androidx.compose.runtime.MutableState<Boolean>,
    saveErrorState: androidx.compose.runtime.MutableState<String?>,
    savingState: androidx.compose.runtime.MutableState<Boolean>,
) {
    try {
        // With no seed member, the request starts from a Member with id 0 and the given club id.
        val base = seedMember ?: Member(
            id = 0,
            clubId = clubId,
        )
        // Text fields are trimmed, and optional ones turn blank input into null. First and last
        // name stay as trimmed strings even when empty, and the legacy phone and email are not
        // trimmed.
        val body =
            base.toSetBody(
                firstname = firstNameState.value.trim(),
                lastname = lastNameState.value.trim(),
                street = streetState.value.trim().ifBlank { null },
                city = cityState.value.trim().ifBlank { null },
                postalCode = postalCodeState.value.trim().ifBlank { null },
                birthdate = birthDateState.value.trim().ifBlank { null },
                phone = legacyPhone.ifBlank { null },
                email = legacyEmail.ifBlank { null },
                active = activeState.value,
                testMembership = testMembershipState.value,
                picsInInternetAllowed = picsOkState.value,
                gender = genderState.value,
                memberFormHandedOver = formHandedState.value,
                adultReleaseApproved = adultReleaseState.value,
                adultReserveApproved = adultReserveState.value,
                contacts = contactsBody,
            )
        dependencies.membersManager.saveMember(clubId, body)
        // The reload has to come after the save so that the lookup below sees the new member in
        // the manager's state.
        dependencies.membersManager.loadMembers(clubId)
        // A newly created member is identified as the highest id with the entered name.
        val newMemberId =
            (seedMember?.id)
                ?: run {
                    val mems = dependencies.membersManager.state.value.members
                    // Example: if ids 4 and 9 both match the trimmed names, 9 is passed on. With
                    // no match, onSaved gets null.
                    mems.filter {
                        it.firstName.trim() == firstNameState.value.trim() &&
                            it.lastName.trim() == lastNameState.value.trim()
                    }.maxByOrNull { it.id }?.id
                }
        onSaved(newMemberId)
    } catch (throwable: Throwable) {
        // Any failure, including one thrown by onSaved, is stored as its message, which may itself
        // be null.
        saveErrorState.value = throwable.message
    } finally {
        // This runs after both success and failure, so the form leaves its saving state either
        // way.
        savingState.value = false
    }
}
