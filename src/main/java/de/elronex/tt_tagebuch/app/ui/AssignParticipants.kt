package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDateActivityItem

/**
 * Sync member-activity assignments to match the selected participant ids
 * for [assignItem] in [clubId].
 *
 * Compares against the activity's existing assignments (fetched on the fly).
 * The selection is read after those assignments have been fetched.
 *
 * On success, closes the assign-participants dialog.
 */
internal suspend fun assignParticipants(
    dependencies: AppDependencies,
    clubId: Int,
    assignItem: DiaryDateActivityItem,
    setBusy: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    getSelectedIds: () -> Set<Int>,
    onClose: () -> Unit,
) {
    setBusy(true)
    setError(null)
    try {
        val existing = dependencies.diaryManager.listMemberActivityLinks(clubId, assignItem.id)
        val existingParticipantIds = existing.map { it.participantId }.toSet()
        val selectedIds = getSelectedIds()

        // Only the differences are sent, and ids already linked and still selected stay untouched.
        // For example, existing {1, 2} and selected {2, 3} give toAdd {3} and toRemove {1}.
        val toAdd = selectedIds - existingParticipantIds
        val toRemove = existingParticipantIds - selectedIds

        if (toAdd.isNotEmpty()) {
            dependencies.diaryManager.addParticipantsToMemberActivity(
                clubId, assignItem.id, toAdd.toList(),
            )
        }

        // Removals go one call per id. If one fails, earlier adds and removals stay applied and
        // the dialog stays open with the error.
        for (pid in toRemove) {
            dependencies.diaryManager.removeParticipantFromMemberActivity(
                clubId, assignItem.id, pid,
            )
        }

        onClose()
    } catch (error: Throwable) {
        setError(error.message)
    } finally {
        setBusy(false)
    }
}
