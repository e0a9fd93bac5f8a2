package su.torvilia.app.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.robolectric.Robolectric
import su.torvilia.app.data.AppGraph
import su.torvilia.app.di.AppIconEntryPoint
import su.torvilia.app.ui.components.AppIconLoader
import su.torvilia.app.ui.i18n.LocalStrings
import su.torvilia.app.ui.i18n.Strings

/**
 * The screens' host in tests. Nothing here runs Hilt's processor, so the screens' `hiltViewModel()`
 * finds the view models the test built from the app's classes in this activity's store.
 */
class ScreenHost : ComponentActivity(), GeneratedComponentManager<Any> {
    override fun generatedComponent(): Any = object : HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, GeneratedComponent {
        override fun getViewModelKeys(): Map<Class<*>, Boolean> = emptyMap()
        override fun getViewModelComponentBuilder() = object : ViewModelComponentBuilder {
            override fun savedStateHandle(handle: SavedStateHandle) = this
            override fun viewModelLifecycle(lifecycle: ViewModelLifecycle) = this
            override fun build(): ViewModelComponent = error("the test builds the view models")
        }
    }
}

/** The application in screen tests: gives the entry point that the app's component would. */
class ScreenTestApp : Application(), GeneratedComponentManager<Any> {
    override fun generatedComponent(): Any = object : AppIconEntryPoint, GeneratedComponent {
        override fun appIconLoader() = AppIconLoader(this@ScreenTestApp)
    }
}

/** Shows [content] with the app's strings in a new [ScreenHost] that holds [models]. */
fun AppGraph.show(vararg models: ViewModel, content: @Composable () -> Unit): ScreenHost {
    val host = Robolectric.buildActivity(ScreenHost::class.java).setup().get()
    val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = models.first { it.javaClass == modelClass } as T
    }
    models.forEach { ViewModelProvider(host, factory)[it.javaClass] }
    host.setContent { CompositionLocalProvider(LocalStrings provides Strings(locale, "ru"), content = content) }
    return host
}

/** Waits for [condition], letting the main looper run the view models' work in between. */
fun ComposeTestRule.await(condition: () -> Boolean) = waitUntil(20_000) { waitForIdle(); condition() }
