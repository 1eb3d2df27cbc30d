/*
 * Request bodies the app encodes for the club tournament endpoints: creating tournaments, classes
 * and groups, knockout rounds, internal and external participants, set results and doubles
 * pairings. Most carry clubId and tournamentId in the body itself. Fields with a null default are
 * ones the caller may leave out; whether null keys appear in the JSON depends on the Json instance
 * that encodes them.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * winningSets defaults to 3 here but to 1 for a mini championship; unless the Json instance
 * encodes defaults, a value equal to its default is left out of the body.
 */
@Serializable
data class AddStandardTournamentBody(
    val clubId: Int,
    val name: String,
    val date: String,
    val winningSets: Int = 3,
    val allowsExternal: Boolean = false,
    val isDoublesTournament: Boolean = false,
)

@Serializable
data class AddMiniChampionshipBody(
    val clubId: Int,
    val location: String,
    val date: String,
    val year: Int,
    val winningSets: Int = 1,
)

/**
 * All fields are nullable so one body serves partial edits; the Kotlin property doubles is written
 * under the key isDoublesTournament.
 */
@Serializable
data class UpdateTournamentMetaBody(
    val name: String? = null,
    val date: String? = null,
    val winningSets: Int? = null,
    val numberOfTables: Int? = null,
    @SerialName("isDoublesTournament")
    val doubles: Boolean? = null,
)

@Serializable
data class TournamentClubTournamentBody(
    val clubId: Int,
    val tournamentId: Int,
)

@Serializable
data class TournamentCreateGroupsBody(
    val clubId: Int,
    val tournamentId: Int,
    val numberOfGroups: Int? = null,
)

/**
 * Same pair of ids as the group body, plus an optional classId.
 */
@Serializable
data class TournamentCreateGroupsPerClassBody(
    val clubId: Int,
    val tournamentId: Int,
    val classId: Int? = null,
    val numberOfGroups: Int? = null,
)

@Serializable
data class TournamentCreateGroupMatchesBody(
    val clubId: Int,
    val tournamentId: Int,
    val classId: Int? = null,
)

@Serializable
data class TournamentCleanupOrphanedBody(
    val clubId: Int,
    val tournamentId: Int,
)

@Serializable
data class TournamentStartKnockoutBody(
    val clubId: Int,
    val tournamentId: Int,
    val classId: Int? = null,
)

@Serializable
data class TournamentDeleteKnockoutBody(
    val clubId: Int,
    val tournamentId: Int,
    val classId: Int? = null,
)

/**
 * isExternal marks participantId as an external participant's id rather than a club member's.
 */
@Serializable
data class ManualGroupAssignmentEntry(
    val participantId: Int,
    val groupNumber: Int? = null,
    val isExternal: Boolean = false,
)

@Serializable
data class AssignParticipantToGroupBody(
    val clubId: Int,
    val tournamentId: Int,
    val participantId: Int,
    val groupNumber: Int? = null,
    val isExternal: Boolean = false,
)

/**
 * classIds defaults to empty, so the body still encodes when no classes are given.
 */
@Serializable
data class MergeTournamentPoolBody(
    val clubId: Int,
    val tournamentId: Int,
    val classIds: List<Int> = emptyList(),
)

@Serializable
data class ResetTournamentPoolBody(
    val clubId: Int,
    val tournamentId: Int,
    val classId: Int? = null,
)

@Serializable
data class AddTournamentClassBody(
    val name: String,
    val hasDoubles: Boolean = false,
)

@Serializable
data class UpdateTournamentClassBody(
    val name: String? = null,
)

/**
 * The member id goes under the key participant, while the remove body below uses participantId.
 */
@Serializable
data class TournamentAddInternalParticipantBody(
    val clubId: Int,
    val classId: Int? = null,
    val participant: Int,
    val tournamentId: Int,
)

@Serializable
data class TournamentRemoveInternalParticipantBody(
    val clubId: Int,
    val tournamentId: Int,
    val participantId: Int,
)

@Serializable
data class SeededFlagBody(
    val seeded: Boolean,
)

@Serializable
data class TournamentGetExternalParticipantsBody(
    val clubId: Int,
    val tournamentId: Int,
    val classId: Int? = null,
)

@Serializable
data class AddExternalTournamentParticipantBody(
    val clubId: Int,
    val tournamentId: Int,
    val classId: Int? = null,
    val firstName: String,
    val lastName: String,
)

@Serializable
data class RemoveExternalTournamentParticipantBody(
    val clubId: Int,
    val tournamentId: Int,
    val id: Int,
)

/**
 * set names which set of the match the result text belongs to; the delete body uses the same
 * matchId and set.
 */
@Serializable
data class TournamentAddMatchResultBody(
    val clubId: Int,
    val tournamentId: Int,
    val matchId: Int,
    val set: Int,
    val result: String,
)

@Serializable
data class TournamentDeleteMatchResultBody(
    val clubId: Int,
    val tournamentId: Int,
    val matchId: Int,
    val set: Int,
)

@Serializable
data class TournamentFinishMatchBody(
    val clubId: Int,
    val tournamentId: Int,
    val matchId: Int,
)

@Serializable
data class TournamentReopenMatchBody(
    val clubId: Int,
    val tournamentId: Int,
    val matchId: Int,
)

/**
 * Creating needs both player ids; the update body makes each one optional.
 */
@Serializable
data class CreateTournamentPairingBody(
    val player1Id: Int,
    val player2Id: Int,
)

@Serializable
data class UpdateTournamentPairingBody(
    val player1Id: Int? = null,
    val player2Id: Int? = null,
)
