package su.torvilia.app

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Looper
import android.service.quicksettings.Tile
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import keystore.AndroidKeyStoreProvider
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import su.torvilia.app.core.AppUpdateInstallReceiver
import su.torvilia.app.data.TestServer
import su.torvilia.app.data.api
import su.torvilia.app.data.json
import su.torvilia.app.domain.model.VpnState
import su.torvilia.app.host.ShadowStatusBarTiles
import su.torvilia.app.ui.components.testLocale
import su.torvilia.app.host.ShadowVpnServiceBuilder
import su.torvilia.app.vpn.XbitVpnService
import su.torvilia.app.vpn.VpnTileBootReceiver
import su.torvilia.app.vpn.XbitVpnTileService

/** The app from its own XbitApplication and MainActivity, with the host stand-ins and a mock backend. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h2000dp", shadows = [ShadowVpnServiceBuilder::class, ShadowStatusBarTiles::class])
class AppStartTest {
    // The host's keystore is installed before the compose rule first asks for the application.
    @get:Rule val compose = createEmptyComposeRule().also { AndroidKeyStoreProvider.install() }

    private val app get() = ApplicationProvider.getApplicationContext<XbitApplication>()
    private val sub get() = TestServer.url("/sub/1")

    @Before
    fun host() {
        TestServer.serve {
            val action = if (it.path!!.endsWith("/provider/api")) Json.parseToJsonElement(it.api()).jsonObject["api"]!!.jsonPrimitive.content else ""
            when {
                it.path!!.endsWith("/login/check-code") -> if ("\"code\":1234" in it.api()) json("""{"success":true,"msg":"","data":{"token":"tok"}}""")
                    else json("""{"success":false,"msg":"wrong code","data":null}""")
                it.path!!.endsWith("/providers/get-by-user") ->
                    json("""{"success":true,"msg":"","data":{"providers":[{"provider_id":"p1","name":"Prov","v":1}]}}""")
                action == "api_get_subscriptions" -> json("""{"success":true,"msg":"","data":[{"url":"$sub","header":"Month","tariff_id":"t1"}]}""")
                it.path == "/sub/1" -> json(
                    """[{"remarks":"DE 1","outbounds":[{"protocol":"vless","settings":{"vnext":[{"address":"127.0.0.1","port":1,
                       "users":[{"id":"u"}]}]},"streamSettings":{"network":"tcp","security":"none"}}]}]""",
                )
                else -> json("""{"success":true,"msg":"","data":null}""")
            }
        }
    }

    /** Runs the main looper while the app's background work goes on, until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition still not met after 20 s" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun sent(path: String) = TestServer.requests.filter { it.path!!.endsWith(path) }.map { it.api() }

    private fun click(key: String) = compose.onNodeWithText(testLocale.t(key), ignoreCase = true).performClick()

    private fun enterCode(code: String) {
        compose.onNode(hasSetTextAction()).performTextInput("a@b.c")
        click("auth.next")
        compose.waitUntilAtLeastOneExists(hasText(testLocale.t("auth.code_sent_to"), substring = true), 20_000)
        compose.onNode(hasSetTextAction()).performTextInput(code)
    }

    private fun signIn() {
        enterCode("1234")
        compose.waitUntilAtLeastOneExists(hasText(testLocale.t("nav.connection")), 20_000)
    }

    /** Enters as a guest (skip), the way [signIn] leaves the auth screens. */
    private fun skip() {
        click("auth.skip")
        compose.waitUntilAtLeastOneExists(hasText(testLocale.t("nav.connection")), 20_000)
    }

    /** The VPN service's stores and logger: the app's singletons. */
    private val vpn by lazy { Robolectric.buildService(XbitVpnService::class.java).create().get() }

    @Test
    fun startsOnTheEmailScreenRefusesABlankAddressSignsInAndASavedSessionOpensTheConnectionTab() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNode(hasSetTextAction()).performTextInput("   ")
            click("auth.next")
            compose.onNodeWithText(testLocale.t("auth.enter_email")).assertExists()
            signIn() // the blanks stay in the field: the address is sent trimmed
        }
        assertEquals(listOf("""{"email":"a@b.c"}"""), sent("/login/send-code"))
        assertEquals(listOf("""{"email":"a@b.c","code":1234}"""), sent("/login/check-code"))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText(testLocale.t("nav.connection")).assertExists()
            compose.onAllNodesWithText(testLocale.t("auth.email")).assertCountEquals(0)
        }
    }

    @Test
    fun aWrongCodeShowsTheErrorAndStaysSignedOut() {
        ActivityScenario.launch(MainActivity::class.java).use {
            enterCode("9999")
            // The server's own message is only logged; the screen shows the generic error.
            compose.waitUntilAtLeastOneExists(hasText(testLocale.t("common.something_wrong")), 20_000)
        }
        ActivityScenario.launch(MainActivity::class.java).use { compose.onNodeWithText(testLocale.t("auth.email")).assertExists() }
    }

    @Test
    fun skipEntersAsAGuestAndTheSessionIsKept() {
        ActivityScenario.launch(MainActivity::class.java).use { skip() }
        ActivityScenario.launch(MainActivity::class.java).use { compose.onNodeWithText(testLocale.t("nav.connection")).assertExists() }
    }

    @Test
    fun settingsTabKeepsTheRoutingModeDirectRulesAndPreferredIp() {
        ActivityScenario.launch(MainActivity::class.java).use {
            skip()
            click("nav.settings")
            click("settings.routing_custom_direct")
            click("settings.preferred_ip_ipv6")
            click("settings.routing_rules_link")
            compose.onNode(hasSetTextAction()).performTextInput(" example.com \n\nip:10.0.0.0/8")
            click("common.save")
            waitFor { vpn.routingStore.getDirect() == listOf("example.com", "ip:10.0.0.0/8") }
            assertEquals("custom_direct" to "ipv6", vpn.settingsStore.get().run { routingMode to preferredIp })
        }
    }

    @Test
    fun settingsTabKeepsThePerAppModeAndTheSelectedApp() {
        val browser = ApplicationInfo().apply { packageName = "org.example.browser"; nonLocalizedLabel = "Browser" }
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply { packageName = browser.packageName; applicationInfo = browser; requestedPermissions = arrayOf(Manifest.permission.INTERNET) },
        )
        ActivityScenario.launch(MainActivity::class.java).use {
            skip()
            click("nav.settings")
            click("settings.app_routing_bypass")
            click("settings.app_routing_select_link")
            compose.waitUntilAtLeastOneExists(hasText("Browser"), 20_000)
            compose.onNodeWithText("Browser").performClick()
            waitFor { vpn.appRoutingStore.get("bypass") == listOf(browser.packageName) && vpn.settingsStore.get().appRoutingMode == "bypass" }
        }
    }

    @Test
    fun logsTabFiltersByCategoryAndErrorsOnlyAndClearEmptiesIt() {
        ActivityScenario.launch(MainActivity::class.java).use {
            vpn.logger.appendRaw("xray", "info", "xray started")
            vpn.logger.appendRaw("xray", "error", "xray failed")
            vpn.logger.appendRaw("tun", "error", "tun down")
            skip()
            click("nav.logs")
            compose.onNodeWithText("xray").performClick()
            compose.waitUntilAtLeastOneExists(hasText("xray failed"), 20_000)
            // Errors only is on by default.
            compose.onAllNodes(hasText("xray started") or hasText("tun down")).assertCountEquals(0)
            click("logs.errors_only")
            compose.waitUntilAtLeastOneExists(hasText("xray started"), 20_000)
            compose.onNodeWithText("xray failed").assertExists()
            compose.onAllNodesWithText("tun down").assertCountEquals(0)
            assertFalse(vpn.settingsStore.get().logsErrorsOnly)
            click("logs.clear")
            compose.waitUntilAtLeastOneExists(hasText(testLocale.t("logs.empty")), 20_000)
            assertTrue(vpn.logger.entries().none { it.category == "xray" })
        }
    }

    @Test
    fun accountFooterShowsTheEmailAndLogsOut() {
        ActivityScenario.launch(MainActivity::class.java).use {
            signIn()
            click("nav.settings")
            compose.onNodeWithText("a@b.c").performScrollTo()
            compose.onNodeWithText(testLocale.t("nav.logout"), ignoreCase = true).performScrollTo().performClick()
            compose.waitUntilAtLeastOneExists(hasText(testLocale.t("auth.email")), 20_000)
        }
    }

    @Test
    fun addProviderDeepLinkReachesTheServerForASignedInUser() {
        ActivityScenario.launch(MainActivity::class.java).use { signIn() }
        val link = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("xbit://add/p2"))
        ActivityScenario.launch<MainActivity>(link).use {
            waitFor { TestServer.requests.any { it.path!!.endsWith("/provider/api") && it.api().contains("api_add_provider") && it.api().contains("p2") } }
        }
    }

    @Test
    fun vpnServiceAndTileConnectAndDisconnectThroughTheController() {
        ActivityScenario.launch(MainActivity::class.java).use { signIn() }
        val tile = Robolectric.buildService(XbitVpnTileService::class.java).create().get()
        val controller = tile.vpnController
        tile.onStartListening()
        // The sign-in's subscriptions load in the background; the tile toggles once a server is there.
        waitFor { tile.connectionBootstrap.hasSelectedProfile() }
        ShadowVpnService.setPrepareResult(null) // the user has granted VPN consent
        tile.onClick()
        val start = waitForService()
        assertEquals("su.torvilia.app.vpn.START", start.action)
        val service = Robolectric.buildService(XbitVpnService::class.java, start).create().startCommand(0, 1)
        waitFor { controller.status.value.state == VpnState.CONNECTED }
        waitFor { tile.qsTile.state == Tile.STATE_ACTIVE }

        tile.onClick()
        val stop = waitForService()
        assertEquals("su.torvilia.app.vpn.STOP", stop.action)
        service.withIntent(stop).startCommand(0, 2)
        waitFor { controller.status.value.state == VpnState.DISCONNECTED }
        waitFor { tile.qsTile.state == Tile.STATE_INACTIVE }
    }

    private fun waitForService(): Intent {
        var intent: Intent? = null
        waitFor { shadowOf(app).nextStartedService?.also { intent = it } != null }
        return intent!!
    }

    @Test
    fun bootReceiverAsksForATileRefresh() {
        val context = app // the application's own start asks once too
        ShadowStatusBarTiles.requested.clear()
        VpnTileBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(listOf(ComponentName(app, XbitVpnTileService::class.java)), ShadowStatusBarTiles.requested)
    }

    @Test
    fun installStatusReceiverStartsTheConfirmationTheInstallerAsksFor() {
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        AppUpdateInstallReceiver().onReceive(
            app,
            Intent(AppUpdateInstallReceiver.ACTION_INSTALL_STATUS)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm),
        )
        val started = shadowOf(app).nextStartedActivity
        assertEquals(confirm.action, started.action)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
