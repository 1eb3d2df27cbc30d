/*
 * Wraps the server's click-TT account endpoints as suspend calls on the HTTP client held by
 * AuthedHttpClient. Each method sends one request to a fixed path, and all except deleteAccount
 * decode the response body into the model type they return. Reading, saving and deleting share the
 * account path and differ only by HTTP method, while status and verify have their own paths.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountEnvelope
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountSaveResponse
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountStatusDto
import de.elronex.tt_tagebuch.shared.api.models.ClickTtAccountUpsertBody
import de.elronex.tt_tagebuch.shared.api.models.ClickTtVerifyBody
import de.elronex.tt_tagebuch.shared.api.models.ClickTtVerifyResponseDto

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.json.JsonObject

class ClickTtAccountApi(private val client: AuthedHttpClient) {

    suspend fun getAccount(): ClickTtAccountEnvelope {
        return client.http.get("/api/clicktt-account/account").body()
    }

    suspend fun getStatus(): ClickTtAccountStatusDto {
        return client.http.get("/api/clicktt-account/status").body()
    }

    /**
     * Saving posts to the same path that getAccount reads with GET.
     */
    suspend fun upsertAccount(body: ClickTtAccountUpsertBody): ClickTtAccountSaveResponse {
        return client.http.post("/api/clicktt-account/account") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    suspend fun verifyLogin(password: String? = null): ClickTtVerifyResponseDto {
        return client.http.post("/api/clicktt-account/verify") {
            contentType(ContentType.Application.Json)
            // Any non-null password, even an empty string, goes inside ClickTtVerifyBody, so only
            // null sends a body with no fields.
            setBody(
                if (password != null) {
                    ClickTtVerifyBody(password = password)
                } else {
                    // Ohne Passwort wird explizit ein leeres JSON-Objekt gesendet.
                    JsonObject(emptyMap())
                }
            )
        }.body()
    }

    /**
     * The response is dropped without reading its body, so nothing is returned to the caller.
     */
    suspend fun deleteAccount() {
        client.http.delete("/api/clicktt-account/account")
    }
}
