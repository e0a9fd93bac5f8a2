package su.torvilia.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Линейно смешивает цвет [a] с [b] в доле [t]. */
private fun mix(a: Color, b: Color, t: Float): Color = Color(
    red = a.red + (b.red - a.red) * t,
    green = a.green + (b.green - a.green) * t,
    blue = a.blue + (b.blue - a.blue) * t,
    alpha = a.alpha + (b.alpha - a.alpha) * t,
)

/**
 * Палитра приложения.
 */
object XbitColors {
    // Фоны
    val Bg = Color(0xFF161617)
    val Surface = Color(0xFF1C1C1E)
    val Surface2 = Color(0xFF232325)

    // Границы и текст
    val Border = Color(0xFF2A2A2C)
    val Text = Color(0xFFE7E7E9)
    val TextDim = Color(0xFF969699)
    val TextActive = Color(0xFFFFFFFF)

    // Бренд
    val Primary = Color(0xFF4F8CFF)
    val Secondary = Color(0xFF7563A8)
    // Moves each channel 22% toward white; red 117/255 becomes 117 + (255 − 117) × 0.22 ≈ 147.
    val SecondaryText = mix(Secondary, Color.White, 0.22f)

    // Состояния
    val GlowPrimarySolid = Color(0xFF3DC7FF)
    // Alias: editing GlowPrimarySolid also shifts every Success-based tint and glow below.
    val Success = GlowPrimarySolid
    // Both inputs are opaque, so alpha stays 1 and only the RGB lightens by 28%.
    val SuccessHover = mix(Success, Color.White, 0.28f)

    val Danger = Color(0xFFFF8A8A)
    val DangerLight = Color(0xFFFFB3B3)
    val DangerMuted = Color(0xFFFF9B9B)

    val Warning = Color(0xFFCFA53F)
    val WarningLog = Color(0xFFFBBF24)
    val WarningLight = Color(0xFFE6C86A)

    val Info = Color(0xFF56C8FF)

    // Полупрозрачные оверлеи поверх тёмного Bg
    val Overlay025 = Color(1f, 1f, 1f, 0.025f)
    val Overlay02 = Color(1f, 1f, 1f, 0.020f)
    val Overlay04 = Color(1f, 1f, 1f, 0.040f)
    val Overlay07 = Color(1f, 1f, 1f, 0.070f)
    val Overlay08 = Color(1f, 1f, 1f, 0.080f)

    // Тонкие бордеры на тёмном фоне
    val BorderLight = Color(1f, 1f, 1f, 0.14f)
    val BorderHover = Color(1f, 1f, 1f, 0.18f)

    // === Производные (полупрозрачные варианты базовых) ===

    val SuccessBg = Success.copy(alpha = 0.10f)
    val SuccessBorder = Success.copy(alpha = 0.40f)
    val SuccessGlow = Success.copy(alpha = 0.70f)
    val SuccessBtnBg = Success.copy(alpha = 0.12f)
    val SuccessBtnBorder = Success.copy(alpha = 0.50f)
    val SuccessBtnBgHover = Success.copy(alpha = 0.20f)
    val SuccessBtnBorderHover = Success.copy(alpha = 0.75f)
    val SuccessBtnBgActive = Success.copy(alpha = 0.28f)

    val SecondaryBtnBg = Secondary.copy(alpha = 0.12f)
    val SecondaryBtnBorder = Secondary.copy(alpha = 0.50f)

    // Danger tints derive from this, not from Danger, so changing Danger leaves them untouched.
    val DangerMix = Color(0xFFFF6B6B)
    val DangerBg = DangerMix.copy(alpha = 0.10f)
    val DangerBorder = DangerMix.copy(alpha = 0.30f)
    val DangerChipBg = DangerMix.copy(alpha = 0.18f)
    val DangerChipBorder = DangerMix.copy(alpha = 0.35f)
    val DangerBtnBg = DangerMix.copy(alpha = 0.08f)
    val DangerBtnBorder = DangerMix.copy(alpha = 0.45f)
    val DangerBtnBgActive = DangerMix.copy(alpha = 0.14f)

    val WarningBg = Warning.copy(alpha = 0.12f)
    val WarningBorder = Warning.copy(alpha = 0.35f)

    // Фоновые градиенты
    val BgGradientStart = Color(0xFF121214)
    val BgGradientEnd = Color(0xFF101011)

    // Glow-цвета на фоне
    val GlowSuccess = Color(0.6431373f, 0.30980393f, 1f, 0.16f)   // rgba(164,79,255,0.16)
    // Same value as SuccessBg.
    val GlowPrimaryBg = Success.copy(alpha = 0.10f)
    val GlowPrimaryBorder = Success.copy(alpha = 0.35f)
    val GlowPrimary = Success.copy(alpha = 0.14f)
    val GlowNeutral = Color(0.5882353f, 0.5882353f, 0.6f, 0.08f)  // rgba(150,150,153,0.08)

    // Фон карточек: вертикальный градиент от 0.055 к 0.025 белого
    val CardGradientStart = Color(1f, 1f, 1f, 0.055f)
    val CardGradientEnd = Color(1f, 1f, 1f, 0.025f)
    val CardShadow = Color(0f, 0f, 0f, 0.22f)

    // Power button при on/off
    val PowerOnStart = Overlay025
    val PowerOnMid = Overlay025
    val PowerOnEnd = Overlay025
    val PowerOnHoverStart = Overlay025
    val PowerOnHoverMid = Overlay025
    val PowerOnHoverEnd = Overlay025
    val PowerOnBorder = Overlay07
    val PowerOffIcon = Color(1f, 1f, 1f, 0.50f)

    // Glow под active power
    val PowerGlowNear = Color.Transparent
    val PowerGlowFar = Color.Transparent

    val PowerRingOff = Color(1f, 1f, 1f, 0.05f)
    val PowerRingOn = Color(1f, 1f, 1f, 0.32f)

    // Прозрачность выключенных/неактивных элементов
    const val DisabledAlpha = 0.5f

    /** Создаёт vertical-градиент для фона карточек. */
    val CardGradient: Brush
        get() = Brush.verticalGradient(listOf(CardGradientStart, CardGradientEnd))
}
