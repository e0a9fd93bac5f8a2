/*
 * Runs the provider repository of an AppGraph against the shared TestServer. Each test installs a
 * request handler, calls repository methods, then checks three things: the parsed results, the
 * JSON payloads that were sent, and the localized messages. The backend handler answers
 * provider-API calls by the "api" field of the request body. It also serves a provider list and
 * two subscription bodies: one as JSON configs with profile headers, and one as newline-separated
 * share links. Several tests swap in an always-500 handler partway through, to show the repository
 * answering from what an earlier successful call left in its cache.
 */
package su.torvilia.app.data

import android.app.Application
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.domain.model.NodeLoadsResult

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProviderRepositoryTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts with its own graph and
     * repository.
     */
    private val app = AppGraph()
    private val repo = app.providers
    /**
     * One day from now, in epoch seconds. The subscription test expects it to come back unchanged
     * as meta.expireAt.
     */
    private val expire = System.currentTimeMillis() / 1000 + 86_400
    private val jsonSub = TestServer.url("/sub/json")
    private val linksSub = TestServer.url("/sub/links")

    /**
     * Reads the "api" field from the body text that api() returns. The !! throws for a body
     * without that field.
     */
    private fun RecordedRequest.action() = Json.parseToJsonElement(api()).jsonObject["api"]!!.jsonPrimitive.content

    /** Answers /provider/api by action from [actions], the subscription links, and the provider list. */
    private fun backend(actions: Map<String, String>) = TestServer.serve {
        // A provider-API action missing from actions gets an empty body with status 500. Any
        // unknown path gets 404, which the import test relies on for /missing.
        when (it.path) {
            "/api/client/v1/provider/api" -> actions[it.action()]?.let(::json) ?: json("", 500)
            "/api/client/v1/providers/get-by-user" ->
                json("""{"success":true,"msg":"","data":{"providers":[{"provider_id":"p1","name":"Prov","v":3,"channels":{"tg":"t.me/x"}}]}}""")
            "/sub/json" -> json(
                """[{"remarks":"DE 1","outbounds":[{"protocol":"vless","settings":{"vnext":[{"address":"de.example","port":443,
                   "users":[{"id":"u","flow":"xtls-rprx-vision"}]}]},"streamSettings":{"network":"tcp","security":"reality"}},
                   {"protocol":"freedom"}]}]""",
            ).setHeader("profile-title", "base64:" + Base64.getEncoder().encodeToString("Germany".toByteArray()))
                .setHeader("subscription-userinfo", "upload=1; download=2; total=10; expire=$expire")
            "/sub/links" -> MockResponse().setBody("vless://u2@nl.example:8443?type=ws&security=tls#NL\ntrojan://pw@fr.example:443#FR")
                .setHeader("profile-title", "Links")
            else -> MockResponse().setResponseCode(404)
        }
    }

    /**
     * A reply with two entries: the JSON-config URL with tariff t1, and the share-link URL with a
     * null tariff_id. The repository fetches each url and parses its body into servers.
     */
    private val subscriptions =
        """{"success":true,"msg":"","data":[{"url":"$jsonSub","header":"Month","tariff_id":"t1"},{"url":"$linksSub","header":"Links","tariff_id":null}]}"""

    @Test
    fun providerListFromNetworkThenFromCache() = runBlocking {
        backend(emptyMap())
        // The forced load goes to the network; the version comes from the "v" field of the reply.
        val fresh = repo.getProviders(true).providers.single()
        assertEquals(listOf("p1", "Prov", 3, "t.me/x"), listOf(fresh.providerId, fresh.name, fresh.version, fresh.channelTg))
        // From here every request gets 500, so the non-forced read below can only be answered from
        // the cache.
        TestServer.serve { json("", 500) }
        assertEquals(listOf(fresh), repo.getProviders(false).providers)
        // A failed forced load falls back to the cached list.
        assertEquals(listOf(fresh), repo.getProviders(true).providers)
    }

    @Test
    fun subscriptionsOfAProviderFromJsonAndShareLinkBodies() = runBlocking {
        backend(mapOf("api_get_subscriptions" to subscriptions))
        val result = repo.getSubscriptions("p1", true)
        assertTrue(result.success)
        // Destructuring takes the first two entries, in the order the reply lists them.
        val (month, links) = result.subscriptions
        // The title "Germany" is read from the "base64:"-prefixed profile-title header, so the
        // repository decodes that form.
        assertEquals(listOf(jsonSub, "Month", "t1", "Germany"), listOf(month.source, month.header, month.tariff_id, month.title))
        // Traced from the subscription-userinfo header: upload=1, download=2, total=10 and expire
        // become the four meta fields.
        assertEquals(listOf(1L, 2L, 10L, expire), month.meta.let { listOf(it.uploadBytes, it.downloadBytes, it.totalBytes, it.expireAt) })
        // The config holds a vless outbound and a freedom outbound, yet single() passes, so the
        // freedom outbound yields no server.
        val de = month.servers.single()
        assertEquals(listOf(0, "DE 1", "de.example", 443, "xtls-rprx-vision", "reality"), listOf(de.index, de.name, de.address, de.port, de.flow, de.security))
        assertEquals(linksSub, links.source)
        // The JSON server carries index 0 and the two share links carry 1 and 2.
        assertEquals(listOf(1 to "nl.example", 2 to "fr.example"), links.servers.map { it.index to it.address })
        // The network is read from the link's type=ws query parameter.
        assertEquals("ws", links.servers[0].network)

        // When the list and the links fail, the cached list and bodies stand in.
        TestServer.serve { json("", 500) }
        assertEquals(result.subscriptions, repo.getSubscriptions("p1", true).subscriptions)
    }

    @Test
    fun importAKeyByLink() = runBlocking {
        val link = TestServer.url("/sub/links")
        backend(emptyMap())
        // The new provider's name, "Links", comes from the profile-title header of the fetched
        // body.
        val imported = repo.importKey(link)
        assertTrue(imported.success)
        assertTrue(imported.providerId.startsWith("imported:"))
        assertEquals("Links", repo.getImportedProviders().single().name)
        val sub = repo.getSubscriptions(imported.providerId, false).subscriptions.single()
        assertEquals(link, sub.source)
        assertEquals(listOf("nl.example", "fr.example"), sub.servers.map { it.address })

        // A non-http scheme and a 404 reply both fail. Neither adds an imported provider, so the
        // count stays at 1.
        assertFalse(repo.importKey("ftp://h/x").success)
        assertFalse(repo.importKey(TestServer.url("/missing")).success)
        assertEquals(1, repo.getImportedProviders().size)
    }

    @Test
    fun addAProviderById() = runBlocking {
        backend(mapOf("api_add_provider" to """{"success":true,"msg":"added","data":null}""", "api_get_subscriptions" to subscriptions))
        // The id is passed with spaces, but the recorded body holds "p9", so it is trimmed before
        // sending. The success flag and msg come from the reply.
        assertEquals(true to "added", repo.addProviderById(" p9 ").let { it.success to it.msg })
        // Index 0 is the add call, so the request log holds only the requests made since this
        // handler was installed.
        assertEquals("""{"provider_id":"p9","api":"api_add_provider","payload":{}}""", TestServer.requests[0].api())
        // A non-forced read holds only p9, not the network list's p1, so a successful add leaves
        // the cached list with just the new provider.
        assertEquals("p9", repo.getProviders(false).providers.single().providerId)

        // On success with an empty msg and an empty subscription list, the repository returns the
        // localized empty-list text.
        backend(mapOf("api_add_provider" to """{"success":true,"msg":"","data":null}""", "api_get_subscriptions" to """{"success":true,"msg":"","data":[]}"""))
        assertEquals(app.locale.t("subscriptions.empty_list"), repo.addProviderById("p8").msg)
    }

    @Test
    fun deleteProviderSubscriptionAndDeviceAndListDevices() = runBlocking {
        val ok = """{"success":true,"msg":"","data":null}"""
        backend(
            mapOf(
                "api_delete_provider" to ok, "api_delete_subscription" to ok, "api_delete_device" to ok,
                "api_get_devices" to """{"success":true,"msg":"","data":[{"hwid":"h1","platform":"android","device_model":null}]}""",
            ),
        )
        val devices = repo.getDevices("p1", jsonSub).devices
        // device_model is null in the reply, but it compares equal to the text "null" here.
        assertEquals(listOf("h1", "android", "null"), devices.single().let { listOf(it.hwid, it.platform, it.deviceModel) })
        assertTrue(repo.deleteDevice("p1", jsonSub, "h1").success)
        assertTrue(repo.deleteSubscription("p1", jsonSub).success)
        assertTrue(repo.deleteProvider("p1").success)
        // Payloads in call order. The device list and the subscription delete send only the
        // subscription, the device delete adds hwid, and the provider delete sends an empty
        // object.
        assertEquals(
            listOf(
                """{"subscription":"$jsonSub"}""", """{"subscription":"$jsonSub","hwid":"h1"}""", """{"subscription":"$jsonSub"}""", "{}",
            ),
            TestServer.requests.map { Json.parseToJsonElement(it.api()).jsonObject["payload"].toString() },
        )
        // A second delete of the same provider still succeeds against the ok reply. The empty
        // server msg is replaced by the localized "done" text.
        assertEquals(app.locale.t("common.done"), repo.deleteProvider("p1").msg)
    }

    @Test
    fun buyExtendAndBuyTrafficGiveTheLink() = runBlocking {
        // The link has spaces around it, and all three results below come back trimmed.
        val link = """{"success":true,"msg":"","data":{"link":" https://pay.example/1 "}}"""
        backend(mapOf("api_buy_subscription" to link, "api_extend_subscription" to link, "api_buy_traffic" to link))
        assertEquals("https://pay.example/1", repo.buySubscription("p1", "t1", 3).link)
        assertEquals("https://pay.example/1", repo.extendSubscription("p1", jsonSub, "t1", 1).link)
        assertEquals("https://pay.example/1", repo.buyTraffic("p1", jsonSub, "t2", 10.0).link)
        // Months and traffic are sent as strings: 3 becomes "3" and 10.0 becomes "10.0".
        assertEquals(
            listOf("""{"tariff_id":"t1","months":"3"}""", """{"subscription":"$jsonSub","tariff_id":"t1","months":"1"}""",
                """{"subscription":"$jsonSub","tariff_id":"t2","traffic":"10.0"}"""),
            TestServer.requests.map { Json.parseToJsonElement(it.api()).jsonObject["payload"].toString() },
        )
    }

    @Test
    fun nodeLoads() = runBlocking {
        // The server name " DE.example " becomes the key "de.example" (trimmed, lower-cased) with
        // load 0.42. The entry with load "x" is dropped.
        backend(mapOf("api_get_nodes" to """{"success":true,"msg":"","data":[{"load":"0.42","servers":[" DE.example "]},{"load":"x","servers":["b"]}]}"""))
        assertEquals(NodeLoadsResult.Ready(mapOf("de.example" to 0.42)), repo.getNodes("p1"))
        // An object in data instead of a list maps to Unavailable.
        backend(mapOf("api_get_nodes" to """{"success":true,"msg":"","data":{}}"""))
        assertEquals(NodeLoadsResult.Unavailable, repo.getNodes("p1"))
    }

    @Test
    fun failedRepliesMapToTheirMessages() = runBlocking {
        backend(mapOf("api_delete_device" to """{"success":false,"msg":"denied","data":null}"""))
        // The server's "denied" msg is not shown; a failed reply maps to the generic
        // something-wrong text.
        assertEquals(app.locale.t("common.something_wrong"), repo.deleteDevice("p1", jsonSub, "h1").msg)
        // A non-2xx reply without a message, and no server at all, are both "unreachable".
        assertEquals(app.locale.t("common.server_unreachable"), repo.buySubscription("p1", "t1", 1).msg)
        // A bad subscription list with no cache fails the load.
        backend(mapOf("api_get_subscriptions" to """{"success":true,"msg":"","data":[{"url":"u","tariff_id":5}]}"""))
        // This entry has tariff_id as a number and no header, unlike the valid entries. A fresh
        // graph has no cached list to fall back on.
        assertFalse(repo.getSubscriptions("p1", true).success)
    }
}
