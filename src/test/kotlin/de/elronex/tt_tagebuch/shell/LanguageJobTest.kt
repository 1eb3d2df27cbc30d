package de.elronex.tt_tagebuch.shell

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.tt_tagebuch.ShellTestSupport.waitForText
import de.elronex.tt_tagebuch.app.MainActivity
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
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
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("tttagebuch_language", Context.MODE_PRIVATE)
            .edit().putString("languageCode", "en-US").commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Forgot password?")
        }
    }

    @Test
    fun lookupTakesExactThenBaseLanguageThenFallback() {
        assertEquals("Log In", MobileStrings.get("en-US", "auth.login", "Anmelden"))
        // No "it-CH" table: the base language's table answers.
        assertEquals("Accedi", MobileStrings.get("it-CH", "auth.login", "Anmelden"))
        // Neither the exact nor the base table holds a text (no German table yet), or the code is unknown: the fallback.
        assertEquals("Anmelden", MobileStrings.get("de-CH", "auth.login", "Anmelden"))
        assertEquals("Anmelden", MobileStrings.get("xx", "auth.login", "Anmelden"))
        assertEquals("fallback", MobileStrings.get("en-US", "no.such.key", "fallback"))
    }
}
