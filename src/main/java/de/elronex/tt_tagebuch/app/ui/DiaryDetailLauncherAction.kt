package de.elronex.tt_tagebuch.app.ui

import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * Passes the diary detail screen's activity result launcher to its click handler.
 */
class DiaryDetailLauncherAction(
	private val launcher: ManagedActivityResultLauncher<*, *>
) : (() -> Unit) {
	
	/**
	 * Holds only the launcher; every call forwards it unchanged to diaryDetailScreenLambda1205.
	 */
	override operator fun invoke() {
		diaryDetailScreenLambda1205(launcher)
	}
	
	companion object {
		fun create(launcher: ManagedActivityResultLauncher<*, *>) =
			DiaryDetailLauncherAction(launcher)
	}
}
