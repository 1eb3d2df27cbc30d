/*
 * Renders one order as an editable card. Text fields show draft values from `row` and send each
 * edit to an update helper together with `rowsStateHolder` and `dto`. Status buttons and the paid
 * switch save at once through their own helpers, while the bottom button saves the whole row
 * through `launchSaveRow`. `savingIdsState` holds the ids of orders with a save in progress; the
 * save controls check it for `dto.id`. `messageState` is handed to every save helper.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderDto
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

// Editable card content for one order: item, status buttons, cost and payment fields,
// budget, open amount, the latest history entries and the save button.
@Composable
fun OrderEditRowContent(
    dto: MemberOrderDto,
    row: OrderEditRow,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    clubId: Int,
    memberId: Int,
    rowsStateHolder: MutableState<List<OrderEditRow>>,
    language: String,
    savingIdsState: MutableState<Set<Int>>,
    messageState: MutableState<String?>,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Joins only the non-null parts with " · ". With no club, the header shows just first and
        // last name. If all three parts are null, the header is empty.
        Text(
            listOfNotNull(dto.club?.name, dto.member?.firstName, dto.member?.lastName).joinToString(" · "),
            fontWeight = FontWeight.SemiBold,
        )
        // The field shows the draft, not the dto value, so an edit shows up only after
        // `updateItemValue` changes the row in `rowsStateHolder` and the card recomposes.
        OutlinedTextField(
            value = row.draftItem,
            onValueChange = { updateItemValue(rowsStateHolder, dto, it) },
            label = { itemLabel(language) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        Text(tr(language, "orders.status", "Status"), style = MaterialTheme.typography.caption)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each status pair gives one button. A click passes that code straight to
            // `saveFlagsAction`, so a status change does not wait for the save button.
            orderStatuses.forEach { (code, labelKey) ->
                TextButton(
                    onClick = {
                        saveFlagsAction(dto, code, scope, rowsStateHolder, savingIdsState, dependencies, messageState)
                    },
                    enabled = !savingIdsState.value.contains(dto.id),
                ) {
                    // The label gets `row` as well, so the button text can depend on the draft
                    // state.
                    draftStatusButtonText(labelKey, code, row, language)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both fields use weight 1f, so cost and paid amount split the row width equally.
            OutlinedTextField(
                value = row.draftCost,
                onValueChange = { updateCostValue(rowsStateHolder, dto, it) },
                label = { costLabel(language) },
                modifier = Modifier.weight(1f),
                singleLine = true,
            )
            OutlinedTextField(
                value = row.draftPaidAmount,
                onValueChange = { updatePaidValue(rowsStateHolder, dto, it) },
                label = { paidLabel(language) },
                modifier = Modifier.weight(1f),
                singleLine = true,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // Toggling passes the new checked value straight to `savePaidFlag`. Like the status
            // buttons, the switch is off while this order's id is in `savingIdsState`, so no
            // second save can start during a running one.
            Switch(
                checked = row.draftPaidConfirmed,
                onCheckedChange = {
                    savePaidFlag(dto, scope, rowsStateHolder, savingIdsState, dependencies, messageState, it)
                },
                enabled = !savingIdsState.value.contains(dto.id),
            )
            Text(tr(language, "orders.paidConfirmed", "Bezahlt bestätigt"), modifier = Modifier.padding(start = 8.dp))
        }
        OutlinedTextField(
            value = row.draftBudget,
            onValueChange = { updateBudgetValue(rowsStateHolder, dto, it) },
            label = { budgetLabel(language) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // The German locale gives a decimal comma and two places, so an open amount of 12.5 shows
        // as "12,50 €".
        Text(
            tr(language, "orders.open", "Offen") + ": " + String.format(Locale.GERMANY, "%.2f €", row.openAmount()),
            style = MaterialTheme.typography.caption,
        )
        if (dto.historyEntries.isNotEmpty()) {
            // The count covers all history entries, even though the list below shows at most five.
            Text(
                tr(language, "orders.history", "Verlauf") + " (" + dto.historyEntries.size + ")",
                fontWeight = FontWeight.Medium,
            )
            // Only the five most recent entries are listed.
            dto.historyEntries.take(5).forEach { entry ->
                val changedAt = entry.changedAt?.take(16) ?: "–"
                // A missing timestamp shows as a dash. A missing status is passed on as an empty
                // string rather than null.
                val label = statusLabel(language, entry.status ?: "")
                Text(
                    "$changedAt · $label · ${entry.cost} / ${entry.paidAmount}",
                    style = MaterialTheme.typography.caption,
                )
            }
        }
        // Read once and used for both the enabled check and the button text, so the two always
        // agree.
        val isSaving = savingIdsState.value.contains(dto.id)
        // Enabled only when no save is running for this order and `row.hasChanges()` is true. An
        // unchanged row cannot be saved.
        Button(
            onClick = {
                launchSaveRow(
                    scope, dto, rowsStateHolder, dependencies, clubId, memberId, row, savingIdsState, messageState,
                )
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = TouchMin),
            enabled = !isSaving && row.hasChanges(),
        ) {
            // The text depends on `isSaving`, so it can show a saving state during the request.
            saveButtonText(isSaving, language)
        }
    }
}
