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
private fun RowScope.templateItemText(dto: BillingTemplateDto) {
    Text("${dto.name} (v${dto.version})")
}

private fun onRecipientNameChange(recipientName: MutableState<String>, value: String) {
    recipientName.value = value
}

@Composable
private fun recipientNameLabel(language: String) {
    Text(translate(language, "billing.selfRecipientName", "Name / Empfänger"))
}

private fun onNameFlagChange(selfTemplateName: MutableState<Boolean>, value: Boolean) {
    selfTemplateName.value = value
}

private fun onIbanChange(recipientIban: MutableState<String>, value: String) {
    recipientIban.value = value
}

@Composable
private fun ibanLabel(language: String) {
    Text(translate(language, "billing.iban", "IBAN"))
}

private fun onIbanSelfFlagChange(selfTemplateIban: MutableState<Boolean>, value: Boolean) {
    selfTemplateIban.value = value
}

// Enabling the flag clears the entered IBAN.
private fun onIbanToggle(
    recipientIban: MutableState<String>,
    selfTemplateIban: MutableState<Boolean>,
    enabled: Boolean
) {
    if (enabled) {
        recipientIban.value = ""
    }
    selfTemplateIban.value = enabled
}

private fun onHourlyRateChange(hourlyRate: MutableState<String>, value: String) {
    hourlyRate.value = value
}

@Composable
private fun hourlyRateLabel(language: String) {
    Text(translate(language, "billing.hourlyRate", "Stundenlohn"))
}

private fun onSessionLabelChange(sessionLabel: MutableState<String>, value: String) {
    sessionLabel.value = value
}

@Composable
private fun sessionLabelText(language: String) {
    Text(translate(language, "billing.sessionLabel", "Bezeichnung Termine"))
}

private fun onSessionFlagChange(selfTemplateSessionLabel: MutableState<Boolean>, value: Boolean) {
    selfTemplateSessionLabel.value = value
}

private fun onLocationChange(locationText: MutableState<String>, value: String) {
    locationText.value = value
}

@Composable
private fun locationLabel(language: String) {
    Text(translate(language, "billing.locationText", "Ort"))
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

// Validates the selection, the hourly rate and both months before starting the generation.
private fun onGenerateClick(
    scope: CoroutineScope,
    selectedOrderId: MutableState<Int?>,
    selfTemplateId: MutableState<Int?>,
    hourlyRate: MutableState<String>,
    startMonth: MutableState<String>,
    endMonth: MutableState<String>,
    selectedPartnerId: MutableState<Int?>,
    locationText: MutableState<String>,
    note: MutableState<String>,
    selfTemplateName: MutableState<Boolean>,
    selfTemplateIban: MutableState<Boolean>,
    selfTemplateHourlyRate: MutableState<Boolean>,
    selfTemplateSessionLabel: MutableState<Boolean>,
    selfTemplateLocation: MutableState<Boolean>,
    selfTemplateNote: MutableState<Boolean>,
    recipientName: MutableState<String>,
    recipientIban: MutableState<String>,
    dependencies: AppDependencies,
    clubId: Int,
    generatorType: String,
    context: Context,
    sessionLabel: MutableState<String>,
    socialOpen: MutableState<BillingTransientKind?>,
    successMessage: MutableState<String?>,
    errorMessage: MutableState<String?>,
    isGenerating: MutableState<Boolean>,
    refreshTick: MutableIntState
) {
    // Every check before the launch returns silently, so an incomplete form starts no request and
    // leaves all messages unchanged.
    val orderId = selectedOrderId.value ?: return
    // The comma becomes a dot so a decimal comma parses too: "12,50" gives 12.5, while "12.5.0" or
    // an empty field stops here.
    val rate = hourlyRate.value.replace(',', '.').toDoubleOrNull() ?: return
    // Both months must pass the check; a single bad month is enough to abort.
    if (!monthYyyyMmOrNull(startMonth.value) || !monthYyyyMmOrNull(endMonth.value)) return
    scope.launch {
        // A missing template is only noticed inside the coroutine, but still before any state is
        // touched, so the screen stays as it was.
        val tid = selfTemplateId.value ?: return@launch
        // The overlay and old messages are cleared before the request so only the result of this
        // run is shown.
        socialOpen.value = null
        isGenerating.value = true
        errorMessage.value = null
        successMessage.value = null
        val result = dependencies.clubsRepository.createSelfBilling(
            clubId = clubId,
            generatorType = generatorType,
            startMonth = startMonth.value.trim(),
            endMonth = endMonth.value.trim(),
            selfTemplateId = tid,
            selfOrderId = orderId,
            selfPartnerId = selectedPartnerId.value?.takeIf { it > 0 },
            hourlyRate = rate,
            sessionLabel = sessionLabel.value.trim().takeIf { it.isNotEmpty() },
            locationText = locationText.value.trim().takeIf { it.isNotEmpty() },
            note = note.value.trim().takeIf { it.isNotEmpty() },
            templateKeys = SelfBillingTemplateKeys(
                recipientName = selfTemplateName.value,
                recipientIban = selfTemplateIban.value,
                hourlyRate = selfTemplateHourlyRate.value,
                sessionLabel = selfTemplateSessionLabel.value,
                location = selfTemplateLocation.value,
                note = selfTemplateNote.value
            ),
            recipientName = recipientName.value.trim().takeIf { it.isNotEmpty() },
            recipientIban = recipientIban.value.trim().takeIf { it.isNotEmpty() }
        )
        // The flag is reset before the download request, so the button label returns while the
        // download may still be running.
        isGenerating.value = false
        // A download is only requested after a successful creation and asks for the "both" format.
        val download = if (result.isSuccess) {
            dependencies.clubsRepository.getBillingDownload(
                clubId = clubId,
                billingId = result.getOrThrow().id,
                format = "both"
            )
        } else {
            null
        }
        when {
            result.isFailure -> {
                // An exception without a message falls back to the translated text.
                errorMessage.value = result.exceptionOrNull()?.message ?: translate(
                    context,
                    "billing.generateFailed",
                    "Abrechnung konnte nicht erzeugt werden"
                )
            }
            // Sharing needs a successful download; a missing file name from the server becomes
            // "billing.pdf".
            download?.isSuccess == true -> {
                successMessage.value = translate(context, "billing.generateOk", "Abrechnung wurde erzeugt")
                sharePdfResult(context, download, result.getOrThrow().fileName ?: "billing.pdf")
            }
            else -> {
                successMessage.value = translate(
                    context,
                    "billing.generateOkServer",
                    "Abrechnung wurde erzeugt. Der Download folgt bei bestehendem Server-Endpunkt."
                )
            }
        }
        // The tick is raised after success and failure alike, once the request has run.
        refreshTick.intValue++
    }
}

@Composable
private fun RowScope.generateButtonLabel(language: String, isGenerating: MutableState<Boolean>) {
    Text(
        if (isGenerating.value) "…" else translate(
            language,
            "billing.generateOwnBilling",
            "Abrechnung erzeugen und PDF teilen"
        )
    )
}
