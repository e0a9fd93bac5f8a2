/*
 * Drives the connection screen's composables under Robolectric and checks what they render and
 * which callbacks they fire: the subscription card (SubscriptionGroup), the provider header row
 * and the import-key dialog. Every test renders through setContent, which supplies one Strings
 * instance through LocalStrings, so labels looked up with t() are the exact text on screen.
 * Callbacks append short entries to a Calls log. The assertions on that log run inside runOnIdle,
 * after the clicks have been processed.
 */
package su.torvilia.app.ui.connection.components

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.core.LocaleHolder
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.SubscriptionMeta
import su.torvilia.app.i18n.LocaleService
import su.torvilia.app.ui.i18n.LocalStrings
import su.torvilia.app.ui.i18n.Strings
import su.torvilia.app.util.FormatUtils

/**
 * The plain platform Application replaces the app's own application class, so none of the app's
 * start-up code runs for these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectionComponentsTest {
    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * setContent provides this same instance to the UI, so t() returns exactly the labels the
     * composables show.
     */
    private val strings = Strings(LocaleService(context, LocaleHolder(), Json), "ru")
    private fun t(key: String) = strings.t(key)

    /**
     * The two servers have indices 0 and 1, which the tap tests expect back in their callbacks. 1L
     * shl 30 is 1,073,741,824 bytes, so upload and download are 1 GiB each of a 10 GiB total.
     */
    private val subscription = Subscription(
        source = "https://example.test/sub/abc",
        header = "Main",
        meta = SubscriptionMeta(uploadBytes = 1L shl 30, downloadBytes = 1L shl 30, totalBytes = 10L shl 30, expireAt = 4_000_000_000L),
        servers = listOf(
            ServerProfile(index = 0, name = "Alpha", address = "a.example.test"),
            ServerProfile(index = 1, name = "Beta", address = "b.example.test"),
        ),
    )

    /**
     * A compose rule accepts only one setContent per test, so each test renders exactly one tree
     * through this helper.
     */
    private fun setContent(content: @Composable () -> Unit) =
        rule.setContent { CompositionLocalProvider(LocalStrings provides strings) { content() } }

    /**
     * Entries are kept in call order, so an equality check proves which callbacks fired, in what
     * order, and that no others did.
     */
    private class Calls {
        val log = mutableListOf<String>()
    }

    /**
     * Nothing is selected or running (index -1), and there is no ping or load data. collapsed is a
     * lambda read inside composition, so a test can back it with snapshot state and have the card
     * recompose when it changes.
     */
    private fun card(
        calls: Calls,
        imported: Boolean = false,
        collapsed: () -> Boolean = { false },
        onToggle: () -> Unit = {},
    ) = setContent {
        SubscriptionGroup(
            subscription, Provider(providerId = "p1", imported = imported), imported,
            selectedIndex = -1, runningIndex = -1, pingStates = emptyMap(), nodeLoads = emptyMap(),
            connecting = false, collapsed = collapsed(), onToggleCollapsed = onToggle,
            onSelectServer = { calls.log += "select $it" }, onSwitchServer = { calls.log += "switch $it" },
            onExtend = {}, onBuyTraffic = {}, onDevices = { calls.log += "devices" },
            onDeleteSubscription = { calls.log += "delete" }, onCopyKey = { calls.log += "copied" },
            onPing = { calls.log += "ping $it" }, onPingServer = { server, type -> calls.log += "ping ${server.name} $type" },
        )
    }

    @Test
    fun cardShowsServerNamesTrafficAndExpiry() {
        card(Calls())
        rule.onNodeWithText("Alpha").assertExists()
        rule.onNodeWithText("Beta").assertExists()
        // The expected texts come from FormatUtils and t(), so these checks follow the formatting
        // instead of hard-coding it. The expiry line is the until label, a space, then the date.
        rule.onNodeWithText(FormatUtils.formatTraffic(subscription.meta)).assertExists()
        rule.onNodeWithText(t("connection.until") + " " + FormatUtils.formatDate(subscription.meta.expireAt)).assertExists()
    }

    @Test
    fun tappingServerOfListedProviderSwitchesToIt() {
        val listed = Calls()
        card(listed, imported = false)
        // Beta has index 1, so a listed provider must log only "switch 1" and never a select.
        rule.onNodeWithText("Beta").performClick()
        rule.runOnIdle { assertEquals(listOf("switch 1"), listed.log) }
    }

    @Test
    fun tappingServerOfImportedKeySelectsIt() {
        val imported = Calls()
        card(imported, imported = true)
        rule.onNodeWithText("Alpha").performClick()
        rule.runOnIdle { assertEquals(listOf("select 0"), imported.log) }
    }

    @Test
    fun collapseHidesServers() {
        var collapsed by mutableStateOf(false)
        card(Calls(), collapsed = { collapsed }, onToggle = { collapsed = !collapsed })
        rule.onNodeWithText("Alpha").assertExists()
        collapsed = true
        // The rule waits for recomposition after the state write before it searches, so the server
        // rows must be absent from the tree.
        rule.onNodeWithText("Alpha").assertDoesNotExist()
    }

    @Test
    fun moreMenuCopiesSubscriptionLink() {
        val calls = Calls()
        card(calls)
        // The button is matched in upper case, so the card must show that label upper-cased.
        rule.onNodeWithText(t("connection.more").uppercase()).performClick()
        rule.onNodeWithText(t("connection.copySubscriptionKey")).performClick()
        rule.runOnIdle {
            val clipboard = context.getSystemService(ClipboardManager::class.java)
            // Robolectric's clipboard is read back. The card must place the subscription source
            // there and also fire onCopyKey exactly once.
            assertEquals(subscription.source, clipboard!!.primaryClip?.getItemAt(0)?.text.toString())
            assertEquals(listOf("copied"), calls.log)
        }
    }

    @Test
    fun pingMenuPingsWithChosenType() {
        val calls = Calls()
        card(calls)
        rule.onNodeWithText(t("connection.ping").uppercase()).performClick()
        rule.onNodeWithText("TCP").performClick()
        // The chosen menu entry must reach onPing, and the log expects the type to print as TCP.
        rule.runOnIdle { assertEquals(listOf("ping TCP"), calls.log) }
    }

    @Test
    fun providerHeaderImportRefreshAndDeleteCallTheirCallbacks() {
        val calls = Calls()
        val provider = Provider(providerId = "p1", name = "One")
        setContent {
            ProviderHeaderRow(
                providers = listOf(provider), selectedProvider = provider, loading = false,
                onSelect = { calls.log += "select ${it.providerId}" },
                onImportFromClipboard = { calls.log += "clipboard" }, onImportManual = { calls.log += "manual" },
                onDelete = { calls.log += "delete" }, onOpenProvider = { calls.log += "open" },
                onRefresh = { calls.log += "refresh" },
            )
        }
        // The four icon buttons come first: add, delete, storefront, refresh.
        val buttons = rule.onAllNodes(hasClickAction())
        // Clicking add opens a menu, so add is pressed twice to reach both import choices,
        // followed by refresh and then delete. The storefront button and onSelect are never used,
        // so they must not appear in the log.
        buttons[0].performClick()
        rule.onNodeWithText(t("connection.import_manual")).performClick()
        buttons[0].performClick()
        rule.onNodeWithText(t("connection.import_clipboard")).performClick()
        buttons[3].performClick()
        buttons[1].performClick()
        rule.runOnIdle { assertEquals(listOf("manual", "clipboard", "refresh", "delete"), calls.log) }
    }

    @Test
    fun importDialogPassesTrimmedLinkAndIgnoresEmpty() {
        val imported = mutableListOf<String>()
        setContent { ImportKeyDialog(importing = false, onImport = { imported += it }, onDismiss = {}) }
        val confirm = t("connection.import").uppercase()
        rule.onNodeWithText(confirm).performClick()
        rule.runOnIdle { assertTrue(imported.isEmpty()) }
        // The only text field gets a link padded with spaces, and the dialog must pass it on
        // trimmed. The earlier confirm on an empty field must have called nothing.
        rule.onNode(hasSetTextAction()).performTextInput("  vless://key@h:443  ")
        rule.onNodeWithText(confirm).performClick()
        rule.runOnIdle { assertEquals(listOf("vless://key@h:443"), imported) }
    }
}
