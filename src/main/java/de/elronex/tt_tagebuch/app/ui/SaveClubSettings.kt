/*
 * Pushes edited club settings held in Compose state to the club manager, then reloads the club
 * detail into state. Progress is shown through saving and savedHint, and any failure message is
 * written to loadError.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Club
import de.elronex.tt_tagebuch.shared.api.models.MemberDataQualityRequirements
import de.elronex.tt_tagebuch.shared.api.models.UpdateClubSettingsBody

internal suspend fun saveClubSettings(
  saving: MutableState<Boolean>,
  savedHint: MutableState<Boolean>,
  dependencies: AppDependencies,
  clubId: Int,
  greeting: MutableState<String>,
  associationNumber: MutableState<String>,
  countryCode: MutableState<String>,
  stateCode: MutableState<String>,
  myTtNickname: MutableState<String>,
  autoFetch: MutableState<Boolean>,
  quality: MutableState<MemberDataQualityRequirements>,
  club: MutableState<Club?>,
  loadError: MutableState<String?>,
) {
  saving.value = true
  // Cleared first so an earlier success is not shown while this save runs.
  savedHint.value = false
  runCatching {
    // Blank state code and nickname are sent as null; the other text fields go as typed.
    dependencies.clubManager.updateClubSettings(
      clubId,
      UpdateClubSettingsBody(
        greeting = greeting.value,
        associationNumber = associationNumber.value,
        countryCode = countryCode.value,
        stateCode = stateCode.value.ifBlank { null },
        myTtNickname = myTtNickname.value.ifBlank { null },
        dsbAutoFetchEnabled = autoFetch.value,
        dsbDataQualityRequirements = normalizeQuality(quality.value),
      ),
    )
    // Runs only after the update returns; if this fetch fails, the settings are already saved but
    // savedHint stays false.
    club.value = dependencies.clubManager.fetchClubDetail(clubId)
    savedHint.value = true
  }.onFailure { loadError.value = it.message }
  // Reached on both success and failure, because runCatching holds the exception.
  saving.value = false
}
