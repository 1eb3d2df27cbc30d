/*
 * Renders one billing run as a card showing recipient, period, hourly rate and status, with
 * buttons to generate a PDF and to delete the run. None of these composables own state: the caller
 * passes MutableState holders for selected ids, package hint, PDF percentage and the run pending
 * deletion, and the card and the coroutines it launches read or write them. Deletion takes two
 * steps. The card only stores the run in runToDelete; DeleteTitle, DeleteConfirmText and
 * DeleteRunButton supply the texts and the action that launches billingClubDeleteRun, and
 * clearSelectedRun resets the stored run.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.BillingRunDto
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun BillingRunCard(
    run: BillingRunDto,
    uiLanguageCode: String?,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    context: Context,
    canManage: Boolean,
    selectedIds: MutableState<Set<Int>>,
    packageHint: MutableState<String?>,
    pdfPercent: MutableIntState,
    runToDelete: MutableState<BillingRunDto?>,
) {
    Column(Modifier.padding(12.dp)) {
        // Each nullable run field is shown as "–", so a run without recipient or dates still
        // renders a full card.
        Text(run.selfRecipientName ?: "–", fontWeight = FontWeight.Medium)
        Text(
            "${run.periodStart ?: "–"} – ${run.periodEnd ?: "–"}",
            style = MaterialTheme.typography.caption,
        )
        Text(
            text = "${tr(uiLanguageCode, "billing.hourlyRate", "Stundenlohn")}: ${run.hourlyRate} · ${tr(uiLanguageCode, "common.status", "Status")}: ${run.status ?: "–"}",
            style = MaterialTheme.typography.caption,
        )
        Row(
            Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A run whose PDF is currently being generated keeps its button disabled.
            val busy = run.id in selectedIds.value
            // Generation runs in the caller's scope, and a null UI language is replaced by
            // MobileStrings.DEFAULT_LANGUAGE before it is passed on.
            Button(onClick = { scope.launch { billingClubGenerateRun(run, selectedIds, packageHint, dependencies, uiLanguageCode ?: MobileStrings.DEFAULT_LANGUAGE, context, pdfPercent) } }, enabled = !busy) {
                Text(if (busy) "…" else tr(uiLanguageCode, "billing.generateAndDownloadPdf", "PDF"))
            }
            // The delete action appears only when the caller allows management and runDeletable
            // accepts the run's status. Clicking it just records the run in runToDelete and
            // deletes nothing yet.
            if (canManage && runDeletable(run.status)) {
                TextButton(onClick = { runToDelete.value = run }) {
                    Text(tr(uiLanguageCode, "billing.deleteBilling", "Löschen"), color = MaterialTheme.colors.error)
                }
            }
        }
    }
}

@Composable
fun DeleteRunButton(
    scope: CoroutineScope,
    dependencies: AppDependencies,
    run: BillingRunDto,
    uiLanguageCode: String?,
    pdfPercent: MutableIntState,
    runToDelete: MutableState<BillingRunDto?>,
    packageHint: MutableState<String?>,
    selectedIds: MutableState<Set<Int>>,
) {
    // Deletion is launched asynchronously, and the same language fallback as for PDF generation
    // applies here.
    TextButton(onClick = { scope.launch { billingClubDeleteRun(run, dependencies, pdfPercent, runToDelete, uiLanguageCode ?: MobileStrings.DEFAULT_LANGUAGE, packageHint, packageHint) } }) {
        Text(tr(uiLanguageCode, "billing.deleteBilling", "Löschen"))
    }
}

@Composable
fun DeleteTitle(uiLanguageCode: String?) {
    Text(tr(uiLanguageCode, "billing.deleteBilling", "Löschen"))
}

@Composable
fun DeleteConfirmText(uiLanguageCode: String?) {
    Text(tr(uiLanguageCode, "billing.deleteConfirm", "Abrechnungslauf wirklich löschen?"))
}

fun clearSelectedRun(runToDelete: MutableState<BillingRunDto?>) {
    // Setting the value to null leaves no run pending deletion.
    runToDelete.value = null
}
