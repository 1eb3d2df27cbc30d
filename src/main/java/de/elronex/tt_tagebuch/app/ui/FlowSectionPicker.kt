/*
 * Shows a flow's sections as a tappable list and, once one is tapped, shows that section's flow in
 * place of the list. The tapped index is kept in saveable state, and the back callback handed to
 * the flow clears it, which brings the list back. BillingOrdersEntry and ClubAdminEntry each pass
 * their enum sections with a label key and German fallback, and bind the flow to their screen.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies

/**
 * The More list's entry of a flow with several sections: lists the sections (label key and German
 * fallback) and opens the flow with the one tapped; the flow's back returns to this list.
 */
@Composable
internal fun <T : Enum<T>> FlowSectionPicker(
    sections: List<Pair<T, Pair<String, String>>>,
    onBack: () -> Unit,
    flow: @Composable (T, () -> Unit) -> Unit,
) {
    val lang = LocalLanguageCode.current
    // The position in sections is saved, not the enum value, because a plain Int can be saved as
    // it is. sections must therefore keep the same order and size between compositions and after a
    // restore, or sections[it] opens another section or throws.
    var open by rememberSaveable { mutableStateOf<Int?>(null) }
    val current = open?.let { sections[it].first }
    if (current != null) {
        // The return keeps the list from being drawn, so the flow and the list never show
        // together.
        flow(current) { open = null }
        return
    }
    Column(Modifier.fillMaxSize()) {
        // label is the pair of translation key and German fallback that tr resolves for the
        // current language.
        sections.forEachIndexed { index, (_, label) ->
            Text(
                tr(lang, label.first, label.second),
                Modifier.fillMaxWidth().clickable { open = index }.padding(16.dp),
            )
            Divider()
        }
        TextButton(onClick = onBack, modifier = Modifier.padding(8.dp)) { Text(tr(lang, "common.back", "Zurück")) }
    }
}

@Composable
internal fun BillingOrdersEntry(dependencies: AppDependencies, onBack: () -> Unit) =
    FlowSectionPicker(
        listOf(
            BillingOrdersSection.Orders to ("navigation.orders" to "Bestellungen"),
            BillingOrdersSection.Billing to ("navigation.billing" to "Abrechnung"),
        ),
        onBack,
    ) { section, back -> BillingOrdersFlowScreen(section, dependencies, back) }

@Composable
internal fun ClubAdminEntry(dependencies: AppDependencies, onBack: () -> Unit) =
    FlowSectionPicker(
        listOf(
            ClubAdminSettingsSection.Pending to ("navigation.approvals" to "Freigaben"),
            ClubAdminSettingsSection.Permissions to ("navigation.permissions" to "Berechtigungen"),
            ClubAdminSettingsSection.Logs to ("navigation.logs" to "Logs"),
        ),
        onBack,
    ) { section, back -> ClubAdminFlowScreen(section, dependencies, back) }
