/*
 * Passes tab actions to collectors through a shared flow and stores the last tab and tap time for
 * callers.
 */
package su.torvilia.app.ui.navigation

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@HiltViewModel
class PhoneTabActionViewModel @Inject constructor() : ViewModel() {
    private val _actions = MutableSharedFlow<PhoneTabAction>(extraBufferCapacity = 1)
    val actions: SharedFlow<PhoneTabAction> = _actions.asSharedFlow()

    var lastTab: MainTab? = null
    var lastTapAt: Long = 0L

    fun emit(tab: MainTab, popToRoot: Boolean) {
        // tryEmit never suspends: without a collector, or with the one buffer slot full, the
        // action is dropped.
        _actions.tryEmit(PhoneTabAction(tab = tab, popToRoot = popToRoot))
    }
}
