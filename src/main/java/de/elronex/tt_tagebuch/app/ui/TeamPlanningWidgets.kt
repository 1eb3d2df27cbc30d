package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/** Size of the leading picture of an [AppDropdownMenuItem]. */
val AppDropdownItemIconSize = 28.dp

/** Dropdown entry with a leading picture, a title and an optional subtitle. */
@Composable
fun AppDropdownMenuItem(
    title: String,
    subtitle: String?,
    leading: (@Composable () -> Unit)?,
    onClick: () -> Unit,
) {
    DropdownMenuItem(onClick = onClick) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            leading?.invoke()
            Column {
                Text(title)
                subtitle?.let { Text(it, style = MaterialTheme.typography.caption) }
            }
        }
    }
}

/** A member's picture from its absolute URL; shows nothing without one. */
@Composable
fun MemberPhotoView(rawPhoto: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    val url = rawPhoto?.takeIf { it.startsWith("http") } ?: return
    AuthenticatedAsyncImage(url, emptyMap(), modifier, contentDescription, ContentScale.Crop)
}

/** Usual league classes offered for a team's planned league. */
private val plannedLeagueClasses = listOf(
    "Kreisklasse", "Kreisliga", "Bezirksklasse", "Bezirksliga", "Landesliga", "Verbandsliga", "Oberliga",
)

/** Menu entries of the planned-league picker of a planning card. */
@Composable
fun ColumnScope.CardTeamPlanningDropdownLeague(onPick: (String) -> Unit) {
    plannedLeagueClasses.forEach { label ->
        DropdownMenuItem(onClick = { onPick(label) }) { Text(label) }
    }
}
