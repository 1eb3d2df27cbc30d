/*
 * Wraps one Ktor HTTP client that exchanges JSON with a REST backend rooted at baseUrl, covering
 * login, clubs, diary dates, participants and club members. A caller logs in, passes the token
 * from the response to setToken, and each later call except login then sends it as a Bearer
 * Authorization header. With no token set, that header is simply left off. Read calls decode the
 * response body into model lists, while the two write calls report success only through the HTTP
 * status.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.models.Club
import de.elronex.tt_tagebuch.shared.models.DiaryDate
import de.elronex.tt_tagebuch.shared.models.LoginResponse
import de.elronex.tt_tagebuch.shared.models.Member
import de.elronex.tt_tagebuch.shared.models.Participant
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class ApiClient(
    private val baseUrl: String
) {
    /**
     * Mutable state shared by every request; null means requests go out without an Authorization
     * header.
     */
    private var token: String? = null
        
    private val client = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                // Extra fields sent by the server are skipped instead of failing decoding.
                ignoreUnknownKeys = true
                // Nulls or unknown enum values for non-null fields that have defaults are replaced
                // by those defaults.
                coerceInputValues = true
            })
        }
    }

    fun setToken(token: String?) {
        this.token = token
    }

    suspend fun login(email: String, password: String): LoginResponse {
        return client.post("$baseUrl/api/auth/login") {
            contentType(ContentType.Application.Json)
            // The map is serialized as a JSON object with email and password keys.
            setBody(mapOf("email" to email, "password" to password))
        }.body()
    }

    suspend fun getClubs(): List<Club> {
        return client.get("$baseUrl/api/clubs") {
            if (token != null) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
        }.body()
    }

    suspend fun getDiaryDates(clubId: Int): List<DiaryDate> {
        return client.get("$baseUrl/api/diary/$clubId") {
            if (token != null) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
        }.body()
    }
    
    suspend fun getDiaryParticipants(dateId: Int): List<Participant> {
        return client.get("$baseUrl/api/participants/$dateId") {
            if (token != null) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
        }.body()
    }
    
    suspend fun updateParticipantStatus(dateId: Int, memberId: Int, status: String): Boolean {
        val response = client.put("$baseUrl/api/participants/$dateId/$memberId/status") {
            contentType(ContentType.Application.Json)
            setBody(mapOf("status" to status))
            if (token != null) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
        }
        // Any status from 200 to 299 counts as success, so 204 gives true and 404 gives false; the
        // response body is never read.
        return response.status.value in 200..299
    }
    
    suspend fun getMembers(clubId: Int): List<Member> {
        // The trailing true path segment is sent as a fixed literal.
        return client.get("$baseUrl/api/clubmembers/get/$clubId/true") {
            if (token != null) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
        }.body()
    }

    suspend fun updateMember(clubId: Int, member: Member): Boolean {
        // The whole Member object becomes the JSON body, and it is sent with POST rather than PUT.
        val response: HttpResponse = client.post("$baseUrl/api/clubmembers/set/$clubId") {
            contentType(ContentType.Application.Json)
            setBody(member)
            if (token != null) {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
        }
        return response.status.value in 200..299
    }
}
