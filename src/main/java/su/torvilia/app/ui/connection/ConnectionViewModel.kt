package su.torvilia.app.ui.connection

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.data.vpn.VpnController
import su.torvilia.app.domain.model.VpnStatus

/** Подключение / отключение VPN. */
class ConnectionViewModel @Inject constructor(
    private val controller: VpnController,
) : ViewModel() {
    /**
     * Taken straight from the controller, so this view model keeps no VPN state of its own.
     */
    val status: StateFlow<VpnStatus> = controller.status

    /**
     * Лок взаимодействия с VPN-зависимыми блоками — см. [VpnController.interactionLocked].
     */
    val interactionLocked: StateFlow<Boolean> = controller.interactionLocked

    /** Intent выдачи VPN-разрешения (показать system-диалог), либо null. */
    fun prepareIntent(context: Context): Intent? = controller.prepare(context)

    /** Запуск VPN; [refreshNodesAfter] передаётся контроллеру. */
    fun connect(context: Context, refreshNodesAfter: Boolean = false) {
        controller.start(context, refreshNodesAfter)
    }

    /**
     * Stop and error clearing only delegate, so all their behaviour belongs to the controller.
     */
    fun disconnect(context: Context) {
        controller.stop(context)
    }

    fun clearError() {
        controller.clearError()
    }
}
