/*
 * Provides Compose pieces for a billing-template screen, driven by MutableState objects that the
 * caller owns and passes in. A template row can show a delete button that only stores the template
 * in shared state. Month fields get labels and setters that write straight into their state. A
 * dropdown chooser resolves a stored id against the template list, and each menu item sets that id
 * and closes the menu.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.shared.api.models.BillingTemplateDto

@Composable
internal fun TemplateRow(showDelete: Boolean, dto: BillingTemplateDto, selectedTemplate: MutableState<BillingTemplateDto?>, strings: String) {
    Row(
        Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Text("${dto.name} (v${dto.version})", fontWeight = FontWeight.Medium)
            // The description line appears only when it is non-null and not blank, so an empty or
            // whitespace-only description leaves just the name and version line.
            dto.description?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.caption) }
        }
        if (showDelete) {
            // Tapping does not delete anything here; it only writes this dto into selectedTemplate
            // for whatever code observes that state.
            TextButton(onClick = { selectedTemplate.value = dto }) {
                Text(tr(strings, "billing.deleteTemplate", "L\u00f6schen"), color = MaterialTheme.colors.error)
            }
        }
    }
}

private fun onMonthFromChange(monthFrom: MutableState<String>, value: String) {
    monthFrom.value = value
}

@Composable
private fun MonthFromLabel(strings: String) {
    Text(tr(strings, "billing.monthFrom", "Monat von (YYYY-MM)"))
}

private fun onMonthToChange(monthTo: MutableState<String>, value: String) {
    monthTo.value = value
}

@Composable
private fun MonthToLabel(strings: String) {
    Text(tr(strings, "billing.monthTo", "Monat bis (YYYY-MM)"))
}

// Opens the template menu only while the chooser is enabled.
private fun openTemplateMenu(enabled: Boolean, openEditor: MutableState<Boolean>) {
    if (enabled) {
        openEditor.value = true
    }
}

private fun closeTemplateMenu(openEditor: MutableState<Boolean>) {
    openEditor.value = false
}

@Composable
private fun SelectedTemplateLabel(selectedId: MutableState<Int?>, templates: MutableState<List<BillingTemplateDto>>, strings: String) {
    // A null id, or an id missing from the current list, yields null and shows the fallback text;
    // for example, id 5 against templates 3 and 4 shows it.
    val selected = templates.value.firstOrNull { it.id == selectedId.value }
    Text(selected?.let { "${it.name} (v${it.version})" } ?: tr(strings, "common.choose", "W\u00e4hlen"))
}

@Composable
private fun ColumnScope.TemplateMenu(
    templates: MutableState<List<BillingTemplateDto>>,
    selectedId: MutableState<Int?>,
    openEditor: MutableState<Boolean>,
) {
    templates.value.forEach { dto ->
        DropdownMenuItem(onClick = {
            selectedId.value = dto.id
            openEditor.value = false
        }) {
            templateItemText(dto)
        }
    }
}
