package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composer

import de.elronex.tt_tagebuch.shared.api.models.DiaryFreeformActivity

/**
 * Composable content of a freeform activity on the diary detail screen.
 */
class DiaryDetailActivityContentAction(
	private val activity: DiaryFreeformActivity
) : ((Composer, Int) -> Unit) {
	
	/**
	 * Captures only the activity; the composer and change flags pass through unchanged to
	 * diaryDetailScreenLambda1219.
	 */
	override operator fun invoke(p1: Composer, p2: Int) {
		diaryDetailScreenLambda1219(activity, p1, p2)
	}
	
	companion object {
		fun create(activity: DiaryFreeformActivity) =
			DiaryDetailActivityContentAction(activity)
	}
}
