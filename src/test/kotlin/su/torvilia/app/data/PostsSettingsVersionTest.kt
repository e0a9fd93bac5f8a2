package su.torvilia.app.data

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import su.torvilia.app.data.api.PostsFetch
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
                it.getHeader("If-None-Match") == "W/\"e1\"" -> json("", 304)
                it.path == "/posts/posts/get/provider/p%201" -> json(
                    """{"success":true,"msg":"","data":{"posts":[{"id":12,"title":" T ","body":"<b>x</b>","published_at":"2026-01-02"}]}}""",
                ).setHeader("ETag", "W/\"e1\"")
                it.path == "/api/client/v1/posts/read/get/provider/p%201" -> json("""{"success":true,"msg":"","data":{"post_ids":[12,"13"]}}""")
                else -> json("""{"success":true,"msg":"","data":null}""")
            }
        }
        val loaded = app.posts.fetch("p 1", "") as PostsFetch.Loaded
        assertEquals("W/\"e1\"", loaded.etag)
        assertEquals(listOf("12", "T", "<b>x</b>"), loaded.posts.single().let { listOf(it.id, it.title, it.body) })
        assertEquals(PostsFetch.NotModified("W/\"e1\""), app.posts.fetch("p 1", loaded.etag))
        assertEquals(setOf("12", "13"), app.posts.readIds("p 1").ids)
        app.posts.read("p 1", 12)
        assertEquals("/api/client/v1/post/read/12/provider/p%201", TestServer.requests.last().path)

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
