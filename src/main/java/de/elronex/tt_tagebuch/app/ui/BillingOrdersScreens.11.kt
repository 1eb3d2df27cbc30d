/*
 * Supplies small pieces for a billing form: change handlers that each write one value into a
 * MutableState the caller owns, and composables that show a label by passing a translation key and
 * a German default text to tr. The handlers keep no state of their own. Any composable reading
 * those states recomposes when a handler writes to them.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.BillingTemplateDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun RowScope.templateItemText(dto: BillingTemplateDto) {
    // Shows the template name followed by its version; for example, name "Standard" with version 3
    // shows "Standard (v3)".
    Text("${dto.name} (v${dto.version})")
}

private fun onRecipientNameChange(recipientName: MutableState<String>, value: String) {
    recipientName.value = value
}

@Composable
private fun recipientNameLabel(language: String) {
    Text(tr(language, "billing.selfRecipientName", "Name / Empfänger"))
}

private fun onNameFlagChange(selfTemplateName: MutableState<Boolean>, value: Boolean) {
    selfTemplateName.value = value
}

private fun onIbanChange(recipientIban: MutableState<String>, value: String) {
    recipientIban.value = value
}

@Composable
private fun ibanLabel(language: String) {
    Text(tr(language, "billing.iban", "IBAN"))
}

/**
 * Unlike onIbanToggle, this sets the flag but leaves the entered IBAN as it is.
 */
private fun onIbanSelfFlagChange(selfTemplateIban: MutableState<Boolean>, value: Boolean) {
    selfTemplateIban.value = value
}

// Enabling the flag clears the entered IBAN.
private fun onIbanToggle(
    recipientIban: MutableState<String>,
    selfTemplateIban: MutableState<Boolean>,
    enabled: Boolean
) {
    // Only the enabling case clears the IBAN. Turning the flag off keeps the field as it is, so an
    // IBAN cleared earlier is not restored.
    if (enabled) {
        recipientIban.value = ""
    }
    // The flag is written after the clear, so by the time the flag reads true the IBAN is already
    // empty.
    selfTemplateIban.value = enabled
}

private fun onHourlyRateChange(hourlyRate: MutableState<String>, value: String) {
    hourlyRate.value = value
}

@Composable
private fun hourlyRateLabel(language: String) {
    Text(tr(language, "billing.hourlyRate", "Stundenlohn"))
}

private fun onSessionLabelChange(sessionLabel: MutableState<String>, value: String) {
    sessionLabel.value = value
}

@Composable
private fun sessionLabelText(language: String) {
    Text(tr(language, "billing.sessionLabel", "Bezeichnung Termine"))
}

private fun onSessionFlagChange(selfTemplateSessionLabel: MutableState<Boolean>, value: Boolean) {
    selfTemplateSessionLabel.value = value
}

private fun onLocationChange(locationText: MutableState<String>, value: String) {
    locationText.value = value
}

@Composable
private fun locationLabel(language: String) {
    Text(tr(language, "billing.locationText", "Ort"))
}

private fun onLocationFlagChange(selfTemplateLocation: MutableState<Boolean>, value: Boolean) {
    selfTemplateLocation.value = value
}

private fun onNoteChange(note: MutableState<String>, value: String) {
    note.value = value
}

private fun onHourlyFlagChange(selfTemplateHourlyRate: MutableState<Boolean>, value: Boolean) {
    selfTemplateHourlyRate.value = value
}

private fun onNoteFlagChange(selfTemplateNote: MutableState<Boolean>, value: Boolean) {
    selfTemplateNote.value = value
}

@Composable
private fun RowScope.generateButtonLabel(language: String, isGenerating: MutableState<Boolean>) {
    // While isGenerating is true, the label shrinks to an ellipsis instead of the text. Because it
    // reads isGenerating.value, the label recomposes when generation starts or ends.
    Text(
        if (isGenerating.value) "…" else tr(
            language,
            "billing.generateOwnBilling",
            "Abrechnung erzeugen und PDF teilen"
        )
    )
}
