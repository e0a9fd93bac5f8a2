/*
 * Drives the running app's connection tab through the Compose test rule. backend routes each
 * request by path; provider-API calls are routed by their "api" action and answered from the
 * mutable providers, subscriptions, devices and actions state. Delete actions change that state,
 * so the app's next fetch shows the change, and tests change it directly before a refresh. Each
 * test calls login first, which installs the handler and drives AuthViewModel. Nodes are found by
 * text or by position, always through waitUntil with a timeout. sent and sentPayloads read the
 * request log to check what was posted, and the @After logout ends the session before the next
 * test.
 */
package su.torvilia.app.ui.connection

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import java.util.concurrent.CopyOnWriteArrayList
import keystore.AndroidKeyStoreProvider
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import su.torvilia.app.MainActivity
import su.torvilia.app.host.ShadowVpnServiceBuilder
import su.torvilia.app.domain.model.VpnState
import su.torvilia.app.vpn.XbitVpnService
import su.torvilia.app.data.TestServer
import su.torvilia.app.data.api
import su.torvilia.app.data.json
import su.torvilia.app.i18n.LocaleService
import su.torvilia.app.ui.AccountViewModel
import su.torvilia.app.ui.AppShellViewModel
import su.torvilia.app.ui.auth.AuthViewModel

