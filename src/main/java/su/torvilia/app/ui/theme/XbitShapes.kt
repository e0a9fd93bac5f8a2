package su.torvilia.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Радиусы скругления: 18dp для основных карточек,
 * 10/7 для табов, 999 для pill (это уже capsule-форма).
 */
object XbitShapes {
    val sm = RoundedCornerShape(8.dp)
    val md = RoundedCornerShape(12.dp)
    val card = RoundedCornerShape(18.dp)
    val tabs = RoundedCornerShape(10.dp)
    val tab = RoundedCornerShape(7.dp)
    /**
     * 999dp exceeds half of any realistic height; corners clamp to a semicircle, forming a
     * capsule.
     */
    val pill = RoundedCornerShape(999.dp)
}
