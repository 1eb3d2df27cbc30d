/*
 * Draws one lazy list row per index as a full-width text button labelled "lastName, firstName",
 * and on click hands that row's member and both shared state holders to memberPickClick.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import de.elronex.tt_tagebuch.shared.api.models.Member

class MemberItemContent(
    private val items: List<Member>,
    private val selectedMemberId: MutableState<Int?>,
    private val memberPickerOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val member = items[index]
        // Keyed on member, so recomposition reuses the same lambda until this index shows a
        // different member.
        val onClick = remember(member) { { memberPickClick(member, selectedMemberId, memberPickerOpen) } }
        TextButton(onClick, modifier = Modifier.fillMaxWidth()) {
            Text("${member.lastName}, ${member.firstName}", modifier = Modifier.fillMaxWidth())
        }
    }
}
