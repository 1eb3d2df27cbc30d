/*
 * Renders one pending club join request as a card in a lazy list. The item at the given index
 * becomes a display name and an optional e-mail line. Approve and reject buttons launch
 * clubAdminApprove or clubAdminReject in the supplied coroutine scope, and both receive the shared
 * actionError state.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.PendingUserClubJoinDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Karte für einen offenen Beitrittsantrag mit Namen, E-Mail und zwei Aktionsschaltflächen. */
internal class ClubAdminPendingItemContent(
  private val items: List<Any>,
  private val scope: CoroutineScope,
  private val dependencies: AppDependencies,
  private val clubId: Int,
  private val canWrite: Boolean,
  private val actionError: MutableState<String?>,
  private val languageCode: String,
) {
  @Composable
  operator fun invoke(lazyScope: LazyItemScope, index: Int) {
    // The item at this index must be a PendingUserClubJoinDto; any other type makes the cast throw
    // ClassCastException.
    val dto = items[index] as PendingUserClubJoinDto
    val u = dto.user
    // First and last name are joined with a space, skipping nulls. If the result is blank, the
    // e-mail is used, and failing that "User <userId>". For example, no names, no e-mail and
    // userId 7 give "User 7".
    val displayName =
      listOfNotNull(u?.firstName, u?.lastName).joinToString(" ").trim().ifEmpty {
        u?.email ?: "User ${dto.userId}"
      }
    Card(
      modifier = Modifier.fillMaxWidth(),
      elevation = 1.dp,
    ) {
      Column(Modifier.padding(12.dp)) {
        Text(displayName, fontWeight = FontWeight.SemiBold)
        if (u?.email != null) {
          Text(u.email!!, style = MaterialTheme.typography.caption)
        }
        Row(
          verticalAlignment = Alignment.Top,
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        ) {
          // The click lambda is remembered per scope, dependencies, clubId and dto, so it is
          // rebuilt only when one of them changes. The button stays disabled unless canWrite is
          // true.
          Button(
            onClick =
              remember(scope, dependencies, clubId, dto) {
                { scope.launch { clubAdminApprove(dependencies, clubId, dto, actionError) } }
              },
            modifier = Modifier.weight(1f).heightIn(min = ClubAdminTouchMin),
            enabled = canWrite,
          ) {
            ClubAdminApproveLabel(languageCode)
          }
          // Mirrors the approve button but calls clubAdminReject. Both buttons have weight 1, so
          // they share the row width equally.
          OutlinedButton(
            onClick =
              remember(scope, dependencies, clubId, dto) {
                { scope.launch { clubAdminReject(dependencies, clubId, dto, actionError) } }
              },
            modifier = Modifier.weight(1f).heightIn(min = ClubAdminTouchMin),
            enabled = canWrite,
          ) {
            ClubAdminRejectLabel(languageCode)
          }
        }
      }
    }
  }
}
