/*
 * Shows a dialog with a club's internal tournament statistics for the last 12, 6 or 3 months,
 * filtered by age band and gender. Period, gender scope and band selection live in Compose state.
 * The private helpers turn that selection and the age options of the last answer into a query
 * string, and the LaunchedEffect fetches again whenever the club, the period or that string
 * changes. The first successful answer of a period that carries options selects all of its bands.
 * Results come as two rankings, by total points and by average per tournament, each shown up to 40
 * rows.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentStatsAgeOption
import de.elronex.tt_tagebuch.shared.api.models.InternalTournamentStatsDto
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings

/**
 * Gives one key per age band: "adult" for the adult band, otherwise bandNum as text, and skips
 * options flagged isNoClass. The LinkedHashSet drops duplicates and keeps first-seen order, so
 * youth 15 female, youth 15 open and adult give {"15", "adult"}.
 */
private fun allBandKeysFromOptions(options: List<InternalTournamentStatsAgeOption>): Set<String> {
    val set = LinkedHashSet<String>()
    for (option in options) {
        if (option.isNoClass == true) continue
        // A non-adult option without bandNum hits the continue inside the when and is skipped
        // entirely.
        val key = when (option.band) {
            "adult" -> "adult"
            else -> option.bandNum?.toString() ?: continue
        }
        set.add(key)
    }
    return set
}

/**
 * Turns selected band keys into option keys of the form tt|band|gender and keeps only those the
 * options contain, in selection order, female before open. A scope of "female" adds only female
 * keys; any other scope adds both. Example: bands {"15"}, scope "all", option keys tt|15|female
 * and tt|adult|open give [tt|15|female].
 */
private fun effectiveAgeClassKeys(
    options: List<InternalTournamentStatsAgeOption>,
    selectedBandKeys: Set<String>,
    genderScope: String,
): List<String> {
    val keySet = options.map { it.key }.toSet()
    val genders = if (genderScope == "female") {
        listOf("female")
    } else {
        listOf("female", "open")
    }
    val out = mutableListOf<String>()
    for (bk in selectedBandKeys) {
        for (g in genders) {
            val k = if (bk == "adult") "tt|adult|$g" else "tt|$bk|$g"
            if (k in keySet) out.add(k)
        }
    }
    return out
}

/** null = Filter aus (alle Backend-Kombinationen); "" = leere Auswahl; sonst CSV. */
private fun buildAgeClassKeysQuery(
    options: List<InternalTournamentStatsAgeOption>,
    selectedBandKeys: Set<String>,
    genderScope: String,
): String? {
    // No options yet, as before the first answer, means no filter.
    if (options.isEmpty()) return null
    val keySet = options.map { it.key }.toSet()
    val effective = effectiveAgeClassKeys(options, selectedBandKeys, genderScope).toSet()
    // Nothing selected, or no selected band present in the options, gives the empty query rather
    // than null.
    if (effective.isEmpty()) return ""
    // A selection equal to every option key is sent as null, the same value as the unfiltered
    // first request, so choosing all again does not change the effect key.
    if (effective == keySet) return null
    // Otherwise the keys are joined by commas, e.g. "tt|15|female,tt|15|open".
    return effective.joinToString(",")
}

/**
 * Keeps the first option seen for each band key as its example, with the same skips as
 * allBandKeysFromOptions. It sorts by bandNum, giving adult 1000 so it comes after any band below
 * that: youth 18, youth 13 and adult are listed as 13, 18, adult.
 */
private fun bandOptionsForUi(
    options: List<InternalTournamentStatsAgeOption>,
): List<Pair<String, InternalTournamentStatsAgeOption>> {
    val byBand = LinkedHashMap<String, InternalTournamentStatsAgeOption>()
    for (option in options) {
        if (option.isNoClass == true) continue
        val bk = when (option.band) {
            "adult" -> "adult"
            else -> option.bandNum?.toString() ?: continue
        }
        if (bk !in byBand) byBand[bk] = option
    }
    return byBand.entries.sortedBy { (_, option) ->
        if (option.band == "adult") 1000 else option.bandNum ?: 0
    }.map { it.key to it.value }
}

/**
 * A youth band with a number reads "J" plus the number, e.g. J15; adult uses the translated label;
 * anything else shows bandNum or nothing.
 */
private fun formatBandLabel(o: InternalTournamentStatsAgeOption, tr: (String, String) -> String): String =
    when {
        o.band == "youth" && o.bandNum != null -> "J${o.bandNum}"
        o.band == "adult" -> tr("tournaments.internalStatsTtAdult", "Erwachsene")
        else -> o.bandNum?.toString().orEmpty()
    }

