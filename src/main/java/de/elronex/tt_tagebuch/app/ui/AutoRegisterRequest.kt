/*
 * Sends the auto-register call for a club; a null tid throws NullPointerException.
 */
package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies

internal suspend fun autoRegisterRequest(dependencies: AppDependencies, clubId: Int, tid: Int?) =
    dependencies.officialTournamentsApi.autoRegister(clubId, tid!!)
