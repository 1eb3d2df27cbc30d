/*
 * Draws a full-width text button for one log row. A click selects the row's id, sets the shared
 * loading flag and fetches the detail in a coroutine on the given scope. Results are written back
 * only while that id is still selected, so a slower fetch from an earlier click cannot overwrite a
 * newer selection.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ApiLogDetailDto
import de.elronex.tt_tagebuch.shared.api.models.ApiLogListRowDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ClubAdminLogsRowButton(
    scope: CoroutineScope,
    dto: ApiLogListRowDto,
    dependencies: AppDependencies,
    detailIdState: MutableState<Int?>,
    detailState: MutableState<ApiLogDetailDto?>,
    detailLoadingState: MutableState<Boolean>,
) {
    TextButton(
        onClick = clickLambda@{
            // Rows without an id do nothing when clicked.
            val lid = dto.id ?: return@clickLambda
            detailIdState.value = lid
            // detailState is not cleared here, so it may still hold the previous row's detail
            // while loading.
            detailLoadingState.value = true
            scope.launch {
                try {
                    val detail = dependencies.logsManager.detail(lid)
                    // For example, click row 5, then row 7 before row 5's fetch returns:
                    // detailIdState is now 7, so row 5's result is dropped.
                    if (detailIdState.value == lid) {
                        detailState.value = detail
                        detailLoadingState.value = false
                    }
                } catch (e: Throwable) {
                    // On failure the selection is cleared, but detailState keeps what it held
                    // before.
                    if (detailIdState.value == lid) {
                        detailLoadingState.value = false
                        detailIdState.value = null
                    }
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        ClubAdminLogsRowLabel(dto = dto)
    }
}
