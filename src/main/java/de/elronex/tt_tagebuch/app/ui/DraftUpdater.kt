package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Stores an edited draft under its team id in the shared drafts map.
 */
internal class DraftUpdater(
    private val draftsLocal: SnapshotStateMap<Int, TeamDraft>,
    private val teamId: Int,
) : (TeamDraft) -> Unit {
    /**
     * Replaces any earlier draft for this team, and the write notifies observers of the map.
     */
    override fun invoke(p1: TeamDraft) {
        val nd = p1
        draftsLocal[teamId] = nd
    }
}
