/*
 * Checks LocaleService lookups against the app's asset dictionaries. The language is read from a
 * LocaleHolder, which starts at Russian. Values from a map fill the placeholders in a text. A
 * missing text falls back to Russian, then to the key itself.
 */
package su.torvilia.app.i18n

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources
import androidx.test.core.app.ApplicationProvider
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.core.LocaleHolder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocaleServiceTest {
    private val app: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun givesTextOfCurrentLanguageAndFillsPlaceholders() {
        val holder = LocaleHolder()
        val locale = LocaleService(app, holder, Json)
        assertEquals("Войти", locale.t("auth.login"))
        assertEquals("Сервер 3", locale.t("connection.server_n", mapOf("n" to "3")))
        // The same service now answers in English, so it reads the holder's current language on
        // every lookup rather than once at construction.
        holder.set("en")
        assertEquals("Log in", locale.t("auth.login"))
        assertEquals("Downloading 40%", locale.t("nav.update_progress", mapOf("percent" to "40")))
        assertEquals("Backup", locale.t("server.menu.backup"))
    }

    @Test
    fun fallsBackToRussianThenToTheKey() {
        // The dictionaries load in the order ru, en: the second file opened comes from assets
        // that hold no i18n files, so only the Russian dictionary is cached.
        var opened = 0
        // Counts getAssets calls: the first returns the app's assets and every later call returns
        // the system assets.
        val ruOnly = object : ContextWrapper(app) {
            override fun getAssets(): AssetManager =
                if (opened++ == 0) app.assets else Resources.getSystem().assets
        }
        val holder = LocaleHolder().apply { set("en") }
        val locale = LocaleService(ruOnly, holder, Json)
        // The holder says "en", but the English dictionary never loaded, so the Russian text is
        // returned.
        assertEquals("Войти", locale.t("auth.login"))
        assertEquals("no.such_key", locale.t("no.such_key"))
        // A key that names an object rather than a text also ends at the key.
        assertEquals("server.menu", locale.t("server.menu"))
    }
}
