/*
 * Tests the language layer in two ways. Through the app, a language written to shared preferences
 * before launch must change the login screen. Directly, MobileStrings.get, which takes a language
 * code, a key and a fallback, is checked for its lookup order: exact table, then base-language
 * table, then the given fallback. The last test checks that each supported language answers every
 * key of the en-US table.
 */
package de.elronex.tt_tagebuch.shell

import android.content.Context
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import de.elronex.tt_tagebuch.shared.i18n.en_US_delegate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Shell job 17: the stored app language reaches the screens; MobileStrings.get's fallback order. */
@RunWith(AndroidJUnit4::class)
class LanguageJobTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun storedLanguageShowsTheLoginInEnglish() {
        // commit writes synchronously, so the value is stored before the activity is launched.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("tttagebuch_language", Context.MODE_PRIVATE)
            .edit().putString("languageCode", "en-US").commit()
        // use closes the scenario when the block ends.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Forgot password?")
        }
    }

    @Test
    fun lookupTakesExactThenBaseLanguageThenFallback() {
        assertEquals("Log In", MobileStrings.get("en-US", "auth.login", "Anmelden"))
        // No "it-CH" table: the base language's table answers.
        assertEquals("Accedi", MobileStrings.get("it-CH", "auth.login", "Anmelden"))
        // de-CH holds only its ß -> ss entries; the rest comes from de.
        assertEquals(MobileStrings.get("de", "auth.login", "x"), MobileStrings.get("de-CH", "auth.login", "y"))
        // Takes the first English key whose German text contains ß; first throws if there is none.
        val withSharpS = en_US_delegate().keys.first { MobileStrings.get("de", it, "").contains('ß') }
        // The de-CH text must equal the German one with every ß replaced by ss.
        assertEquals(MobileStrings.get("de", withSharpS, "").replace("ß", "ss"), MobileStrings.get("de-CH", withSharpS, ""))
        // A code with neither its own table nor a base table returns the fallback.
        assertEquals("Anmelden", MobileStrings.get("xx", "auth.login", "Anmelden"))
        // A known language without the key also returns the fallback.
        assertEquals("fallback", MobileStrings.get("de", "no.such.key", "fallback"))
    }

    @Test
    fun everyLanguageHasTheEnglishKeys() {
        val keys = en_US_delegate().keys
        MobileStrings.supportedLanguages.map { it.code }.forEach { code ->
            val missing = keys.filter { MobileStrings.get(code, it, "\u0000") == "\u0000" }
            // The message names the language code and lists its missing keys.
            assertEquals("$code lacks $missing", emptyList<String>(), missing)
        }
    }
}
