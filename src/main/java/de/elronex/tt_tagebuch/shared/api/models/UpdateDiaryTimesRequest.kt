/*
 * Serializable request payload with a date id, optional training start/end strings and an optional
 * billing-exclusion flag.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so decoding accepts input that omits them.
 */
@Serializable
data class UpdateDiaryTimesRequest(
    val dateId: Int,
    val trainingStart: String? = null,
    val trainingEnd: String? = null,
    val excludeFromBilling: Boolean? = null
)
