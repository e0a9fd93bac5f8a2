package su.torvilia.app.ui.connection

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Приписывает диапазону текста конкретный [Typeface] и снимает искусственный
 * полужирный — и при отрисовке, и при измерении.
 */
internal class PostTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) {
        paint.typeface = typeface
        paint.isFakeBoldText = false
    }

    /**
     * This repeats the draw settings so the measured width matches the drawn text. Without it,
     * line breaks would use the wrong font.
     */
    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = typeface
        paint.isFakeBoldText = false
    }
}
