/*
 * Builds a screen where the user picks a page kind and a season from two dropdown menus and types
 * a championship and a club ID into text fields. Each control writes straight into local Compose
 * state, which recomposes the labels and fields. The chosen kind and the typed values use
 * rememberSaveable, so they survive recreation such as rotation, while the two menu-open flags use
 * plain remember and start closed again. The local canLoad check reads the kind together with the
 * typed values.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings

@Composable
private fun ClickTtBrowserScreen(
    language: String,
    seasons: List<String>,
) {
    // Looks up a localized string for the given language, passing the fallback text along with the
    // key to MobileStrings.get.
    fun tr(key: String, fallback: String): String = MobileStrings.get(language, key, fallback)

    // Starts on the league page, which canLoad always accepts because it needs no user input.
    var kind by rememberSaveable { mutableStateOf(ClickTtPageKind.LeaguePage) }
    // These flags are only transient UI state, so plain remember is enough.
    var seasonMenuOpen by remember { mutableStateOf(false) }
    var kindMenuOpen by remember { mutableStateOf(false) }
    var season by rememberSaveable { mutableStateOf("") }
    var championship by rememberSaveable { mutableStateOf("") }
    var clubId by rememberSaveable { mutableStateOf("") }
    var directUrl by rememberSaveable { mutableStateOf("") }

    // Page kinds that need user input can only be loaded once that input is filled in.
    fun canLoad(): Boolean = when (kind) {
        // Blank means empty or whitespace only, so a URL of "  " still returns false.
        ClickTtPageKind.DirectUrl -> directUrl.isNotBlank()
        ClickTtPageKind.ClubInfo -> clubId.isNotBlank()
        else -> true
    }

    Column {
        Box {
            // The button label follows the current kind, and the when covers every ClickTtPageKind
            // branch used here.
            TextButton(onClick = { kindMenuOpen = true }) {
                Text(
                    when (kind) {
                        ClickTtPageKind.DirectUrl -> "Direkte URL"
                        ClickTtPageKind.PresetHttvHome -> "HTTV Einstieg"
                        ClickTtPageKind.PresetTtdeLogin -> "TTDE Login"
                        ClickTtPageKind.LeaguePage -> "Ligen\u00fcbersicht"
                        ClickTtPageKind.RegionMeetings -> "Regionsspielplan"
                        ClickTtPageKind.ClubInfo -> "Vereinsinfo"
                    }
                )
            }
            // Tapping outside the menu closes it without changing the kind.
            DropdownMenu(expanded = kindMenuOpen, onDismissRequest = { kindMenuOpen = false }) {
                // Every item sets the kind and closes the menu in the same click, so the menu
                // never stays open after a choice.
                DropdownMenuItem(onClick = {
                    kind = ClickTtPageKind.LeaguePage
                    kindMenuOpen = false
                }) {
                    Text("Ligen\u00fcbersicht")
                }
                DropdownMenuItem(onClick = {
                    kind = ClickTtPageKind.ClubInfo
                    kindMenuOpen = false
                }) {
                    Text("Vereinsinfo")
                }
                DropdownMenuItem(onClick = {
                    kind = ClickTtPageKind.RegionMeetings
                    kindMenuOpen = false
                }) {
                    Text("Regionsspielplan")
                }
                DropdownMenuItem(onClick = {
                    kind = ClickTtPageKind.DirectUrl
                    kindMenuOpen = false
                }) {
                    Text("Direkte URL")
                }
                DropdownMenuItem(onClick = {
                    kind = ClickTtPageKind.PresetHttvHome
                    kindMenuOpen = false
                }) {
                    Text("HTTV Einstieg")
                }
                DropdownMenuItem(onClick = {
                    kind = ClickTtPageKind.PresetTtdeLogin
                    kindMenuOpen = false
                }) {
                    Text("TTDE Login")
                }
            }
        }
        Box {
            TextButton(onClick = { seasonMenuOpen = true }) {
                // The label shows whichever season was picked last from the menu.
                Text(season)
            }
            DropdownMenu(expanded = seasonMenuOpen, onDismissRequest = { seasonMenuOpen = false }) {
                // There is one menu item per entry in seasons, in list order, so an empty list
                // gives an empty menu.
                for (option in seasons) {
                    DropdownMenuItem(onClick = {
                        season = option
                        seasonMenuOpen = false
                    }) {
                        Text(option)
                    }
                }
            }
        }
        // Every keystroke is written back into saveable state, so the field keeps its text across
        // recreation.
        OutlinedTextField(
            value = championship,
            onValueChange = { championship = it },
            label = { Text(tr("mobile.clickTtBrowser.championship", "Championship / Saison")) },
        )
        // This value decides whether canLoad passes for the ClubInfo kind.
        OutlinedTextField(
            value = clubId,
            onValueChange = { clubId = it },
        )
    }
}
