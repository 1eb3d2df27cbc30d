/*
 * Holds one club history entry; every field except key may be null.
 */
package de.elronex.tt_tagebuch.app.ui

data class ClubHistoryRow(
    val key: String,
    val memberName: String?,
    val tournamentTitle: String?,
    val competitionName: String?,
    val dateStr: String?,
    val placement: String?,
)
