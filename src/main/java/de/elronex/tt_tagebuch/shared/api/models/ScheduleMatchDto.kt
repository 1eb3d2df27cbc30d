package de.elronex.tt_tagebuch.shared.api.models

import de.elronex.tt_tagebuch.shared.api.serialization.LenientIntListSerializer
import kotlinx.serialization.Serializable

/**
 * Schedule entry DTO.
 */
@Serializable
data class ScheduleMatchDto(
    val id: Int,
    val friendlyMatchId: Int? = null,
    val sharedMatchId: Int? = null,
    val isFriendly: Boolean = false,
    val isSharedFriendly: Boolean = false,
    val date: String? = null,
    val time: String? = null,
    val homeClubId: Int? = null,
    val guestClubId: Int? = null,
    val homeTeamId: Int? = null,
    val guestTeamId: Int? = null,
    val locationId: Int? = null,
    val leagueId: Int? = null,
    val code: String? = null,
    val homePin: String? = null,
    val guestPin: String? = null,
    val homeMatchPoints: Int = 0,
    val guestMatchPoints: Int = 0,
    val isCompleted: Boolean = false,
    val isLocked: Boolean = false,
    val pdfUrl: String? = null,
    val matchSystem: String? = null,
    val singlesCount: Int = 12,
    val doublesCount: Int = 4,
    val winningSets: Int = 3,
    val homeParticipants: List<FriendlyParticipantDto> = emptyList(),
    val guestParticipants: List<FriendlyParticipantDto> = emptyList(),
    val resultDetails: List<FriendlyResultRowDto> = emptyList(),
    @Serializable(with = LenientIntListSerializer::class)
    val playersReady: List<Int> = emptyList(),
    @Serializable(with = LenientIntListSerializer::class)
    val playersPlanned: List<Int> = emptyList(),
    @Serializable(with = LenientIntListSerializer::class)
    val playersPlayed: List<Int> = emptyList(),
    val homeTeam: ScheduleTeamNameDto? = null,
    val guestTeam: ScheduleTeamNameDto? = null,
    val location: ScheduleLocationDto? = null,
    val leagueDetails: ScheduleLeagueDetailsDto? = null
)
