/*
 * Runs the test-membership quick update for each target member one after another, reloads the
 * club's members, then passes a done message or the failure count to the note callback.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member

internal suspend fun bulkTestOffUpdate(
    targets: List<Member>,
    dependencies: AppDependencies,
    clubId: Int,
    languageCode: String,
    trStr: (String, String, String) -> String,
    setMembersActionNote: (String) -> Unit
) {
    var failed = 0
    targets.forEach { member ->
        val r = dependencies.membersManager.quickUpdateTestMembership(clubId, member.id)
        // Anything other than success == true, null included, adds one failure.
        if (r.success != true) failed += 1
    }
    dependencies.membersManager.loadMembers(clubId)
    setMembersActionNote(
        if (failed == 0) {
            trStr(languageCode, "members.bulkTestOffDone", "Testmitgliedschaften aktualisiert.")
        } else {
            trStr(languageCode, "members.bulkTestOffPartial", "Teilweise fehlgeschlagen (%d).")
                .replace("%d", failed.toString())
        }
    )
}
