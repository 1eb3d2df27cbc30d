/*
 * Groups the personal hub: an entry list, a router that shows one of four screens, and helpers
 * shared by those screens. PersonalHubEntry hands FlowSectionPicker each destination with a string
 * key and a German fallback label. It also passes a lambda that renders PersonalHubFlowScreen with
 * the back callback the picker supplies. The router then draws the screen for that destination.
 * Screens build their header with PersonalHubTopBar, and formatDateTimeUi turns stored ISO
 * timestamps into display text.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * Each value has a branch in PersonalHubFlowScreen and an entry in PersonalHubEntry, so a new
 * value needs both.
 */
enum class PersonalHubDestination { PersonalLanguage, MyTischtennisAccount, ClickTtAccount, ClickTtBrowser }

/** Page kinds of the click-TT browser; the order is the menu order. */
enum class ClickTtPageKind { LeaguePage, RegionMeetings, ClubInfo, DirectUrl, PresetHttvHome, PresetTtdeLogin }

@Composable
fun PersonalHubFlowScreen(
    destination: PersonalHubDestination,
    dependencies: AppDependencies,
    onBack: () -> Unit,
) {
    // The system back gesture calls the same onBack as the top bar arrow, so both leave the flow
    // the same way.
    BackHandler(onBack = onBack)
    // The when has no else branch, so adding a destination value fails compilation until it is
    // routed here.
    when (destination) {
        PersonalHubDestination.PersonalLanguage -> PersonalLanguageScreen(dependencies, onBack)
        PersonalHubDestination.MyTischtennisAccount -> MyTischtennisAccountScreen(dependencies, onBack)
        PersonalHubDestination.ClickTtAccount -> ClickTtAccountScreen(dependencies, onBack)
        PersonalHubDestination.ClickTtBrowser -> ClickTtBrowserScreen(dependencies, onBack)
    }
}

@Composable
internal fun PersonalHubTopBar(
    title: String,
    onBack: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
        }
        Text(
            text = title,
            style = MaterialTheme.typography.h6,
            fontWeight = FontWeight.SemiBold,
        )
    }
    // Adds an 8 dp gap between the header row and whatever the calling screen places below it.
    Spacer(modifier = Modifier.height(8.dp))
}

// Falls back to the raw ISO text (date and time part) when parsing fails.
internal fun formatDateTimeUi(iso: String?): String {
    // Null, empty and whitespace-only input all show an en dash rather than an empty label.
    if (iso.isNullOrBlank()) return "\u2013"
    return try {
        OffsetDateTime.parse(iso)
            .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
    } catch (_: Exception) {
        // The first 19 characters cover the yyyy-MM-ddTHH:mm:ss layout, so seconds stay and any
        // offset or fraction is cut. Shorter input is kept whole with T replaced.
        iso.take(19).replace('T', ' ')
    }
}

@Composable
private fun PersonalLanguageScreen(
    dependencies: AppDependencies,
    onBack: () -> Unit,
) {
    // s is the current language code, and tr returns the MobileStrings text for a key or the
    // German fallback.
    val s = LocalLanguageCode.current
    fun tr(key: String, fallback: String): String = MobileStrings.get(s, key, fallback)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(PersonalHubPad),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PersonalHubTopBar(tr("settings.personalSettings", "Persönliche Einstellungen"), onBack)
        Card(modifier = Modifier.fillMaxWidth(), elevation = 1.dp) {
            personalLanguageScreenContent(s, dependencies)
        }
    }
}

private val PersonalHubPad = 20.dp
private val PersonalHubTouchMin = 48.dp
/**
 * Maps the two preset page kinds to fixed start URLs. The other ClickTtPageKind values have no
 * entry in this map.
 */
internal val clickTtPresetUrls = mapOf(
    ClickTtPageKind.PresetHttvHome to "https://httv.de",
    ClickTtPageKind.PresetTtdeLogin to "https://ttde-id.liga.nu/oauth2/authz/ttde?scope=nuLiga&response_type=code&redirect_uri=https%3A%2F%2Fhttv.click-tt.de%2Fcgi-bin%2FWebObjects%2FnuLigaTTDE.woa%2Fwa%2FoAuthLogin&state=nonce%3DYOUR_STATE_NONCE&client_id=YOUR_CLIENT_ID",
)

/**
 * Each pair is a translation key and the German fallback label, in the order the destinations are
 * listed.
 */
@Composable
internal fun PersonalHubEntry(dependencies: AppDependencies, onBack: () -> Unit) =
    FlowSectionPicker(
        listOf(
            PersonalHubDestination.PersonalLanguage to ("navigation.personalSettings" to "Persönliche Einstellungen"),
            PersonalHubDestination.MyTischtennisAccount to ("navigation.myTischtennisAccount" to "myTischtennis-Account"),
            PersonalHubDestination.ClickTtAccount to ("navigation.clickTtAccount" to "click-TT-Account"),
            PersonalHubDestination.ClickTtBrowser to ("navigation.clickTtBrowser" to "click-TT"),
        ),
        onBack,
    ) { destination, back -> PersonalHubFlowScreen(destination, dependencies, back) }
