/*
 * Sends the sign-up, account-activation and password-recovery requests through the shared client's
 * http instance. register and activate ignore any response body, while forgotPassword and
 * resetPassword decode theirs as a MessageResponse.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.PublicHttpClient
import de.elronex.tt_tagebuch.shared.api.models.ForgotPasswordRequest
import de.elronex.tt_tagebuch.shared.api.models.MessageResponse
import de.elronex.tt_tagebuch.shared.api.models.RegisterRequest
import de.elronex.tt_tagebuch.shared.api.models.ResetPasswordRequest

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody

class PublicAuthApi(private val client: PublicHttpClient) {
    suspend fun register(email: String, password: String) {
        // The email and password travel together in a single RegisterRequest body.
        client.http.post("/api/auth/register") {
            setBody(RegisterRequest(email, password))
        }
    }

    /**
     * The activation code is put straight into the URL path, and the request carries no body.
     */
    suspend fun activate(activationCode: String) {
        client.http.get("/api/auth/activate/$activationCode")
    }

    /**
     * Only the email is sent, and the reply body is decoded into the returned MessageResponse.
     */
    suspend fun forgotPassword(email: String): MessageResponse =
        client.http
            .post("/api/auth/forgot-password") { setBody(ForgotPasswordRequest(email)) }
            .body()

    /**
     * The reset token and the new password go in the same request body.
     */
    suspend fun resetPassword(token: String, password: String): MessageResponse =
        client.http
            .post("/api/auth/reset-password") { setBody(ResetPasswordRequest(token, password)) }
            .body()
}
