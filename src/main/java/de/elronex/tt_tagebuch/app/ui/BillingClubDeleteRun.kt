/*
 * Deletes a billing run through the billing API and reports the result through Compose state
 * holders. On success it bumps the refresh counter, clears the pending delete target and sets a
 * translated info message.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.BillingRunDto

internal suspend fun billingClubDeleteRun(
    target: BillingRunDto,
    dependencies: AppDependencies,
    refresh: MutableIntState,
    deleteRunTarget: MutableState<BillingRunDto?>,
    languageCode: String,
    info: MutableState<String?>,
    err: MutableState<String?>,
) {
    // Any exception from the delete call puts its message into err and leaves refresh, the target
    // and info unchanged.
    runCatching { dependencies.billingApi.deleteRun(target.id) }
        .onSuccess {
            refresh.intValue++
            deleteRunTarget.value = null
            info.value = tr(languageCode, "billing.deleteSuccess", "Gelöscht")
        }
        .onFailure { err.value = it.message }
}
