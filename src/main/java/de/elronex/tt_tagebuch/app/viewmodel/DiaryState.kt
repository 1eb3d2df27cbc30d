/*
 * Models the diary screen as loading, as loaded with its list of dates, or as failed with a
 * message.
 */
package de.elronex.tt_tagebuch.app.viewmodel

import de.elronex.tt_tagebuch.shared.models.DiaryDate

sealed class DiaryState {
    object Loading : DiaryState()
    data class Success(val dates: List<DiaryDate>) : DiaryState()
    data class Error(val message: String) : DiaryState()
}
