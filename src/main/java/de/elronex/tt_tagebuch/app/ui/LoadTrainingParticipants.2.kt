/*
 * Copies the members marked present on the training day that matches the tournament's date into
 * the tournament. Each outcome is returned as a translated message rather than thrown. Members
 * already in the tournament are skipped, and each remaining member is added with its own API call.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.TournamentsApi
import de.elronex.tt_tagebuch.shared.api.models.TournamentAddInternalParticipantBody
import de.elronex.tt_tagebuch.shared.api.models.TournamentParticipantRowDto

internal suspend fun loadTrainingParticipantsIntoTournament(
    tournamentDate: String,
    tr: (String, String) -> String,
    dependencies: AppDependencies,
    clubId: Int,
    participants: List<TournamentParticipantRowDto>,
    api: TournamentsApi,
    tournamentId: Int
): String {
    // Both dates pass through the same normalization, so differently formatted strings for one day
    // still match.
    val normalizedDate = normalizeTournamentDate(tournamentDate)
    if (normalizedDate.isBlank()) return tr("tournaments.noTournamentDate", "Kein Turnierdatum vorhanden.")
    // Uses the first diary date whose normalized value equals the tournament date.
    val trainingDate = dependencies.diaryManager.listDates(clubId).firstOrNull { normalizeTournamentDate(it.date) == normalizedDate }
        ?: return tr("tournaments.noTrainingDayForDate", "Kein Trainingstag für dieses Datum gefunden.")
    val trainingParticipants = dependencies.diaryManager.listTrainingParticipants(trainingDate.id)
    // Only an exact "present" status counts; any other value is left out.
    val present = trainingParticipants.filter { it.attendanceStatus == "present" }
    if (present.isEmpty()) {
        // Tells apart a training day with no participants from one where nobody was marked
        // present.
        return if (trainingParticipants.isEmpty()) {
            tr("tournaments.noTrainingParticipantsForDate", "Keine Teilnehmer im Trainingstag für dieses Datum gefunden.")
        } else {
            tr("tournaments.noPresentTrainingParticipantsForDate", "Keine anwesenden Teilnehmer im Trainingstag für dieses Datum gefunden.")
        }
    }
    // Rows with a null clubMemberId are left out of this set, so they never block a member from
    // being added.
    val memberIdsInTournament = participants.mapNotNull { it.clubMemberId }.toSet()
    // Example: present member ids 3, 5, 5, 7 and tournament member ids {5} give [3, 7].
    val memberIdsToAdd = present.map { it.memberId }.filterNot { it in memberIdsInTournament }.distinct()
    if (memberIdsToAdd.isEmpty()) {
        return tr("tournaments.trainingParticipantsAlreadyAdded", "Alle anwesenden Trainingsteilnehmer sind bereits im Turnier.")
    }
    // Calls run one after another, and their responses are ignored. If a call throws, the members
    // added before it stay in the tournament.
    memberIdsToAdd.forEach { memberId ->
        api.addInternalParticipant(
            TournamentAddInternalParticipantBody(
                clubId,
                null,
                memberId,
                tournamentId
            )
        )
    }
    // The {count} placeholder becomes the number of members added, for example 2.
    return tr("tournaments.trainingParticipantsLoaded", "Anwesende Trainingsteilnehmer übernommen: {count}")
        .replace("{count}", memberIdsToAdd.size.toString())
}
