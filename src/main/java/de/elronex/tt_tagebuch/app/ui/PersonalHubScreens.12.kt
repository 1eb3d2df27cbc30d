/*
 * Renders a screen that builds a server proxy URL for a chosen click-TT page and shows the result
 * in an embedded WebView. Remembered state holds the selected page kind, the association and the
 * typed inputs. The page kind decides which inputs are visible and whether Load is enabled. Load
 * passes every input plus the current auth token to buildClickTtProxyUrl and stores the result in
 * webUrl, which swaps the placeholder text for the WebView. Clear sets webUrl back to null.
 */
package de.elronex.tt_tagebuch.app.ui

import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import de.elronex.tt_tagebuch.app.AppDependencies
import java.util.UUID

/**
 * Outer padding applied around the whole screen column.
 */
private val PersonalHubPad = 20.dp

/**
 * Minimum height given to the Load and Clear buttons so they stay easy to tap.
 */
private val PersonalHubTouchMin = 48.dp

@Composable
internal fun ClickTtBrowserScreen(
    dependencies: AppDependencies,
    onBack: () -> Unit,
) {
    val languageCode = LocalLanguageCode.current

    // Looks up a UI text for the current language, falling back to the given default.
    fun tr(key: String, fallback: String): String = translate(languageCode, key, fallback)

    // All fields below live only as long as this composable stays in composition, so leaving the
    // screen resets them to these defaults.
    val pageKind = remember { mutableStateOf(ClickTtPageKind.LeaguePage) }
    val assocMenu = remember { mutableStateOf(false) }
    val pageMenu = remember { mutableStateOf(false) }
    // Starts on the first entry of the associations list below.
    val association = remember { mutableStateOf("HeTTV") }
    val clickTtLeagueField = remember { mutableStateOf("HTTV 25/26") }
    val clickTtClubField = remember { mutableStateOf("") }
    val clickTtDirectUrl = remember { mutableStateOf("") }
    val webLoadTick = remember { mutableStateOf(UUID.randomUUID().toString()) }
    // Null means nothing has been loaded yet or the view was cleared, which shows the placeholder
    // instead of the WebView.
    val webUrl = remember { mutableStateOf<String?>(null) }
    val associations = listOf("HeTTV", "RTTV", "WTTV", "TTVNw")

    // Page kinds that depend on a typed-in value can only be loaded once it is filled in.
    fun canLoad(): Boolean =
        when (pageKind.value) {
            ClickTtPageKind.ClubInfo -> clickTtClubField.value.isNotBlank()
            ClickTtPageKind.DirectUrl -> clickTtDirectUrl.value.isNotBlank()
            else -> true
        }

    Column(
        modifier = Modifier.fillMaxSize().padding(PersonalHubPad),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        PersonalHubTopBar(
            tr("navigation.clickTtBrowser", "HTTV / click-TT"),
            onBack,
        )
        Text(
            tr(
                "mobile.clickTtBrowser.hint",
                "Lade click-TT-Seiten über den Server-Proxy. JavaScript ist aktiviert.",
            ),
            style = MaterialTheme.typography.caption,
            modifier = Modifier.padding(bottom = 8.dp),
        )
        Text(
            tr("mobile.clickTtBrowser.pageType", "Seitentyp"),
            style = MaterialTheme.typography.caption,
        )
        // The Box anchors the dropdown to the button so the menu opens at the button's position.
        Box(modifier = Modifier) {
            TextButton(
                onClick = { pageMenu.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Shows the raw enum constant name, so page kinds are not translated like the
                // other labels.
                Text(pageKind.value.name)
            }
            DropdownMenu(
                expanded = pageMenu.value,
                onDismissRequest = { pageMenu.value = false },
            ) {
                // Offers every ClickTtPageKind constant, so a new enum entry appears here without
                // further changes.
                ClickTtPageKind.values().forEach { k ->
                    DropdownMenuItem(
                        onClick = {
                            pageKind.value = k
                            pageMenu.value = false
                        },
                    ) {
                        Text(k.name)
                    }
                }
            }
        }
        // The association picker is shown only for page kinds that are looked up per association.
        // Hidden fields keep their values and are still passed to the URL builder on Load.
        if (pageKind.value == ClickTtPageKind.LeaguePage ||
            pageKind.value == ClickTtPageKind.ClubInfo ||
            pageKind.value == ClickTtPageKind.RegionMeetings
        ) {
            Text(
                tr("mobile.clickTtBrowser.association", "Verband"),
                style = MaterialTheme.typography.caption,
                modifier = Modifier.padding(top = 8.dp),
            )
            Box(modifier = Modifier) {
                TextButton(onClick = { assocMenu.value = true }) {
                    Text(association.value)
                }
                DropdownMenu(
                    expanded = assocMenu.value,
                    onDismissRequest = { assocMenu.value = false },
                ) {
                    associations.forEach { a ->
                        DropdownMenuItem(
                            onClick = {
                                association.value = a
                                assocMenu.value = false
                            },
                        ) {
                            Text(a)
                        }
                    }
                }
            }
        }
        // Only LeaguePage and RegionMeetings use the league name, so it is hidden for ClubInfo and
        // DirectUrl.
        if (pageKind.value == ClickTtPageKind.LeaguePage ||
            pageKind.value == ClickTtPageKind.RegionMeetings
        ) {
            OutlinedTextField(
                value = clickTtLeagueField.value,
                onValueChange = { v -> clickTtLeagueField.value = v },
                label = {
                    Text(
                        tr(
                            "mobile.clickTtBrowser.leagueName",
                            "Liganame (z. B. HTTV 25/26)",
                        ),
                    )
                },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                singleLine = true,
            )
        }
        if (pageKind.value == ClickTtPageKind.ClubInfo) {
            OutlinedTextField(
                value = clickTtClubField.value,
                onValueChange = { v -> clickTtClubField.value = v },
                label = {
                    Text(
                        tr(
                            "mobile.clickTtBrowser.clubId",
                            "Vereins-ID (z. B. HTV00000)",
                        ),
                    )
                },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                singleLine = true,
            )
        }
        // Multi-line with two minimum lines so that long URLs remain readable while being edited.
        if (pageKind.value == ClickTtPageKind.DirectUrl) {
            OutlinedTextField(
                value = clickTtDirectUrl.value,
                onValueChange = { v -> clickTtDirectUrl.value = v },
                label = { Text("URL (https://…)") },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                singleLine = false,
                minLines = 2,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The URL is built only when Load is pressed. Editing fields afterwards does not
            // change the loaded page until Load is pressed again.
            Button(
                onClick = {
                    webUrl.value =
                        buildClickTtProxyUrl(
                            backendBase = dependencies.apiConfig.baseUrl,
                            // A WebView sends no auth headers, so the session token travels as sid.
                            sid = dependencies.authManager.state.value.token.orEmpty(),
                            page = pageKind.value,
                            association = association.value,
                            championship = clickTtLeagueField.value,
                            clubNumber = clickTtClubField.value,
                            directUrl = clickTtDirectUrl.value,
                        )
                    webLoadTick.value = UUID.randomUUID().toString()
                },
                enabled = canLoad(),
                modifier = Modifier.weight(1f).heightIn(min = PersonalHubTouchMin),
            ) {
                Text(tr("mobile.clickTtBrowser.load", "Laden"))
            }
            OutlinedButton(
                onClick = { webUrl.value = null },
                modifier = Modifier.heightIn(min = PersonalHubTouchMin),
            ) {
                Text(tr("mobile.clickTtBrowser.clear", "Leeren"))
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // The state is copied to a local val so the null check smart-casts and the lambdas below
        // capture a non-null String.
        val url = webUrl.value
        if (url != null) {
            // Weight 1f lets the WebView fill the height left in the column below the controls.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        loadUrl(url)
                    }
                },
                modifier = Modifier.fillMaxWidth().weight(1f),
                update = { view ->
                    view.loadUrl(url)
                },
            )
        } else {
            // Takes the same weighted space as the WebView, so the controls above stay in place
            // when switching between the two.
            Text(
                tr(
                    "mobile.clickTtBrowser.placeholder",
                    "Seite laden …",
                ),
                modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 16.dp),
            )
        }
    }
}
