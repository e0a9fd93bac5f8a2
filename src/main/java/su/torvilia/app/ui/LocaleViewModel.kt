/*
 * Holds only the current locale as a flow and lets the UI change it, without the session and event
 * handling of the app shell model.
 */
package su.torvilia.app.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase
import su.torvilia.app.domain.usecase.UpdateLocaleUseCase

@HiltViewModel
class LocaleViewModel @Inject constructor(
    observeSettings: ObserveSettingsUseCase,
    private val updateLocaleUseCase: UpdateLocaleUseCase,
) : ViewModel() {
    /**
     * Mapped from settings and started eagerly, seeded with the current settings value so the
     * first read already holds the stored locale.
     */
    val lang: StateFlow<String> = observeSettings()
        .map { it.locale }
        .stateIn(viewModelScope, SharingStarted.Eagerly, observeSettings().value.locale)

    fun setLocale(value: String) {
        updateLocaleUseCase(value)
    }
}
