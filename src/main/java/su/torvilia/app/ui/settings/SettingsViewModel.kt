package su.torvilia.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import su.torvilia.app.core.AppLogger
import su.torvilia.app.core.Constants
import su.torvilia.app.core.SnackbarNotifier
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.vpn.DirectRulesExtractor
import su.torvilia.app.domain.model.AppSettings
import su.torvilia.app.domain.model.InstalledApp
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.RoutingRulesKind
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.usecase.GetAppPackagesUseCase
import su.torvilia.app.domain.usecase.GetBlockRulesUseCase
import su.torvilia.app.domain.usecase.GetDirectRulesUseCase
import su.torvilia.app.domain.usecase.GetInstalledAppsUseCase
import su.torvilia.app.domain.usecase.GetProxyRulesUseCase
import su.torvilia.app.domain.usecase.GetSettingsUseCase
import su.torvilia.app.domain.usecase.GetSubscriptionsUseCase
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase
import su.torvilia.app.domain.usecase.SaveAppPackagesUseCase
import su.torvilia.app.domain.usecase.SaveBlockRulesUseCase
import su.torvilia.app.domain.usecase.SaveDirectRulesUseCase
import su.torvilia.app.domain.usecase.SaveProxyRulesUseCase
import su.torvilia.app.domain.usecase.UpdateGeoDataUseCase
import su.torvilia.app.domain.usecase.UpdateSettingsUseCase
import su.torvilia.app.i18n.LocaleService
import su.torvilia.app.vpn.XrayCore

/**
 * ViewModel экрана настроек.
 * Управляет настройками приложения, редактированием правил
 * прямого/прокси/блокированного доступа и выбором приложений.
 */
