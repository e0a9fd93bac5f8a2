/*
 * Builds the real settings chain by hand: encrypted storage, settings store, repository, use cases
 * and LocaleViewModel. It places that view model in a plain ViewModelStoreOwner and renders
 * LangSwitcher inside the app theme. A click on "EN" must reach three places: the view model's
 * lang, the shared LocaleHolder, and the persisted settings that a new SettingsStore reads back.
 */
package su.torvilia.app.ui.components

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.core.LocaleHolder
import su.torvilia.app.data.repository.SettingsRepositoryImpl
import su.torvilia.app.data.settings.AppRoutingStore
import su.torvilia.app.data.settings.RoutingStore
import su.torvilia.app.data.settings.SettingsStore
import su.torvilia.app.data.storage.EncryptedStorage
import su.torvilia.app.data.storage.MasterKeyProvider
import su.torvilia.app.data.storage.StorageDirProvider
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase
import su.torvilia.app.domain.usecase.UpdateLocaleUseCase
import su.torvilia.app.ui.LocaleViewModel

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LangSwitcherTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun choosingALanguageStoresItInTheSettings() {
        // Installed first, before the encrypted storage and its master key provider are built.
        AndroidKeyStoreProvider.install()
        val dirs = StorageDirProvider(ApplicationProvider.getApplicationContext())
        val storage = EncryptedStorage(dirs, MasterKeyProvider(dirs))
        val holder = LocaleHolder()
        // The holder passed to SettingsStore is the one checked after the click, so the language
        // change reaches it through the store.
        val repository = SettingsRepositoryImpl(SettingsStore(storage, holder), RoutingStore(storage), AppRoutingStore(storage))
        val vm = LocaleViewModel(ObserveSettingsUseCase(repository), UpdateLocaleUseCase(repository))
        // hiltViewModel() takes a view model already held by a plain owner, as Hilt's factory would give it.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        // The lookup's result is unused. The call only puts vm into owner's store, so the
        // composable's own lookup finds this same instance.
        ViewModelProvider(owner, viewModelFactory { initializer { vm } })[LocaleViewModel::class.java]
        rule.setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { InApp { LangSwitcher() } }
        }
        // With nothing saved yet, the language starts as "ru".
        assertEquals("ru", vm.lang.value)

        rule.onNodeWithText("EN").performClick()
        rule.waitForIdle()
        assertEquals("en", vm.lang.value)
        assertEquals("en", holder.current())
        // A new store reads the choice back from the saved settings.
        assertEquals("en", SettingsStore(storage, LocaleHolder()).get().locale)
    }
}
