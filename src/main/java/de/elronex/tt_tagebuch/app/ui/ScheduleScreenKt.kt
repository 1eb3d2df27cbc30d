package de.elronex.tt_tagebuch.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings

private fun tr(
    key: String,
    fallback: String,
    lang: String,
): String = MobileStrings.get(key, fallback, lang)

private fun copyToClipboard(
    context: Context,
    text: String,
) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // This replaces the current primary clip.
    clipboard.setPrimaryClip(ClipData.newPlainText("tt_tagebuch", text))
}

// Fills the home and guest option lists with the active members, sorted by name.
// Shared friendly matches load both sides from the match; otherwise only the home list
// is filled from the club's friendly members and the guest list is cleared.
private suspend fun loadFriendlyMembersFor(
    dependencies: AppDependencies,
    clubId: Int,
    homeMembersState: MutableState<List<FriendlyMemberOption>>,
    guestMembersState: MutableState<List<FriendlyMemberOption>>,
    selectedMatch: ScheduleMatchDto?,
) {
    // A null match takes the club path below, as does any non-shared match.
    if (selectedMatch?.isSharedFriendly == true) {
        // Sorting on the lowercased name orders "anna" with "Anna" rather than after all
        // capitalised names.
        homeMembersState.value = dependencies.matchesApi.listSharedFriendlyMembers(clubId, selectedMatch.id, "home")
            .filter { it.active }
            .map { it.toOption() }
            .sortedBy { it.name.lowercase() }
        guestMembersState.value = dependencies.matchesApi.listSharedFriendlyMembers(clubId, selectedMatch.id, "guest")
            .filter { it.active }
            .map { it.toOption() }
            .sortedBy { it.name.lowercase() }
        return
    }
    dependencies.membersManager.loadMembers(clubId)
    homeMembersState.value = dependencies.matchesApi.listFriendlyMembers(clubId)
        .filter { it.active }
        .map { it.toOption() }
        .sortedBy { it.name.lowercase() }
    // Clearing keeps guests from a previously selected shared match out of the state.
    guestMembersState.value = emptyList()
}

/**
 * Trim drops the spare space when a name part is empty, e.g. first name "" and last name "Meier"
 * give "Meier".
 */
private fun Member.toOption(): FriendlyMemberOption =
    FriendlyMemberOption(id = id, name = "$firstName $lastName".trim())
