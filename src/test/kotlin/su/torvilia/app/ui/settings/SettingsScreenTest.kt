package su.torvilia.app.ui.settings

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import su.torvilia.app.core.AppEventBus
import su.torvilia.app.core.LocaleHolder
import su.torvilia.app.core.SnackbarNotifier
import su.torvilia.app.core.SyncStatus
import su.torvilia.app.data.AppGraph
import su.torvilia.app.data.app.InstalledAppsRepositoryImpl
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.settings.AppRoutingStore
import su.torvilia.app.data.settings.RoutingStore
import su.torvilia.app.data.settings.SettingsStore
import su.torvilia.app.data.update.AppUpdateManager
import su.torvilia.app.domain.usecase.CheckUpdateUseCase
import su.torvilia.app.domain.usecase.GetAppPackagesUseCase
import su.torvilia.app.domain.usecase.GetBlockRulesUseCase
import su.torvilia.app.domain.usecase.GetCurrentEmailUseCase
import su.torvilia.app.domain.usecase.GetDirectRulesUseCase
import su.torvilia.app.domain.usecase.GetInstalledAppsUseCase
import su.torvilia.app.domain.usecase.GetProxyRulesUseCase
import su.torvilia.app.domain.usecase.GetSettingsUseCase
import su.torvilia.app.domain.usecase.GetSubscriptionsUseCase
import su.torvilia.app.domain.usecase.LogoutUseCase
import su.torvilia.app.domain.usecase.ObserveSettingsUseCase
import su.torvilia.app.domain.usecase.SaveAppPackagesUseCase
import su.torvilia.app.domain.usecase.SaveBlockRulesUseCase
import su.torvilia.app.domain.usecase.SaveDirectRulesUseCase
import su.torvilia.app.domain.usecase.SaveProxyRulesUseCase
import su.torvilia.app.domain.usecase.UpdateGeoDataUseCase
import su.torvilia.app.domain.usecase.UpdateLocaleUseCase
import su.torvilia.app.domain.usecase.UpdateSettingsUseCase
import su.torvilia.app.ui.AccountViewModel
import su.torvilia.app.ui.LocaleViewModel
import su.torvilia.app.ui.SyncViewModel
import su.torvilia.app.ui.UpdateViewModel
import su.torvilia.app.ui.navigation.PhoneTabActionViewModel
import su.torvilia.app.ui.ScreenTestApp
import su.torvilia.app.ui.await
import su.torvilia.app.ui.show

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenTestApp::class)
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = AppGraph()
    private val locale = app.locale

    /** The settings tab with the view models the generated component gives it and its footer. */
    private fun showSettings() {
        val s = app.settings()
        val model = SettingsViewModel(
            ObserveSettingsUseCase(s), GetSettingsUseCase(s), UpdateSettingsUseCase(s),
            GetDirectRulesUseCase(s), SaveDirectRulesUseCase(s), GetProxyRulesUseCase(s), SaveProxyRulesUseCase(s),
            GetBlockRulesUseCase(s), SaveBlockRulesUseCase(s), GetAppPackagesUseCase(s), SaveAppPackagesUseCase(s),
            GetInstalledAppsUseCase(InstalledAppsRepositoryImpl(app.context)), GetSubscriptionsUseCase(app.providers),
            UpdateGeoDataUseCase(app.context, app.okHttp, app.logger), ConnectionStore(), SnackbarNotifier(), locale, app.logger,
        )
        val update = UpdateViewModel(
            AppEventBus(), CheckUpdateUseCase(app.appInfo), AppUpdateManager(app.context, app.okHttp, app.logger, app.scope),
            locale, SnackbarNotifier(),
        )
        app.show(
            model, PhoneTabActionViewModel(), update, SyncViewModel(SyncStatus()),
            AccountViewModel(GetCurrentEmailUseCase(app.auth), LogoutUseCase(app.auth)),
            LocaleViewModel(ObserveSettingsUseCase(s), UpdateLocaleUseCase(s)),
        ) { SettingsScreen() }
    }

    private fun stored() = SettingsStore(app.storage, LocaleHolder()).get()

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun routingModeAndDirectRulesPersist() {
        showSettings()
        click(locale.t("settings.routing_custom_direct"))
        compose.await { stored().routingMode == "custom_direct" }
        click(locale.t("settings.routing_rules_link"))
        compose.onNode(hasSetTextAction()).performTextInput(" example.com \n\nip:10.0.0.0/8")
        compose.onNodeWithText(locale.t("common.save").uppercase()).performClick()
        compose.await { RoutingStore(app.storage).getDirect() == listOf("example.com", "ip:10.0.0.0/8") }
    }

    @Test
    fun perAppModeAndSelectedAppPersist() {
        val browser = ApplicationInfo().apply { packageName = "org.example.browser"; nonLocalizedLabel = "Browser" }
        shadowOf(app.context.packageManager).installPackage(
            PackageInfo().apply {
                packageName = browser.packageName
                applicationInfo = browser
                requestedPermissions = arrayOf(Manifest.permission.INTERNET)
            },
        )
        showSettings()
        click(locale.t("settings.app_routing_bypass"))
        click(locale.t("settings.app_routing_select_link"))
        compose.await { compose.onAllNodesWithText("Browser").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Browser").performClick()
        compose.await { AppRoutingStore(app.storage).get("bypass") == listOf("org.example.browser") }
        compose.await { stored().appRoutingMode == "bypass" }
    }

    @Test
    fun preferredIpPersists() {
        showSettings()
        click(locale.t("settings.preferred_ip_ipv6"))
        compose.await { stored().preferredIp == "ipv6" }
    }
}
