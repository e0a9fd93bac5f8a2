package su.torvilia.app.data

import android.app.Application
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.data.api.PostsFetch
import su.torvilia.app.data.connection.ConnectionStore
import su.torvilia.app.data.posts.PostsCoordinator
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.DiagnoseStatus
import su.torvilia.app.domain.model.DiagnoseStepEvent
import su.torvilia.app.data.vpn.VpnDiagnoseRunner
import su.torvilia.app.vpn.XrayCore

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostsSettingsVersionTest {
    private val app = AppGraph()

    @Test
    fun postsFetchWithETagAndMarkRead() = runBlocking {
        TestServer.serve {
            when {
                it.getHeader("If-None-Match") == "W/\"e1\"" -> json("{}").setHeader("ETag", "\"e1\"")
                it.path == "/posts/posts/get/provider/p%201" -> json(
                    """{"success":true,"msg":"","data":{"posts":[{"id":12,"title":" T ","body":"<b>x</b>","published_at":"2026-01-02"}]}}""",
                ).setHeader("ETag", "W/\"e1\"")
                it.path == "/api/client/v1/posts/read/get/provider/p%201" -> json("""{"success":true,"msg":"","data":{"post_ids":[11,"13"]}}""")
                else -> json("""{"success":true,"msg":"","data":null}""")
            }
        }
        app.session.saveSession("a@b.c", "tok")
        val store = ConnectionStore().apply { setSelectedProvider(Provider(providerId = "p 1", name = "Prov")) }
        val coordinator = PostsCoordinator(app.posts, store, app.session, app.scope)
        coordinator.start()
        try {
            val shown = withTimeout(30_000) { coordinator.state.first { it.posts.isNotEmpty() && it.readIds.isNotEmpty() } }
            assertEquals(listOf("12", "T", "<b>x</b>"), shown.posts.single().let { listOf(it.id, it.title, it.body) })
            assertEquals(listOf(true, "Prov", 1), listOf(shown.visible, shown.providerName, shown.unreadCount))
            coordinator.markRead("12")
            withTimeout(30_000) { coordinator.state.first { it.unreadCount == 0 && it.readingId.isEmpty() } }
            assertTrue(TestServer.requests.any { it.path == "/api/client/v1/post/read/12/provider/p%201" })
        } finally {
            coordinator.stop()
        }
        // The known ETag is sent back; its weak and strong forms match, so the reply reads as not modified.
        assertEquals(PostsFetch.NotModified("\"e1\""), app.posts.fetch("p 1", "W/\"e1\""))

        TestServer.serve { json("""{"success":false,"msg":"","data":null}""") }
        assertEquals(PostsFetch.Failed, app.posts.fetch("p 1", ""))
        assertFalse(app.posts.readIds("p 1").success)
    }

    @Test
    fun settingsAndRoutingRulesAreReadBackFromEncryptedStorage() {
        val settings = app.settings()
        settings.update { it.copy(routingMode = "custom_direct", preferredIp = "ipv6") }
        settings.saveDirectRules(listOf("domain:example.com", "ip:10.0.0.0/8"))
        settings.saveBlockRules(listOf("keyword:ads"))
        settings.saveAppPackages("bypass", listOf("org.example.app"))

        val reread = AppGraph().settings()
        assertEquals("custom_direct" to "ipv6", reread.get().let { it.routingMode to it.preferredIp })
        assertEquals(listOf("domain:example.com", "ip:10.0.0.0/8"), reread.getDirectRules())
        assertEquals(listOf("keyword:ads"), reread.getBlockRules())
        assertEquals(listOf("org.example.app"), reread.getAppPackages("bypass"))
        val stored = app.context.filesDir.resolve("xbit/routing_direct.enc").readBytes().decodeToString()
        assertFalse(stored.contains("example.com"))
    }

    @Test
    fun versionCheck() = runBlocking {
        TestServer.serve { json("""{"success":true,"msg":"","data":{"version":"2.10.0","url":"https://h/a.apk","sha256":"AB","size":"123"}}""") }
        val info = app.appInfo.checkUpdate()
        assertEquals(listOf("2.1.3", "2.10.0", true, "https://h/a.apk", 123L), listOf(info.current, info.latest, info.available, info.url, info.size))
        assertEquals("/api/client/v1/version/android", TestServer.requests.single().path)
        TestServer.serve { json("""{"success":true,"msg":"","data":{"version":"2.1.3"}}""") }
        assertFalse(app.appInfo.checkUpdate().available)
        TestServer.serve { json("""{"success":false,"msg":"","data":null}""") }
        assertFalse(app.appInfo.checkUpdate().available)
    }

    @Test
    fun diagnoseStopsAtAFailedStep() = runBlocking {
        val events = mutableListOf<DiagnoseStepEvent>()
        XrayCore.run("""{"outbounds":[{"protocol":"freedom"}]}""")
        try {
            VpnDiagnoseRunner(app.context).diagnose { events += it }
        } finally {
            XrayCore.stop()
        }
        // No TUN interface holds the service's address here, so the second step fails and ends the run.
        assertEquals(
            listOf("xray" to DiagnoseStatus.RUNNING, "xray" to DiagnoseStatus.OK, "tun" to DiagnoseStatus.RUNNING, "tun" to DiagnoseStatus.FAIL),
            events.map { it.id to it.status },
        )
        events.clear()
        VpnDiagnoseRunner(app.context).diagnose { events += it }
        assertEquals("xray" to DiagnoseStatus.FAIL, events.last().let { it.id to it.status })
        assertTrue(events.none { it.id == "tun" })
    }
}
