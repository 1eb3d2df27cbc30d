package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** Team name snippet of a schedule entry (`homeTeam` / `guestTeam`). */
@Serializable
data class ScheduleTeamNameDto(
    val name: String? = null,
)

/** League snippet of a schedule entry (`leagueDetails`). */
@Serializable
data class ScheduleLeagueDetailsDto(
    val name: String? = null,
)

/** Hall of a schedule entry; address parts are read as plain strings. */
@Serializable
data class ScheduleLocationDto(
    val name: String? = null,
    val address: String = "",
    val zip: String = "",
    val city: String = "",
)

/** A friendly-match participant: a club member (`type = "member"`) or a typed name (`"manual"`). */
@Serializable
data class FriendlyParticipantDto(
    val type: String = "member",
    val memberId: Int? = null,
    val firstName: String? = null,
    val lastName: String? = null,
)

/** One game of a friendly result (`type` "single" or "double"), sets as "11:7". */
@Serializable
data class FriendlyResultRowDto(
    val id: String = "",
    val type: String = "single",
    val homeName: String = "",
    val guestName: String = "",
    val sets: List<String> = emptyList(),
    val completed: Boolean = false,
)

/** One row of a league table, in rank order. */
@Serializable
data class LeagueTableRowDto(
    val teamName: String = "",
    val tablePoints: String = "",
)

/** One player's league statistics row: the club member and the league matches played. */
@Serializable
data class LeaguePlayerStatDto(
    val memberId: Int? = null,
    val firstName: String = "",
    val lastName: String = "",
    val matchesPlayed: Int = 0,
)

enum class ScheduleViewMode { Team, Overall, Adult, Friendly }

enum class ScheduleMatchScope { Own, All, Other }
