/*
 * Marks the form as handed over for each target member in turn, then reloads the club's members
 * and reports either a done message or the failure count through the note callback.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun bulkFormsUpdate(
    targets: List<Member>,
    dependencies: AppDependencies,
    clubId: Int,
    languageCode: String,
    trStr: (String, String, String) -> String,
    setMembersActionNote: (String) -> Unit
) {
    var failed = 0
    targets.forEach { member ->
        val r = dependencies.membersManager.quickUpdateMemberFormHandedOver(clubId, member.id)
        // A null success counts as a failure, just like false.
        if (r.success != true) failed += 1
    }
    dependencies.membersManager.loadMembers(clubId)
    setMembersActionNote(
        if (failed == 0) {
            trStr(languageCode, "members.bulkFormsDone", "Formularstatus aktualisiert.")
        } else {
            // The placeholder is filled by plain text replacement, so two failures give "Teilweise
            // fehlgeschlagen (2).".
            trStr(languageCode, "members.bulkFormsPartial", "Teilweise fehlgeschlagen (%d).")
                .replace("%d", failed.toString())
        }
    )
}
