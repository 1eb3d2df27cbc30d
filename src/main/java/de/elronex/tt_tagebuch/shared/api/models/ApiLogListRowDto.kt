/*
 * Holds one row of an API log listing as a kotlinx-serializable value; only id is required, and
 * every other field defaults to null.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * createdAt stays a plain string, so any date parsing falls to whoever reads the row.
 */
@Serializable
data class ApiLogListRowDto(
    val id: Int,
    val userId: Int? = null,
    val method: String? = null,
    val path: String? = null,
    val statusCode: Int? = null,
    val executionTime: Int? = null,
    val errorMessage: String? = null,
    val logType: String? = null,
    val schedulerJobType: String? = null,
    val createdAt: String? = null,
)
