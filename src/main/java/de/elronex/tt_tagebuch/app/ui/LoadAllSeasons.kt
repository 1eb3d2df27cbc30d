package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.SeasonDto

/** Lädt alle Saisons. */
suspend fun loadAllSeasons(dependencies: AppDependencies): List<SeasonDto> =
    dependencies.seasonsApi.listSeasons()
