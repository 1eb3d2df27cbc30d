/*
 * Shows a member's first and last name. The trim drops the edge space when either part is empty.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import de.elronex.tt_tagebuch.shared.api.models.Member

@Composable
internal fun RowScope.MemberNameItem(member: Member) {
    Text(text = "${member.firstName} ${member.lastName}".trim())
}