class SettingsViewModel @Inject constructor(
    observeSettings: ObserveSettingsUseCase,
    private val getSettingsUseCase: GetSettingsUseCase,
    private val updateSettingsUseCase: UpdateSettingsUseCase,
    private val getDirectRulesUseCase: GetDirectRulesUseCase,
    private val saveDirectRulesUseCase: SaveDirectRulesUseCase,
    private val getProxyRulesUseCase: GetProxyRulesUseCase,
    private val saveProxyRulesUseCase: SaveProxyRulesUseCase,
    private val getBlockRulesUseCase: GetBlockRulesUseCase,
    private val saveBlockRulesUseCase: SaveBlockRulesUseCase,
    private val getAppPackagesUseCase: GetAppPackagesUseCase,
    private val saveAppPackagesUseCase: SaveAppPackagesUseCase,
    private val getInstalledAppsUseCase: GetInstalledAppsUseCase,
    private val getSubscriptionsUseCase: GetSubscriptionsUseCase,
    private val updateGeoDataUseCase: UpdateGeoDataUseCase,
    private val connectionStore: ConnectionStore,
    private val snackbarNotifier: SnackbarNotifier,
    private val locale: LocaleService,
    private val logger: AppLogger,
) : ViewModel() {

    /**
     * Настройки приложения, обновляются автоматически через Flow при изменении.
     */
    val settings: StateFlow<AppSettings> = observeSettings()

    /** Версия приложения. */
    val version: String = Constants.APP_VERSION

    /** Адрес сайта. */
    val site: String = "https://project.example"

    /** Версия ядра Xray. */
    val xrayVersion: String = XrayCore.version()

    /** Список провайдеров — источников правил обхода сети. */
    val providers: StateFlow<List<Provider>> = connectionStore.providers

    /** Тип редактируемых правил. */
    private val _rulesKind = MutableStateFlow(RoutingRulesKind.DIRECT)
    val rulesKind: StateFlow<RoutingRulesKind> = _rulesKind.asStateFlow()

    /** Текущий текст правил в редакторе (строчный список). */
    private val _rulesText = MutableStateFlow("")
    val rulesText: StateFlow<String> = _rulesText.asStateFlow()

    /**
     * Источник правил обхода сети:
     * - "own" — текущие правила из настроек пользователя;
     * - значения из [providers] — чужие правила из выбранного сервера.
     * Сбрасывается при каждом [openRules].
     */
    private val _sourceKey = MutableStateFlow(SOURCE_OWN)
    val sourceKey: StateFlow<String> = _sourceKey.asStateFlow()

    /** Список серверов, доступных в выбранной подписке (пусто, если источник не выбран). */
    private val _servers = MutableStateFlow<List<DirectRoutingServer>>(emptyList())
    val servers: StateFlow<List<DirectRoutingServer>> = _servers.asStateFlow()

    /** Индекс активного сервера (null — выбран пользовательский режим или не выбран сервер). */
    private val _selectedServerIndex = MutableStateFlow<Int?>(null)
    val selectedServerIndex: StateFlow<Int?> = _selectedServerIndex.asStateFlow()

    /** Флаг загрузки серверов выбранного источника. */
    private val _loadingServers = MutableStateFlow(false)
    val loadingServers: StateFlow<Boolean> = _loadingServers.asStateFlow()

    /** Флаг загрузки правил выбранного сервера. */
    private val _loadingProviderRules = MutableStateFlow(false)
    val loadingProviderRules: StateFlow<Boolean> = _loadingProviderRules.asStateFlow()

    /** Приложения устройства для per-app routing (загружается по требованию). */
    private val _installedApps = MutableStateFlow<List<InstalledApp>>(emptyList())
    val installedApps: StateFlow<List<InstalledApp>> = _installedApps.asStateFlow()

    /** Флаг загрузки списка приложений. */
    private val _loadingApps = MutableStateFlow(false)
    val loadingApps: StateFlow<Boolean> = _loadingApps.asStateFlow()

    /** Флаг обновления geo-баз (geoip/geosite) по требованию. */
    private val _geoUpdating = MutableStateFlow(false)
    val geoUpdating: StateFlow<Boolean> = _geoUpdating.asStateFlow()

    /** Режим, для которого открыт подэкран выбора приложений. */
    private var editingAppMode: String = "off"

    /** Множество пакетов правила приложений. */
    private val _selectedAppPackages = MutableStateFlow<Set<String>>(emptySet())
    val selectedAppPackages: StateFlow<Set<String>> = _selectedAppPackages.asStateFlow()

    // Полные профили серверов, подгруженные для источника.
    private var loadedProfiles: List<ServerProfile> = emptyList()

    /**
     * Обновляет geo-базы по запросу пользователя и сообщает результат.
     */
    fun updateGeoFiles() {
        // The flag is set before launching, so a second tap during an update is ignored.
        if (_geoUpdating.value) return
        _geoUpdating.value = true
        viewModelScope.launch {
            try {
                updateGeoDataUseCase()
                snackbarNotifier.showSuccess(locale.t("settings.routing_geo_update_ok"))
            } catch (e: Exception) {
                logger.warn("geo", "update_failed", e.message.orEmpty())
                snackbarNotifier.showError(locale.t("settings.routing_geo_update_error"))
            } finally {
                // finally clears the flag on success, on failure and on cancellation, so the
                // button is not left disabled.
                _geoUpdating.value = false
            }
        }
    }

    /** Сохраняет новый режим туннеля. */
    fun setRoutingMode(mode: String) {
        // An unchanged value is not written, which avoids a redundant save and settings emission.
        if (getSettingsUseCase().routingMode == mode) return // значение не изменилось
        updateSettingsUseCase { it.copy(routingMode = mode) }
    }

    /** Сохраняет новый режим приложений. */
    fun setAppRoutingMode(mode: String) {
        // Same check as setRoutingMode: an unchanged value is not saved.
        if (getSettingsUseCase().appRoutingMode == mode) return // значение не изменилось
        updateSettingsUseCase { it.copy(appRoutingMode = mode) }
    }

    /** Сохраняет предпочтительный IP. */
    fun setPreferredIp(value: String) {
        // An unchanged IP is not saved.
        if (getSettingsUseCase().preferredIp == value) return // значение не изменилось
        updateSettingsUseCase { it.copy(preferredIp = value) }
    }

    /** Открывает подэкран выбора приложений для указанного режима. */
    fun openAppSelection(mode: String) {
        // add/removeAppPackage save to this mode, so this must be called before them.
        editingAppMode = mode
        _selectedAppPackages.value = getAppPackagesUseCase(mode).toSet()
    }

    /** Загружает список приложений устройства (по требованию, один раз). */
    fun loadInstalledApps() {
        // The apps are loaded only once. After a failure, or if the device returns an empty list,
        // the next call loads again.
        if (_loadingApps.value || _installedApps.value.isNotEmpty()) return
        _loadingApps.value = true
        viewModelScope.launch {
            try {
                _installedApps.value = getInstalledAppsUseCase()
            } catch (e: Exception) {
                logger.warn("settings", "installed_apps_failed", e.message.orEmpty())
            } finally {
                _loadingApps.value = false
            }
        }
    }

    /** Добавляет пакет в правило и сохраняет. */
    fun addAppPackage(packageName: String) {
        // A duplicate package is a no-op and is not saved again.
        if (packageName in _selectedAppPackages.value) return
        val next = _selectedAppPackages.value + packageName
        _selectedAppPackages.value = next
        // The whole set is saved on every change, not just the added package.
        saveAppPackagesUseCase(editingAppMode, next.toList())
    }

    /** Убирает пакет из правила и сохраняет. */
    fun removeAppPackage(packageName: String) {
        // Removing an absent package does not save.
        if (packageName !in _selectedAppPackages.value) return
        val next = _selectedAppPackages.value - packageName
        _selectedAppPackages.value = next
        saveAppPackagesUseCase(editingAppMode, next.toList())
    }

    /** Открывает подэкран правил указанного типа, загружает правила «свои». */
    fun openRules(kind: RoutingRulesKind) {
        // The kind must be set before loadOwnRules, which reads its argument, and before any later
        // selectDirectServer, which reads the flow. resetDirectSource puts the source back to own,
        // so a later selectDirectSource("") returns early.
        _rulesKind.value = kind
        // Инвалидируем старые операции подгрузки (свои правила/серверы/правила провайдера),
        // чтобы задержанный результат прежнего типа не перезаписал экран нового.
        ownRulesLoadId++
        serversLoadId++
        providerRulesLoadId++
        resetDirectSource()
        loadOwnRules(kind, ownRulesLoadId)
    }

    /** Обновляет текст в редакторе. */
    fun updateRulesText(text: String) {
        _rulesText.value = text
    }

    /** Выбирает источник правил обхода сети: "" → "свои"; иное — ключ подписки. */
    fun selectDirectSource(key: String) {
        // A blank or whitespace-only key means own rules. For example, "  sub1 " becomes "sub1".
        val trimmed = key.trim()
        val src = if (trimmed.isEmpty()) SOURCE_OWN else trimmed
        // Choosing the current source again keeps the loaded servers and the selection.
        if (_sourceKey.value == src) return
        _sourceKey.value = src
        _selectedServerIndex.value = null
        _servers.value = emptyList()
        loadedProfiles = emptyList()
        // Инвалидируем любой активный запрос списка серверов и загрузку правил:
        // их результат больше не должен применяться.
        serversLoadId++
        providerRulesLoadId++
        _loadingProviderRules.value = false

        if (src == SOURCE_OWN) {
            _loadingServers.value = false
            // Switching back to own reloads the stored rules, replacing any text taken from a
            // server.
            val loadId = ++ownRulesLoadId
            loadOwnRules(_rulesKind.value, loadId)
            return
        }

        // serversLoadId was already bumped above. This second increment gives the new request its
        // own id.
        val loadId = ++serversLoadId
        _loadingServers.value = true
        viewModelScope.launch {
            try {
                val result = getSubscriptionsUseCase(src, false)
                // Ответ устарел (пользователь сменил источник/тип) — не применяем.
                if (loadId != serversLoadId) return@launch
                // A failed result is only logged; its subscriptions, if any, are still applied
                // below.
                if (!result.success) {
                    logger.warn("settings", "direct_servers_failed", result.msg)
                }
                // Servers from every subscription are merged into one list, keyed by each
                // profile's own index. If two subscriptions share an index, the lookup in
                // selectDirectServer uses the first match.
                val profiles = result.subscriptions.flatMap { it.servers }
                loadedProfiles = profiles
                _servers.value = profiles.map { DirectRoutingServer(it.index, it.name) }
            } catch (e: Exception) {
                // Ошибка/отмена актуального запроса — сбрасываем список серверов.
                if (loadId != serversLoadId) return@launch
                loadedProfiles = emptyList()
                _servers.value = emptyList()
                logger.warn("settings", "direct_servers_failed", e.message.orEmpty())
            } finally {
                // Выключаем спиннер только своему актуальному запросу.
                if (loadId == serversLoadId) _loadingServers.value = false
            }
        }
    }

    /** Выбирает сервер источника: извлекает правила из его профиля и заменяет ими редактор. */
    fun selectDirectServer(index: Int?) {
        // Server selection only applies while a subscription source is active.
        if (_sourceKey.value == SOURCE_OWN) return
        // Clearing the selection does not bump providerRulesLoadId. An extraction that is already
        // running still writes its result and clears the spinner.
        if (index == null || index < 0) {
            _selectedServerIndex.value = null
            return
        }
        _selectedServerIndex.value = index

        // Каждая выборка сервера — новая операция со своим id;
        // результат прежней больше не применяется.
        val opId = ++providerRulesLoadId
        _loadingProviderRules.value = true
        viewModelScope.launch {
            try {
                // The lookup matches the profile's index, not its position in the list. The two
                // differ once subscriptions are merged.
                val profile = loadedProfiles.firstOrNull { it.index == index }
                // With no matching profile the editor is left as is. The finally block still
                // clears the spinner.
                if (profile == null) {
                    logger.warn("settings", "direct_server_missing", "index=$index")
                    return@launch
                }
                // The rules kind is read when the coroutine runs, not when the server was clicked.
                // openRules bumps the id, so a result for the old kind is discarded anyway.
                val fetched = when (_rulesKind.value) {
                    RoutingRulesKind.DIRECT -> DirectRulesExtractor.extract(profile.raw)
                    RoutingRulesKind.PROXY -> DirectRulesExtractor.extractProxy(profile.raw)
                    RoutingRulesKind.BLOCK -> DirectRulesExtractor.extractBlock(profile.raw)
                }
                // Результат устарел (повторный клик/смена источника) — не применяем.
                if (opId != providerRulesLoadId) return@launch
                // An empty extraction still replaces the editor, leaving it blank.
                if (fetched.isEmpty()) {
                    logger.warn("settings", "direct_rules_empty", "index=$index")
                }
                // This replaces the editor text, including unsaved edits. Nothing is stored until
                // saveRules is called.
                _rulesText.value = fetched.joinToString("\n")
            } catch (e: Exception) {
                if (opId != providerRulesLoadId) return@launch
                logger.warn("settings", "direct_rules_failed", e.message.orEmpty())
            } finally {
                // Спиннер актуального запроса не должен повиснуть при отмене/ошибке.
                if (opId == providerRulesLoadId) _loadingProviderRules.value = false
            }
        }
    }

    /**
     * Сохраняет правила из текста (по строке, без пустых строк)
     * в хранилище текущего типа правил.
     */
    fun saveRules(text: String) {
        // Lines are trimmed and blanks dropped. For example, "a\r\n\n  b \n" saves ["a", "b"].
        val lines = text.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        // The rules are saved to the storage of the currently open kind, whatever source the text
        // came from.
        when (_rulesKind.value) {
            RoutingRulesKind.DIRECT -> saveDirectRulesUseCase(lines)
            RoutingRulesKind.PROXY -> saveProxyRulesUseCase(lines)
            RoutingRulesKind.BLOCK -> saveBlockRulesUseCase(lines)
        }
    }

    private fun loadOwnRules(kind: RoutingRulesKind, loadId: Int) {
        val rules = when (kind) {
            RoutingRulesKind.DIRECT -> getDirectRulesUseCase()
            RoutingRulesKind.PROXY -> getProxyRulesUseCase()
            RoutingRulesKind.BLOCK -> getBlockRulesUseCase()
        }
        // The result is written only if no newer own-rules load has taken this id.
        if (loadId != ownRulesLoadId) return
        _rulesText.value = rules.joinToString("\n")
    }

    /**
     * This only clears state and does not bump any load id. Callers must bump the ids so that late
     * results are dropped.
     */
    private fun resetDirectSource() {
        _sourceKey.value = SOURCE_OWN
        _selectedServerIndex.value = null
        _servers.value = emptyList()
        loadedProfiles = emptyList()
        _loadingServers.value = false
        _loadingProviderRules.value = false
    }

    /**
     * These counters are compared only for equality with a captured value. Wrapping on overflow
     * would still tell the newest operation from older ones.
     */
    private var ownRulesLoadId = 0
    private var providerRulesLoadId = 0
    private var serversLoadId = 0

    companion object {
        /** Ключ источника «свои правила». */
        const val SOURCE_OWN = "own"
    }
}
