package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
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

/** A member's picture from its absolute URL; shows nothing without one or until it has loaded. */
@Composable
fun MemberPhotoView(rawPhoto: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    val url = rawPhoto?.takeIf { it.startsWith("http") }
    val bitmap by produceState<ImageBitmap?>(null, url) {
        value = url?.let {
            withContext(Dispatchers.IO) {
                runCatching { URL(it).openStream().use { s -> BitmapFactory.decodeStream(s) }?.asImageBitmap() }.getOrNull()
            }
        }
    }
    bitmap?.let { Image(it, contentDescription, modifier, contentScale = ContentScale.Crop) }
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