/**
 * The connection tab of the running app (MainActivity and its Hilt graph) against a backend in
 * mockwebserver: providers p1 "Alpha" (two servers in one subscription) and p2 "Beta".
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp", shadows = [ShadowVpnServiceBuilder::class])
class ConnectionTabTest {
    /**
     * Launches MainActivity for each test; vm() reads view models from this activity.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val subA = TestServer.url("/sub/a")
    private val subB = TestServer.url("/sub/b")
    /**
     * The handler reads these lists on mockwebserver's thread while the test thread changes them.
     */
    private val providers = CopyOnWriteArrayList(listOf(provider("p1", "Alpha"), provider("p2", "Beta")))
    private val subscriptions = mutableMapOf(
        "p1" to CopyOnWriteArrayList(listOf("""{"url":"$subA","header":"Month A","tariff_id":"t1"}""")),
        "p2" to CopyOnWriteArrayList(listOf("""{"url":"$subB","header":"Month B","tariff_id":null}""")),
    )
    /**
     * Replies for provider-API actions that backend does not handle itself; an action not set here
     * gets an empty success.
     */
    private val actions = mutableMapOf<String, String>()
    /**
     * Written by the handler on the server's thread when a device is deleted, and read on a later
     * request.
     */
    @Volatile private var devices = """[{"hwid":"h1","platform":"android","os_version":"15","device_model":"Pixel","user_agent":"ua","created_at":"2026-01-01","updated_at":"2026-01-02"}]"""
    /**
     * Parsed bodies of every provider-API request so far, in the order they were recorded.
     */
    private val sent get() = TestServer.requests.filter { it.path!!.endsWith("/provider/api") }.map { Json.parseToJsonElement(it.api()).jsonObject }

    /**
     * One month tariff (1 month, price 100) and one traffic tariff (10 GB, price 50), both with id
     * t1. The "1 month" and "10 GB" labels the tests click come from these.
     */
    private fun provider(id: String, name: String) =
        """{"provider_id":"$id","name":"$name","currency":"RUB","tariffs":{"month":[{"header":"Month","description":"","tariff_id":"t1",
           "tariff":[{"month":1,"hwid_device_limit":3,"traffic_gb":50,"price":100}]}],"traffic":[{"header":"Traffic","description":"","tariff_id":"t1",
           "tariff":[{"traffic_gb":10,"price":50}]}]}}"""

    private fun server(name: String, port: Int) =
        """{"remarks":"$name","outbounds":[{"protocol":"vless","settings":{"vnext":[{"address":"127.0.0.1","port":$port,"users":[{"id":"u"}]}]}}]}"""

    private fun ok(data: String = "null") = json("""{"success":true,"msg":"","data":$data}""")

    private fun backend(request: RecordedRequest): MockResponse {
        // The query string is cut off so that only the path is matched.
        val path = request.path!!.substringBefore('?')
        return when {
            path.endsWith("/ping") -> ok()
            path.endsWith("/login/check-code") -> ok("""{"token":"tok"}""")
            // The list is joined at request time, so edits to providers show on the app's next
            // fetch.
            path.endsWith("/providers/get-by-user") -> ok("""{"providers":[${providers.joinToString(",")}]}""")
            path.endsWith("/provider/api") -> {
                val body = Json.parseToJsonElement(request.api()).jsonObject
                val id = body["provider_id"]!!.jsonPrimitive.content
                when (val action = body["api"]!!.jsonPrimitive.content) {
                    "api_get_subscriptions" -> ok("[${subscriptions[id].orEmpty().joinToString(",")}]")
                    "api_get_nodes" -> ok("[]")
                    "api_get_devices" -> ok(devices)
                    "api_delete_device" -> ok().also { devices = "[]" }
                    "api_delete_subscription" -> ok().also { subscriptions[id]!!.clear() }
                    "api_delete_provider" -> ok().also { providers.removeIf { p -> "\"$id\"" in p } }
                    else -> actions[action]?.let(::json) ?: ok()
                }
            }
            path.endsWith("/posts/get/provider/p1") ->
                ok("""{"posts":[{"id":"101","title":"Hello","body":"<b>News</b>","published_at":"2026-01-02 10:00:00"}]}""")
            path.endsWith("/posts/read/get/provider/p1") -> ok("""{"post_ids":[]}""")
            path.contains("/post/read/") -> ok()
            path == "/sub/a" -> json("[${server("DE 1", 1)},${server("NL 2", 2)}]").setHeader("profile-title", "Sub A")
            path == "/sub/b" -> json("[${server("FR 3", 3)}]").setHeader("profile-title", "Sub B")
            // Imported links shaped as the backend stand-in serves them: JSON configs, then share links.
            path == "/sub/i1" -> json("""[${server("IM 1", 4).dropLast(1)},"meta":{"serverDescription":"tcp"}}]""")
                .setHeader("profile-title", "base64:0JzQvtC4") // "Мои"
                .setHeader("subscription-userinfo", "upload=0; download=2147483648; total=10737418240; expire=1893456000")
            // The fragment IM%202 URL-decodes to "IM 2", the name the import test waits for.
            path == "/sub/i2" -> MockResponse().setBody("vless://u@127.0.0.1:5?type=tcp&security=none#IM%202\n")
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * Looks the view model up in the activity's store, so calls return the instances the activity
     * already holds.
     */
    private inline fun <reified T : androidx.lifecycle.ViewModel> vm() = ViewModelProvider(rule.activity)[T::class.java]

    private val locale: LocaleService get() = vm<AppShellViewModel>().locale

    private fun t(key: String) = locale.t(key)

    /**
     * Matches on substrings and returns the first match, failing after 10 seconds.
     */
    private fun waitFor(text: String): SemanticsNodeInteraction {
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodes(hasText(text, substring = true))[0]
    }

    /** Logs in by e-mail code, as the auth screen does; the auth gate then opens the connection tab. */
    private fun login() {
        // The handler is installed before the login request is sent.
        TestServer.serve(::backend)
        // The view model calls run on the main thread.
        rule.runOnUiThread {
            vm<AuthViewModel>().run {
                onCodeChange("1234")
                checkCode("user@example.com")
            }
        }
        // "DE 1" appears only after the auth gate opens and p1's subscription body is fetched and
        // parsed.
        waitFor("DE 1")
    }

    /** The provider header's icon buttons in their row: 0 import, 1 delete, 2 storefront, 3 refresh. */
    private fun headerButton(index: Int): SemanticsNodeInteraction {
        // Groups clickable nodes by their top edge, takes the topmost row with exactly four nodes,
        // and sorts it left to right. A header with any other number of buttons breaks this
        // lookup.
        fun row() = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .groupBy { it.boundsInRoot.top }.toSortedMap().values.firstOrNull { it.size == 4 }?.sortedBy { it.boundsInRoot.left }
        rule.waitUntil(10_000) { row() != null }
        // The snapshot turns the chosen node's id into its index in onAllNodes, since interactions
        // are addressed by index.
        val nodes = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        val row = row()!!
        // Also waits until that button is enabled.
        rule.waitUntil(10_000) { rule.onAllNodes(hasClickAction() and isEnabled()).fetchSemanticsNodes().any { it.id == row[index].id } }
        return rule.onAllNodes(hasClickAction())[nodes.indexOfFirst { it.id == row[index].id }]
    }

    private fun click(text: String) = waitFor(text).performClick()

    /** Clicks the last node showing [text]: a menu's item, drawn over the screen that shows the same text. */
    private fun clickLast(text: String) {
        waitFor(text)
        // The menu item is drawn last, so it is the last node that matches.
        rule.onAllNodes(hasText(text, substring = true)).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    }

    private fun waitGone(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    /** The link the app opened next, once it has opened one. */
    private fun openedLink(): String {
        var link: String? = null
        // Robolectric's nextStartedActivity takes the intent off its queue, so each call sees only
        // the next link opened.
        rule.waitUntil(10_000) { shadowOf(rule.activity).nextStartedActivity?.data?.toString().also { link = it } != null }
        return link!!
    }

    /**
     * Pairs of provider id and payload JSON text, for one action, in send order.
     */
    private fun sentPayloads(action: String) =
        sent.filter { it["api"]!!.jsonPrimitive.content == action }.map { it["provider_id"]!!.jsonPrimitive.content to it["payload"].toString() }

    @Test
    fun listsProvidersSubscriptionsAndServersPicksAnotherProviderAndRefreshes() {
        login()
        waitFor("NL 2")
        waitFor("Month A")
        waitFor("1 ${t("connection.month_short")}") // the card lists the month group in months
        click("Alpha")
        // Clicking "Alpha" opened the provider picker; the first clickable "Beta" node is its
        // item.
        rule.onAllNodes(hasText("Beta") and hasClickAction())[0].performClick()
        waitFor("FR 3")
        // The last subscription request was made for p2, so picking a provider fetches its
        // subscriptions.
        assertEquals("p2", sentPayloads("api_get_subscriptions").last().first)

        providers[1] = provider("p2", "Beta 2")
        subscriptions["p2"]!!.add("""{"url":"$subA","header":"Month A","tariff_id":"t1"}""")
        // The new name and p2's extra subscription appear only if refresh fetches both the
        // provider list and the subscriptions again.
        headerButton(3).performClick()
        waitFor("Beta 2")
        waitFor("DE 1")
    }

    /** Picks [item] in the import (+) menu. */
    private fun importMenu(item: String) {
        headerButton(0).performClick()
        click(t(item))
    }

    private fun clip(text: String) = rule.runOnUiThread {
        (rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("key", text))
    }

    /** The import (+) menu's two jobs. Robolectric re-measures a dialog holding a text field forever at 330-590dp wide. */
    @Test
    @Config(qualifiers = "w320dp-h2000dp")
    fun importsTypedAndClipboardLinksOfOneHostIntoOneProviderAndDeletesIt() {
        login()
        // With an empty clipboard, the clipboard import shows the enter-link text.
        clip("")
        importMenu("connection.import_clipboard")
        waitFor(t("import.enter_link"))

        importMenu("connection.import_manual")
        // The button is found by its upper-cased text and its click action. It stays disabled
        // while the field is empty.
        val importButton = rule.onNode(hasText(t("connection.import").uppercase()) and hasClickAction())
        importButton.assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("ftp://127.0.0.1/x")
        importButton.performClick()
        waitFor(t("import.key_load_failed"))
        // Replacing the text clears the ftp link before the working URL goes in.
        rule.onNode(hasSetTextAction()).performTextReplacement(TestServer.url("/sub/i1"))
        importButton.performClick()
        waitFor(t("import.imported"))
        // The import dialog closes after a successful import.
        waitGone(t("connection.importTitle"))
        waitFor("IM 1")
        waitFor("Мои")

        clip(TestServer.url("/sub/i2"))
        importMenu("connection.import_clipboard")
        waitFor("IM 2")
        waitFor("IM 1")

        // Deletes the imported provider through header button 1 and the confirm; the tab returns
        // to p1's servers.
        headerButton(1).performClick()
        click(t("connection.diagnose_yes").uppercase())
        waitFor("DE 1")
        waitGone("IM 1")
    }

    @Test
    fun deletesASubscriptionAndAProviderAfterConfirm() {
        login()
        click(t("connection.more").uppercase())
        click(t("connection.deleteSubscription"))
        click(t("connection.diagnose_yes").uppercase())
        // The server cleared p1's list on delete, so the reload shows the no-subscriptions text.
        waitFor(t("connection.no_subscriptions"))
        assertEquals(listOf("p1" to """{"subscription":"$subA"}"""), sentPayloads("api_delete_subscription"))

        headerButton(1).performClick()
        waitFor(t("provider.delete_confirm"))
        click(t("connection.diagnose_yes").uppercase())
        // With p1 gone, the tab moves on to p2's server.
        waitFor("FR 3")
        assertEquals(listOf("p1" to "{}"), sentPayloads("api_delete_provider"))
    }

    @Test
    fun devicesScreenListsAndDeletesADevice() {
        login()
        click(t("connection.more").uppercase())
        click(t("connection.devices"))
        waitFor("Pixel")
        // The delete makes the server's device list empty, so the reload shows the no-devices
        // text.
        click(t("connection.delete_device"))
        waitFor(t("connection.no_devices"))
        assertEquals(listOf("p1" to """{"subscription":"$subA","hwid":"h1"}"""), sentPayloads("api_delete_device"))
    }

    @Test
    fun buyExtendAndBuyTrafficOpenTheLinkTheServerReturns() {
        login()
        // These replies are set after login; only the purchase actions read them.
        actions["api_extend_subscription"] = """{"success":true,"msg":"","data":{"link":"https://pay.example/extend"}}"""
        actions["api_buy_traffic"] = """{"success":true,"msg":"","data":{"link":"https://pay.example/traffic"}}"""
        // A failed reply that still carries a link must open nothing.
        actions["api_buy_subscription"] = """{"success":false,"msg":"no","data":{"link":"https://pay.example/no"}}"""
        click(t("connection.extend").uppercase())
        // clickLast picks the menu item rather than the card text that shows the same label.
        clickLast("1 ${t("connection.month_short")}")
        assertEquals("https://pay.example/extend", openedLink())
        click(t("connection.buy_traffic").uppercase())
        clickLast("10 ${t("common.gb")}")
        assertEquals("https://pay.example/traffic", openedLink())
        // traffic_gb 10 is sent as "10.0" with the tariff t1.
        assertEquals("""{"subscription":"$subA","tariff_id":"t1","traffic":"10.0"}""", sentPayloads("api_buy_traffic").single().second)

        headerButton(2).performClick()
        // Waits until exactly two buy buttons show, then clicks the first.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(t("provider.buy").uppercase())).fetchSemanticsNodes().size == 2 }
        rule.onAllNodes(hasText(t("provider.buy").uppercase()))[0].performClick()
        rule.waitUntil(10_000) { sentPayloads("api_buy_subscription").isNotEmpty() }
        rule.waitForIdle()
        // The failed purchase started no activity.
        assertNull(shadowOf(rule.activity).nextStartedActivity)
        actions["api_buy_subscription"] = """{"success":true,"msg":"","data":{"link":"https://pay.example/month"}}"""
        rule.onAllNodes(hasText(t("provider.buy").uppercase()))[0].performClick()
        // The same button opens the link once the reply turns successful.
        assertEquals("https://pay.example/month", openedLink())
        assertEquals("p1" to """{"tariff_id":"t1","months":"1"}""", sentPayloads("api_buy_subscription").last())
    }

    @Test
    fun postsScreenListsPostsAndMarksOneRead() {
        login()
        click(t("posts.title"))
        waitFor("Hello")
        click(t("posts.read"))
        // The mark-read request carries post id 101 and provider p1 in its path.
        rule.waitUntil(10_000) { TestServer.requests.any { it.path!!.endsWith("/post/read/101/provider/p1") } }
        waitGone(t("posts.read"))
    }

    /** The power button: the largest control on the connection tab. */
    private fun powerButton(): SemanticsNodeInteraction {
        fun nodes() = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        // Takes the clickable node with the largest width × height.
        val id = nodes().maxBy { it.size.width * it.size.height }.id
        rule.waitUntil(10_000) { rule.onAllNodes(hasClickAction() and isEnabled()).fetchSemanticsNodes().any { it.id == id } }
        return rule.onAllNodes(hasClickAction())[nodes().indexOfFirst { it.id == id }]
    }

    private fun startedService(action: String): Intent {
        rule.waitForIdle()
        var intent: Intent? = null
        // Takes the next service intent the application started, then checks its action.
        rule.waitUntil(20_000) { shadowOf(rule.activity.application).nextStartedService?.also { intent = it } != null }
        assertEquals(action, intent!!.action)
        return intent!!
    }

    @Test
    fun powerButtonConnectsAndDisconnectsThroughTheControllerAndDiagnoseShowsEachStep() {
        login()
        val diagnose = hasContentDescription(t("connection.diagnose"))
        powerButton().performClick()
        rule.waitForIdle()
        // The system asks for VPN consent first when it has not been given: the user allows it.
        shadowOf(rule.activity).nextStartedActivityForResult?.let { shadowOf(rule.activity).receiveResult(it.intent, Activity.RESULT_OK, null) }
        // The service runs with the libXray and hev stand-ins and the host's TUN.
        val service = Robolectric.buildService(XbitVpnService::class.java, startedService("su.torvilia.app.vpn.START")).create().startCommand(0, 1)
        // The service's own controller, whose state the tab reflects.
        val controller = service.get().controller
        rule.waitUntil(20_000) { controller.status.value.state == VpnState.CONNECTED }
        rule.waitUntil(10_000) { rule.onAllNodes(diagnose and isEnabled()).fetchSemanticsNodes().isNotEmpty() }

        rule.onNode(diagnose).performClick()
        click(t("connection.diagnose_confirm"))
        waitFor(t("connection.diagnose_done"))
        listOf("xray", "tun", "route", "https", "dns", "exit_ip").forEach { waitFor(t("connection.diagnose_$it")) }
        // The core runs, so diagnose stops at the next step: the host has no TUN network to find.
        waitFor(t("connection.diagnose_err_not_found"))
        click(t("connection.diagnose_done"))

        // The second press is made only after the controller's interaction lock clears.
        rule.waitUntil(10_000) { !controller.interactionLocked.value }
        powerButton().performClick()
        // Delivers the STOP intent with start id 2.
        service.withIntent(startedService("su.torvilia.app.vpn.STOP")).startCommand(0, 2)
        rule.waitUntil(10_000) { controller.status.value.state == VpnState.DISCONNECTED }
        // It stops with the STOP's own start id, so a start sent after that stop would keep it running.
        rule.waitUntil(10_000) { shadowOf(service.get()).stopSelfResultId == 2 }
        // The diagnose button is disabled again once the connection is down.
        rule.waitUntil(10_000) { rule.onAllNodes(diagnose and isEnabled()).fetchSemanticsNodes().isEmpty() }
    }

    /** Logs out, as the account footer does: the session's loops stop before the next test's app starts. */
    @After
    fun logout() {
        // Runs on the main thread, then waits until the shell reports the user as logged out.
        rule.runOnUiThread { vm<AccountViewModel>().logout() }
        rule.waitUntil(10_000) { !vm<AppShellViewModel>().authenticated.value }
    }

    companion object {
        @JvmStatic @BeforeClass
        fun host() {
            // The value is read only for its effect: TestServer is touched before any test's
            // activity starts.
            TestServer.apiBase
            AndroidKeyStoreProvider.install()
        }
    }
}
