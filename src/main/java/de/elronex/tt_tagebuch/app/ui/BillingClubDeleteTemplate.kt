/*
 * Deletes a billing template through the billing API. On success it clears the pending delete
 * target and bumps the refresh counter. It also drops the selection when that selection pointed at
 * the deleted template, and sets a translated info message.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.BillingTemplateDto

internal suspend fun billingClubDeleteTemplate(
    target: BillingTemplateDto,
    dependencies: AppDependencies,
    deleteTemplateTarget: MutableState<BillingTemplateDto?>,
    selectedTemplateId: MutableState<Int?>,
    refresh: MutableIntState,
    languageCode: String,
    info: MutableState<String?>,
    err: MutableState<String?>,
) {
    runCatching { dependencies.billingApi.deleteTemplate(target.id) }
        .onSuccess {
            deleteTemplateTarget.value = null
            // The selection is cleared only when it matches the deleted id. For example, selected
            // 5 and deleted 5 gives null, while selected 3 stays 3.
            if (selectedTemplateId.value == target.id) selectedTemplateId.value = null
            refresh.intValue++
            info.value = tr(languageCode, "billing.deleteTemplateSuccess", "Vorlage gelöscht")
        }
        .onFailure { err.value = it.message }
}
