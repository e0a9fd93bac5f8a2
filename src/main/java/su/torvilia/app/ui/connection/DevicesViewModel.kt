/*
 * Backs the devices screen of one subscription. Open records the subscription's source and header,
 * clears the list and, for a signed-in account, starts a load that fills the devices flow. Delete
 * removes one device on the server and, on success, drops every entry with that hwid from the
 * local list. Both operations report progress through SyncStatus and send failures to the
 * connection store's error, using a localized generic message when the server text is null or
 * blank. A generation counter lets only the newest load write its result or clear the loading
 * flag.
 */
package su.torvilia.app.ui.connection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import su.torvilia.app.core.SnackbarNotifier
import su.torvilia.app.core.SyncStatus
import su.torvilia.app.data.api.messageOrDone
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.domain.model.Device
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.usecase.DeleteDeviceUseCase
import su.torvilia.app.domain.usecase.GetDevicesUseCase
import su.torvilia.app.domain.usecase.RequireAccountUseCase
import su.torvilia.app.i18n.LocaleService

/**
 * Экран «Устройства». Список устройств держим в `MutableStateFlow` и обновляем
 * через `compareAndSet`, чтобы параллельные операции не теряли обновления.
 */
class DevicesViewModel @Inject constructor(
    private val store: ConnectionStore,
    private val syncStatus: SyncStatus,
    private val locale: LocaleService,
    private val getDevicesUseCase: GetDevicesUseCase,
    private val deleteDeviceUseCase: DeleteDeviceUseCase,
    private val requireAccountUseCase: RequireAccountUseCase,
    private val snackbarNotifier: SnackbarNotifier,
) : ViewModel() {

    /**
     * Holds the list shown on screen; load replaces it wholesale, while delete edits it through
     * compareAndSet.
     */
    private val _devices = MutableStateFlow<List<Device>>(emptyList())
    val devices: StateFlow<List<Device>> = _devices.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Holds the hwid of the device being deleted, or an empty string when none is; a later delete
     * overwrites it.
     */
    private val _deletingHwid = MutableStateFlow("")
    val deletingHwid: StateFlow<String> = _deletingHwid.asStateFlow()

    private val _header = MutableStateFlow("")
    val header: StateFlow<String> = _header.asStateFlow()

    /** source подписки, для которой открыт экран. */
    private var source: String = ""

    // Поколение загрузки + Job: при повторном открытии Устройств ДО конца прошлой
    // загрузки старый результат отбрасывается.
    private var loadGeneration = 0
    private var loadJob: Job? = null

    /**
     * Resets state before loading, so the previous subscription's devices are not shown under the
     * new header.
     */
    fun open(subscription: Subscription) {
        source = subscription.source
        _header.value = subscription.header
        _devices.value = emptyList()
        loadJob?.cancel()
        // без входа в аккаунт список не загружаем.
        if (!requireAccountUseCase()) return
        load()
    }

    private fun load() {
        // Example: opening A gives generation 1, and opening B before A finishes gives 2, so A's
        // result is compared against 2 and discarded.
        val gen = ++loadGeneration
        loadJob = viewModelScope.launch {
            _loading.value = true
            store.clearError()
            val opId = syncStatus.start("sync.load_devices")

            try {
                val result = getDevicesUseCase(providerId(), source.trim())
                // Returning here still runs the finally block, which ends the sync operation.
                if (gen != loadGeneration) return@launch
                if (result.success) {
                    _devices.value = result.devices
                } else {
                    store.setError(
                        result.msg?.takeIf { it.isNotBlank() }
                            ?: locale.t("common.something_wrong"),
                    )
                }
            } finally {
                syncStatus.end(opId)
                // A stale job leaves the flag to the newer load. When open returns before calling
                // load, the cancelled job still matches the generation and clears the flag itself.
                if (gen == loadGeneration) {
                    _loading.value = false
                }
            }
        }
    }

    /** Удалить устройство по [hwid]; при успехе оно убирается из списка. */
    fun delete(hwid: String) {
        // без входа в аккаунт не удаляем.
        if (!requireAccountUseCase()) return
        viewModelScope.launch {
            _deletingHwid.value = hwid
            store.clearError()
            val opId = syncStatus.start("sync.delete_device")

            try {
                // Both identifiers are trimmed, and providerId is empty when no provider is
                // selected.
                val result = deleteDeviceUseCase(providerId(), source.trim(), hwid.trim())
                if (result.success) {
                    // Атомарно убрать устройство из списка (CAS-цикл).
                    while (true) {
                        val current = _devices.value
                        val updated = current.filterNot { it.hwid == hwid }
                        if (_devices.compareAndSet(current, updated)) break
                    }
                    // Баннер успеха: сервер не вернул текст → общий «Готово».
                    snackbarNotifier.showSuccess(locale.messageOrDone(result.msg))
                } else {
                    store.setError(
                        result.msg?.takeIf { it.isNotBlank() }
                            ?: locale.t("common.something_wrong"),
                    )
                }
            } finally {
                syncStatus.end(opId)
                // Сбрасываем _deletingHwid только если он всё ещё наш — иначе можем
                // затереть маркер следующего вызова delete.
                _deletingHwid.compareAndSet(hwid, "")
            }
        }
    }

    /**
     * Falls back to an empty string when no provider is selected or its id is null.
     */
    private fun providerId(): String =
        store.selectedProvider.value?.providerId?.trim().orEmpty()
}
