/*
 * Serializable record of one age option for internal tournament statistics; only key is required,
 * and the other fields default to null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * isNoClass is decoded by a custom serializer instead of the default Boolean handling.
 */
@Serializable
data class InternalTournamentStatsAgeOption(
    val key: String,
    val band: String? = null,
    val bandNum: Int? = null,
    val genderMode: String? = null,
    @Serializable(with = FlexibleNullableBooleanSerializer::class)
    val isNoClass: Boolean? = null
)
