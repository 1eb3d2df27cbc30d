/*
 * Renders the log row at the given index inside a full-width card and leaves click handling and
 * detail loading to ClubAdminLogsRowButton. The three MutableState holders are passed through
 * unchanged, so every row shares one selection, detail and loading state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.ApiLogDetailDto
import de.elronex.tt_tagebuch.shared.api.models.ApiLogListRowDto

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ClubAdminLogsItem(
    items: List<ApiLogListRowDto>,
    scope: CoroutineScope,
    dependencies: AppDependencies,
    detailIdState: MutableState<Int?>,
    detailState: MutableState<ApiLogDetailDto?>,
    detailLoadingState: MutableState<Boolean>,
    index: Int,
) {
    // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
    val dto = items[index]
    // Cards are separated only by 2dp of vertical padding; horizontal padding is zero, so each
    // card spans the item's full width.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 2.dp),
        elevation = 1.dp,
    ) {
        ClubAdminLogsRowButton(
            scope = scope,
            dto = dto,
            dependencies = dependencies,
            detailIdState = detailIdState,
            detailState = detailState,
            detailLoadingState = detailLoadingState,
        )
    }
}
