package su.torvilia.app.vpn

import android.app.Application
import libXray.LibXray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XrayCoreTest {

    @After
    fun stopEngine() = XrayCore.stop()

    @Test
    fun runStartsTheEngineUntilStopped() {
        XrayCore.run("""{"outbounds":[{"protocol":"freedom","tag":"proxy"}]}""")
        assertTrue(XrayCore.isRunning())

        XrayCore.stop()
        assertFalse(XrayCore.isRunning())
    }

    @Test
    fun runOnARejectedConfigThrows() {
        val error = assertThrows(IllegalStateException::class.java) { XrayCore.run("""{"inbounds":[]}""") }

        assertEquals("xray start failed: config has no outbounds", error.message)
        assertFalse(XrayCore.isRunning())
    }

    @Test
    @Config(instrumentedPackages = ["libXray"], shadows = [ArrayReplyLibXray::class])
    fun aReplyThatIsNotAJsonObjectIsAFailure() {
        val error = assertThrows(IllegalStateException::class.java) {
            XrayCore.run("""{"outbounds":[{"protocol":"freedom","tag":"proxy"}]}""")
        }

        // The array's element claims success, yet run must fail because the reply as a whole is
        // not an object.
        assertEquals("xray start failed: unparseable response", error.message)
        assertFalse(XrayCore.isRunning())
    }

    /** Makes the core answer every call with a JSON array. */
    @Implements(LibXray::class)
    class ArrayReplyLibXray {
        @Implementation
        fun invoke(request: String): String = """[{"success":true,"data":{"running":true}}]"""
    }
}
