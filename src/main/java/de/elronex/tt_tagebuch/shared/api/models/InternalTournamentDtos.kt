/*
 * Response shapes of the club tournament API: tournament list rows, statistics rankings, classes,
 * participant snippets and the reply of a table distribution. Every field but the required ids has
 * a default, so missing keys decode to null, zero or empty lists instead of failing.
 * allowsExternal and hasDoubles go through the lenient boolean reader, so 0/1 or string values
 * decode too.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** One row of GET /api/tournament/{clubId}; only id is required. */
@Serializable
data class InternalTournamentSummaryDto(
    val id: Int,
    val name: String? = null,
    val date: String? = null,
    val type: String? = null,
    @Serializable(with = FlexibleNullableBooleanSerializer::class)
    val allowsExternal: Boolean? = null,
    val miniChampionshipYear: Int? = null,
    val location: String? = null,
)

/**
 * Points are Double so fractional averages are kept; each field is null when the server leaves it
 * out.
 */
@Serializable
data class InternalTournamentStatsRankingRow(
    val firstName: String? = null,
    val lastName: String? = null,
    val totalPoints: Double? = null,
    val averagePoints: Double? = null,
)

/**
 * Absent keys give zero tournaments and empty lists rather than a decoding error.
 */
@Serializable
data class InternalTournamentStatsDto(
    val tournamentCount: Int = 0,
    val ageClassOptions: List<InternalTournamentStatsAgeOption> = emptyList(),
    val absoluteRanking: List<InternalTournamentStatsRankingRow> = emptyList(),
    val averageRanking: List<InternalTournamentStatsRankingRow> = emptyList(),
)

@Serializable
data class TournamentClassDto(
    val id: Int,
    val name: String? = null,
    @Serializable(with = FlexibleNullableBooleanSerializer::class)
    val hasDoubles: Boolean? = null,
)

@Serializable
data class TournamentParticipantMemberSnippetDto(
    val id: Int? = null,
    val firstName: String? = null,
    val lastName: String? = null,
)

@Serializable
data class TournamentExternalParticipantRowDto(
    val id: Int,
    val firstName: String? = null,
    val lastName: String? = null,
    val classId: Int? = null,
    val groupId: Int? = null,
)

@Serializable
data class DistributeTablesResponseDto(
    val updated: List<TournamentMatchDto> = emptyList(),
    val message: String? = null,
)
