/*
 * Holds one API log entry as a kotlinx-serializable record, with every field optional when
 * decoding.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so JSON missing a key decodes to 0 for id and null for every other
 * field.
 */
@Serializable
data class ApiLogDetailDto(
    val id: Int = 0,
    val userId: Int? = null,
    val method: String? = null,
    val path: String? = null,
    val statusCode: Int? = null,
    val executionTime: Int? = null,
    val errorMessage: String? = null,
    val logType: String? = null,
    val schedulerJobType: String? = null,
    val createdAt: String? = null,
    val ipAddress: String? = null,
    val userAgent: String? = null,
)
