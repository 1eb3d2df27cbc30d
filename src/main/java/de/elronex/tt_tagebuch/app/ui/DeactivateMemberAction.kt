/*
 * Deactivates one member, shows the response message or a translated fallback as the note, then
 * reloads the club's members.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun deactivateMemberAction(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
    languageCode: String,
    trStr: (String, String, String) -> String,
    setMembersActionNote: (String) -> Unit
) {
    // A thrown error goes to the failure branch, so the note shows its message, or the fallback
    // when it has none.
    runCatching { dependencies.membersManager.quickDeactivateMember(clubId, member.id) }
        .onSuccess { response ->
            setMembersActionNote(
                response.message ?: trStr(languageCode, "members.memberDeactivated", "Mitglied deaktiviert.")
            )
        }
        .onFailure { error ->
            setMembersActionNote(
                error.message ?: trStr(languageCode, "members.errorDeactivatingMember", "Mitglied konnte nicht deaktiviert werden.")
            )
        }
    // The reload runs after either outcome.
    dependencies.membersManager.loadMembers(clubId)
}
