/*
 * Sets up backend state over HTTP so the diary tests can start from a known user, club, members
 * and training dates. userWithClub must run first: it fills token and clubId, which every other
 * call reads. Each request goes through call, which fails fast on any HTTP error.
 */
package de.elronex.tt_tagebuch.diary

import de.elronex.tt_tagebuch.ShellTestSupport
import org.json.JSONArray
import org.json.JSONObject

/** Preconditions over HTTP against the stub backend (the jobs themselves run through the UI). */
class DiaryStub(val email: String, val password: String = ShellTestSupport.PASSWORD) {
    /**
     * Empty until userWithClub logs in; call then sends no token at all instead of an empty one.
     */
    var token: String = ""
    /**
     * Zero until userWithClub creates the club; the member and date paths embed it.
     */
    var clubId: Int = 0

    fun call(method: String, path: String, body: JSONObject? = null): String {
        val (code, text) = ShellTestSupport.http(method, path, body, token.ifEmpty { null }, email)
        // Any status of 400 or above aborts the setup with an IllegalStateException naming method,
        // path, code and body.
        check(code < 400) { "$method $path -> $code $text" }
        return text
    }

    fun obj(method: String, path: String, body: JSONObject? = null) = JSONObject(call(method, path, body))
    fun arr(path: String) = JSONArray(call("GET", path))

    /** Registers, activates and logs in the user over HTTP and creates [clubName] (the user owns it). */
    fun userWithClub(clubName: String): DiaryStub {
        ShellTestSupport.registeredUser(email, password)
        token = ShellTestSupport.apiLogin(email, password)
        clubId = ShellTestSupport.apiCreateClub(token, email, clubName)
        return this
    }

    /**
     * Creates the member, then reloads the club's member list and returns the highest id among
     * rows whose first and last name both match. With duplicate names the largest id wins; with no
     * match, maxOf throws.
     */
    fun member(first: String, last: String): Int {
        call("POST", "/api/clubmembers/set/$clubId", JSONObject().put("firstname", first).put("lastname", last))
        val list = arr("/api/clubmembers/get/$clubId/true")
        return (0 until list.length()).map { list.getJSONObject(it) }
            .filter { it.getString("firstName") == first && it.getString("lastName") == last }.maxOf { it.getInt("id") }
    }

    /**
     * Creates a diary date with default times 18:00–20:00 and returns the id from the response
     * body.
     */
    fun date(date: String, start: String = "18:00", end: String = "20:00"): Int =
        obj("POST", "/api/diary/$clubId", JSONObject().put("date", date).put("trainingStart", start).put("trainingEnd", end)).getInt("id")
}
