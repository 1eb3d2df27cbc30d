package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Card
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto
import kotlin.math.abs
import kotlin.math.max

private fun generateFriendlyResultRowsPlayer(defaultPlayers: List<String>, orderId: String): String {
    val num = Regex("[AB](\\d+)", RegexOption.IGNORE_CASE).find(orderId)?.groupValues?.getOrNull(1)?.toIntOrNull()
        ?: return ""
    // "A3" selects the third player. A missing number or an out-of-range index gives "".
    return defaultPlayers.getOrNull(num - 1) ?: ""
}

private fun generateFriendlyResultRowsFallbackDouble(defaultPlayers: List<String>, idx: Int): String {
    return if (defaultPlayers.isEmpty()) "" else if (defaultPlayers.size == 1) defaultPlayers.first() else {
        // The first four doubles use fixed pairings, and later ones use consecutive pairs. Indices
        // wrap, so with three players idx 1 pairs players[2] and players[0].
        val p = listOf(0 to 1, 2 to 3, 0 to 2, 1 to 3).getOrElse(idx) { idx * 2 to idx * 2 + 1 }
        val p1 = defaultPlayers[p.first % defaultPlayers.size]
        val p2 = defaultPlayers[p.second % defaultPlayers.size]
        if (p1 == p2) p1 else "$p1 / $p2"
    }
}

private fun generateFriendlyResultRowsDoubleName(
    dto: ScheduleMatchDto,
    defaultPlayers: List<String>,
    side: String?,
    orderId: String
): String {
    // Without a number this falls back to doubles 1, looked up as "d-1".
    val idx = Regex("D[A-Z]?(\\d+)", RegexOption.IGNORE_CASE).find(orderId)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 1
    val r = dto.resultDetails.find { it.id == "d-$idx" }
    return (if (side == "guest") r?.guestName else r?.homeName)?.takeIf { it.isNotBlank() }
        ?: generateFriendlyResultRowsFallbackDouble(defaultPlayers, idx - 1)
}

private fun normalizeFriendlySet(value: String): String? {
    val trimmed = value.trim()
    if (trimmed.isBlank()) return ""
    if (":" in trimmed) {
        val parts = trimmed.split(":")
        if (parts.size != 2) return null
        val left = parts[0].toIntOrNull() ?: return null
        val right = parts[1].toIntOrNull() ?: return null
        if (left < 0 || right < 0) return null
        val maxPoints = max(left, right)
        // A set is rejected unless the higher side has at least 11 points and leads by two, so
        // "11:10" is rejected.
        if (maxPoints < 11 || abs(left - right) < 2) return null
        return "$left:$right"
    }
    // Short notation: the number is the loser's points, a leading "-" means the guest side won the set.
    val compact = trimmed.removePrefix("-").toIntOrNull() ?: return null
    // A winner total is derived from the loser's points: "12" gives 14:12, "-5" gives 5:11, and
    // "9" gives 11:9. Below 10 the winner has 11, and from 10 up the set went to deuce, so the
    // winner has two more.
    val winner = if (compact >= 10) compact + 2 else 11
    return if (trimmed.startsWith("-")) "$compact:$winner" else "$winner:$compact"
}

private fun friendlyRowState(
    row: FriendlyResultRowDto,
    requiredSets: Int
): Pair<String?, Int?> {
    // A requiredSets value below 1 is treated as 1.
    val target = requiredSets.coerceAtLeast(1)
    var home = 0
    var guest = 0
    row.sets.forEachIndexed { index, raw ->
        val set = normalizeFriendlySet(raw) ?: return@forEachIndexed
        if (set.isBlank()) return@forEachIndexed
        val parts = set.split(":").mapNotNull { it.toIntOrNull() }
        if (parts.size != 2) return@forEachIndexed
        if (parts[0] > parts[1]) home += 1 else guest += 1
        if (home >= target || guest >= target) {
            return (if (home > guest) "home" else "guest") to index
        }
    }
    return null to null
}

private fun normalizeFriendlyRow(
    row: FriendlyResultRowDto,
    requiredSets: Int
): FriendlyResultRowDto? {
    // One unparseable set makes the whole row null, because the return leaves
    // normalizeFriendlyRow.
    val sets = row.sets.map { normalizeFriendlySet(it) ?: return null }.toMutableList()
    // The row is padded to five set slots.
    while (sets.size < 5) sets += ""
    val (winner, stopIndex) = friendlyRowState(row.copy(sets = sets), requiredSets)
    if (winner != null && stopIndex != null) {
        for (index in sets.indices) {
            // Sets after the deciding set are cleared.
            if (index > stopIndex) sets[index] = ""
        }
    }
    return row.copy(sets = sets, hasWinner = winner != null)
}

private fun friendlyScore(rows: List<FriendlyResultRowDto>, requiredSets: Int): Pair<Int, Int> {
    var home = 0
    var guest = 0
    rows.forEach { row ->
        when (friendlyRowState(row, requiredSets).first) {
            "home" -> home += 1
            "guest" -> guest += 1
        }
    }
    return home to guest
}

@Composable
private fun ScheduleScopeChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.heightIn(min = 40.dp)
    ) {
        Text(
            label,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1
        )
    }
}

@Composable
internal fun ScheduleMatchCard(
    match: ScheduleMatchDto,
    highlightClubName: String,
    showLeagueColumn: Boolean,
    onClick: () -> Unit
) {
    // The guard is needed because every name contains a blank string. Matching is a case-sensitive
    // substring check.
    val highlightHome = highlightClubName.isNotBlank() &&
        match.homeTeam?.name?.contains(highlightClubName) == true
    val highlightGuest = highlightClubName.isNotBlank() &&
        match.guestTeam?.name?.contains(highlightClubName) == true
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        elevation = 1.dp
    ) {
        ScheduleMatchCardContent(
            match = match,
            highlightHome = highlightHome,
            highlightGuest = highlightGuest,
            showLeagueColumn = showLeagueColumn
        )
    }
}
