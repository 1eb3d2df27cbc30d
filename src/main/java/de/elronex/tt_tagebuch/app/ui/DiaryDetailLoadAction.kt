/*
 * Bundles the dependencies, one diary date and three nullable state holders into a no-argument
 * callback, so the load step for that date can be passed as () -> Unit. Invoking it forwards
 * everything to diaryDetailScreenLambda1223.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.DiaryDate
import de.elronex.tt_tagebuch.shared.api.models.DiaryEntryDto
import de.elronex.tt_tagebuch.shared.api.models.MemberGroupPhotoDto

/**
 * Triggers loading for the given diary date on the diary detail screen.
 */
class DiaryDetailLoadAction(
	private val dependencies: AppDependencies,
	private val state: MutableState<List<MemberGroupPhotoDto>?>,
	private val date: DiaryDate,
	private val state1: MutableState<DiaryEntryDto?>,
	private val state2: MutableState<Boolean?>
) : (() -> Unit) {
	
	override operator fun invoke() {
		// The holders go in as the photo list, the entry and the Boolean flag, in that order. This
		// class keeps nothing beyond the captured references, so any state change happens inside
		// the called function.
		diaryDetailScreenLambda1223(dependencies, state, date, state1, state2)
	}
	
	companion object {
		fun create(
			dependencies: AppDependencies,
			state: MutableState<List<MemberGroupPhotoDto>?>,
			date: DiaryDate,
			state1: MutableState<DiaryEntryDto?>,
			state2: MutableState<Boolean?>
		) =
			DiaryDetailLoadAction(dependencies, state, date, state1, state2)
	}
}
