package de.elronex.tt_tagebuch.app.ui

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.SeasonDto

/** Lädt die aktuelle Saison. */
suspend fun loadCurrentSeason(dependencies: AppDependencies): SeasonDto =
    dependencies.seasonsApi.getCurrentSeason()
