/*
 * Bodies and reply for running a member transfer: the full transfer settings sent for a run, an
 * optional login for running a stored configuration, and the outcome reply.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable
data class MemberTransferRunBody(
    val transferEndpoint: String,
    val transferMethod: String,
    val transferFormat: String,
    val transferTemplate: String,
    val useBulkMode: Boolean,
    val bulkWrapperTemplate: String? = null,
    val loginEndpoint: String? = null,
    val loginFormat: String? = null,
    val userData: JsonObject? = null,
)

@Serializable
data class MemberTransferConfigRunRequest(
    val loginData: MemberTransferLoginPayload? = null,
)

@Serializable
data class MemberTransferLoginPayload(
    val username: String,
    val password: String,
)

/**
 * success defaults to false when the key is missing; details is kept as raw JSON, unparsed.
 */
@Serializable
data class MemberTransferRunResponse(
    val success: Boolean = false,
    val message: String? = null,
    val details: JsonElement? = null,
    val error: String? = null,
)
