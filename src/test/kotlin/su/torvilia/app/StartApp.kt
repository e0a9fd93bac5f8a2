package su.torvilia.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import keystore.AndroidKeyStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import su.torvilia.app.host.ShadowStatusBarTiles
import su.torvilia.app.host.ShadowVpnServiceBuilder

/**
 * Starts the app in Robolectric, its host here (README, "Start"): installs the host stand-ins
 * (keystore, VPN consent granted, the TUN of stubs/host),
 * starts MainActivity (with `-Dxbit.start.link=<deep link>` when given), lets the main looper run
 * for `-Dxbit.start.seconds`, then prints the texts on the screen and saves a screenshot to
 * `-Dxbit.start.png`. It is not a test: surefire runs it only when named with `-Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowVpnServiceBuilder::class, ShadowStatusBarTiles::class], qualifiers = "w400dp-h800dp")
class StartApp {
    @Test
    fun start() {
        // The application is made on first use, so the host's keystore is there before it starts.
        AndroidKeyStoreProvider.install()
        // VPN consent: the host answers as if the user had granted it.
        ShadowVpnService.setPrepareResult(null)
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("xbit.start.link")?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            val seconds = System.getProperty("xbit.start.seconds", "5").toLong()
            repeat((seconds * 10).toInt()) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                println("---- screen texts ----")
                composeRoots(root).forEach { printTexts(it.semanticsOwner.unmergedRootSemanticsNode) }
                val png = File(System.getProperty("xbit.start.png", "target/screen.png"))
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("---- screenshot: ${png.absolutePath} ----")
            }
        }
    }

    private fun composeRoots(view: View): List<RootForTest> =
        (if (view is RootForTest) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { composeRoots(group.getChildAt(it)) } } ?: emptyList())

    private fun printTexts(node: SemanticsNode) {
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        texts.filter { it.isNotBlank() }.forEach { println(it) }
        node.children.forEach { printTexts(it) }
    }
}
