/*
 * Sends the entered URL, trimmed of surrounding whitespace, to the URL-parsing call and returns
 * its result.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState
import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun parseMyTtUrl(dependencies: AppDependencies, myTtUrl: MutableState<String>) = dependencies.myTischtennisApi.parseUrl(myTtUrl.value.trim())
