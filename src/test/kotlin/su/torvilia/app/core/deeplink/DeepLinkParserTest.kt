package su.torvilia.app.core.deeplink

import android.app.Application
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinkParserTest {
    @Test
    fun parsesAddImportAndOpaqueForms() {
        assertEquals(
            DeepLink.AddProvider("42", "https://h/s"),
            DeepLinkParser.parse(Uri.parse("xbit://add/42?link=https%3A%2F%2Fh%2Fs")),
        )
        assertEquals(DeepLink.ImportKey("vless://k"), DeepLinkParser.parse(Uri.parse("xbit://import?link=vless://k")))
        assertEquals(DeepLink.AddProvider("7", null), DeepLinkParser.parse(Uri.parse("xbit:add/7")))
        // The opaque form keeps an encoded "?", "&" and "#" inside the key's URL.
        assertEquals(
            DeepLink.ImportKey("https://h/s?a=1&b=2#t"),
            DeepLinkParser.parse(Uri.parse("xbit:import?link=https%3A%2F%2Fh%2Fs%3Fa%3D1%26b%3D2%23t")),
        )
    }

    @Test
    fun rejectsOtherSchemesHostsAndBlankValues() {
        assertNull(DeepLinkParser.parse(Uri.parse("https://add/1")))
        assertNull(DeepLinkParser.parse(Uri.parse("xbit://add")))
        assertNull(DeepLinkParser.parse(Uri.parse("xbit://import?link=%20")))
        assertNull(DeepLinkParser.parse(Uri.parse("xbit://other/1")))
        assertNull(DeepLinkParser.parse(null))
    }
}