@Composable
fun InternalTournamentStatsDialog(
    clubId: Int,
    dependencies: AppDependencies,
    onDismiss: () -> Unit,
) {
    val lang = LocalLanguageCode.current
    // Starts at 12, matching the first period button.
    var months by remember { mutableStateOf(12) }
    var genderScope by remember { mutableStateOf("all") }
    // Stays empty until the first answer with options fills it; bandsInitialized limits that fill
    // to once per chosen period.
    var selectedBandKeys by remember { mutableStateOf<Set<String>>(emptySet()) }
    var bandsInitialized by remember { mutableStateOf(false) }
    var stats by remember { mutableStateOf<InternalTournamentStatsDto?>(null) }
    // The options of the last answer. A failed request clears stats but not these, so the query
    // and with it the effect key stay as they were, and nothing reloads by itself.
    var ageOptions by remember { mutableStateOf<List<InternalTournamentStatsAgeOption>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Recomputed only when options, bands or gender scope change; the LaunchedEffect below
    // compares the resulting string, so an equal query does not start a new request.
    val ageClassQuery = remember(ageOptions, selectedBandKeys, genderScope) {
        buildAgeClassKeysQuery(ageOptions, selectedBandKeys, genderScope)
    }

    // A change of any key cancels the running coroutine and starts a new request; loading and
    // error are reset first so the spinner shows and an old error disappears.
    LaunchedEffect(clubId, months, ageClassQuery) {
        loading = true
        error = null
        runCatching {
            dependencies.tournamentsApi.getInternalTournamentStats(
                clubId,
                months,
                ageClassQuery,
            )
        }.onSuccess {
            stats = it
            ageOptions = it.ageClassOptions
            // On the first answer of a period, every band is selected and the gender scope is
            // reset. If the query built from that differs from the one just sent, the effect runs
            // once more with it.
            if (!bandsInitialized && it.ageClassOptions.isNotEmpty()) {
                selectedBandKeys = allBandKeysFromOptions(it.ageClassOptions)
                genderScope = "all"
                bandsInitialized = true
            }
        }.onFailure {
            // Shows the exception's message, or the translated fallback when it has none; clearing
            // stats hides the result lists.
            error = it.message ?: tr(lang, "mobile.loadingError", "Fehler beim Laden")
            stats = null
        }
        // Reached after both outcomes, so the period buttons are enabled again and the spinner
        // goes away.
        loading = false
    }

    val scrollState = rememberScrollState()

    StableAlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr(lang, "tournaments.internalStatsTitle", "Interne Turnier-Statistik (Einzel)")) },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 520.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Choosing a period clears the band selection and the init flag. While the old
                    // options are still in ageOptions, this makes the query "" for the new request.
                    // Its success handler then selects every band of the new period, which can
                    // change the query and fetch again.
                    listOf(
                        12 to tr(lang, "tournaments.internalStatsLast12Months", "Letzte 12 Monate"),
                        6 to tr(lang, "tournaments.internalStatsLast6Months", "Letzte 6 Monate"),
                        3 to tr(lang, "tournaments.internalStatsLast3Months", "Letzte 3 Monate"),
                    ).forEach { (m, label) ->
                        TextButton(
                            onClick = {
                                months = m
                                bandsInitialized = false
                                selectedBandKeys = emptySet()
                            },
                            enabled = !loading,
                        ) {
                            // The active period is marked with a check sign and bold text; all
                            // three buttons are disabled while a request runs.
                            Text(
                                text = if (months == m) "✓ $label" else label,
                                fontWeight = if (months == m) FontWeight.Bold else FontWeight.Normal,
                                style = MaterialTheme.typography.caption,
                            )
                        }
                    }
                }
                if (loading) {
                    CircularProgressIndicator(modifier = Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
                }
                error?.let {
                    Text(it, modifier = Modifier.padding(vertical = 8.dp), color = MaterialTheme.colors.error)
                }
                // Results stay hidden while loading, even though the previous stats remain in
                // state until the new answer arrives.
                stats?.let { data ->
                    if (!loading) {
                        // The translated text must keep the {count} placeholder for the number to
                        // appear.
                        Text(
                            text = tr(lang, "tournaments.internalStatsTournamentsInPeriod", "{count} Turniere im Zeitraum.")
                                .replace("{count}", "${data.tournamentCount}"),
                            modifier = Modifier.padding(bottom = 6.dp),
                            style = MaterialTheme.typography.body2,
                        )
                        Text(
                            tr(lang, "tournaments.internalStatsPointsExplain", "Punkte: Gruppenplatz als % plus K.-o.-Bonus."),
                            modifier = Modifier.padding(bottom = 8.dp),
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                            style = MaterialTheme.typography.caption,
                        )
                        // Built from the shown answer's options; if there are no bands, the whole
                        // filter block, headings and buttons included, is left out.
                        val bandRows = bandOptionsForUi(data.ageClassOptions)
                        if (bandRows.isNotEmpty()) {
                            Text(
                                tr(lang, "tournaments.internalStatsAgeFilter", "Altersklassen"),
                                fontWeight = FontWeight.SemiBold,
                            )
                            Row(
                                modifier = Modifier.padding(vertical = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Selecting all bands with scope "all" can bring the query back to
                                // null, the same as the unfiltered request.
                                OutlinedButton(
                                    onClick = {
                                        selectedBandKeys = allBandKeysFromOptions(data.ageClassOptions)
                                        genderScope = "all"
                                    },
                                ) {
                                    Text(tr(lang, "tournaments.internalStatsAgeSelectAll", "Alle"), style = MaterialTheme.typography.caption)
                                }
                                // Clearing the bands makes the query the empty string, and a
                                // request is still started with that empty value.
                                OutlinedButton(
                                    onClick = { selectedBandKeys = emptySet() },
                                ) {
                                    Text(tr(lang, "tournaments.internalStatsAgeSelectNone", "Keine"), style = MaterialTheme.typography.caption)
                                }
                            }
                            bandRows.forEach { (bandKey, exampleOption) ->
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // Each toggle changes selectedBandKeys and so the remembered
                                    // query; a new request follows whenever the resulting string
                                    // differs.
                                    Checkbox(
                                        checked = bandKey in selectedBandKeys,
                                        onCheckedChange = { checked ->
                                            selectedBandKeys = if (checked) {
                                                selectedBandKeys + bandKey
                                            } else {
                                                selectedBandKeys - bandKey
                                            }
                                        },
                                    )
                                    // The translator lambda lets formatBandLabel look up the adult
                                    // label in the current language.
                                    Text(formatBandLabel(exampleOption) { k, fb -> tr(lang, k, fb) })
                                }
                            }
                            Text(
                                tr(lang, "tournaments.internalStatsFilterGenderColumn", "Geschlecht"),
                                modifier = Modifier.padding(top = 8.dp),
                                fontWeight = FontWeight.SemiBold,
                            )
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // Scope "all" filters on both the female and the open keys of the
                                // chosen bands.
                                TextButton(onClick = { genderScope = "all" }) {
                                    val label = tr(lang, "tournaments.internalStatsGenderScopeAll", "Alle")
                                    Text(
                                        if (genderScope == "all") "✓ $label" else label,
                                        style = MaterialTheme.typography.caption,
                                    )
                                }
                                // Scope "female" keeps only the female keys; see
                                // effectiveAgeClassKeys.
                                TextButton(onClick = { genderScope = "female" }) {
                                    val label = tr(lang, "tournaments.internalStatsGenderScopeGirls", "Mädchen/Frauen")
                                    Text(
                                        if (genderScope == "female") "✓ $label" else label,
                                        style = MaterialTheme.typography.caption,
                                    )
                                }
                            }
                            Divider(modifier = Modifier.padding(vertical = 8.dp))
                        }
                        Text(tr(lang, "tournaments.internalStatsAbsoluteRank", "Absolut"), fontWeight = FontWeight.SemiBold)
                        // An empty ranking shows a placeholder text instead of rows.
                        if (data.absoluteRanking.isEmpty()) {
                            Text(tr(lang, "tournaments.internalStatsEmpty", "Keine Daten"), style = MaterialTheme.typography.caption)
                        } else {
                            // Shows at most the first 40 rows. The rank number is the list
                            // position plus one, so it follows the server's order, and trim drops
                            // the trailing space when lastName is null.
                            data.absoluteRanking.take(40).forEachIndexed { index, row ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        "${index + 1}. ${row.firstName.orEmpty()} ${row.lastName.orEmpty()}".trim(),
                                        modifier = Modifier.weight(1f),
                                    )
                                    // Two decimals via String.format, which uses the device's
                                    // default locale for the decimal separator; a null total shows
                                    // an en dash.
                                    Text(
                                        text = row.totalPoints?.let { String.format("%.2f", it) } ?: "–",
                                        fontWeight = FontWeight.Medium,
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(tr(lang, "tournaments.internalStatsAverageRank", "Ø pro Turnier"), fontWeight = FontWeight.SemiBold)
                        if (data.averageRanking.isEmpty()) {
                            Text(tr(lang, "tournaments.internalStatsEmpty", "Keine Daten"), style = MaterialTheme.typography.caption)
                        } else {
                            // Same 40-row cut and numbering as the absolute list.
                            data.averageRanking.take(40).forEachIndexed { index, row ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        "${index + 1}. ${row.firstName.orEmpty()} ${row.lastName.orEmpty()}".trim(),
                                        modifier = Modifier.weight(1f),
                                    )
                                    // The average is printed with toString and no rounding, unlike
                                    // the totals above.
                                    Text(
                                        text = row.averagePoints?.toString() ?: "–",
                                        fontWeight = FontWeight.Medium,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(tr(lang, "common.close", "Schließen"))
            }
        },
    )
}

/**
 * Looks a key up in MobileStrings for the given language, with the German text as fallback.
 */
private fun tr(lang: String, key: String, fallback: String): String = MobileStrings.get(lang, key, fallback)

/**
 * Binds a language code into a (key, fallback) lookup of the shape formatBandLabel expects.
 */
private fun internalTournamentStatsTranslator(languageCode: String): (String, String) -> String {
    return { k, de -> internalTournamentStatsDialogTr(languageCode, k, de) }
}

/**
 * Delegates straight to tr.
 */
private fun internalTournamentStatsDialogTr(lang: String, key: String, fallback: String): String = tr(lang, key, fallback)
