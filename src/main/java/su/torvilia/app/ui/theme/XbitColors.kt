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
    val bg = Color(0xFF161617)
    val surface = Color(0xFF1C1C1E)
    val surface2 = Color(0xFF232325)

    // Границы и текст
    val border = Color(0xFF2A2A2C)
    val text = Color(0xFFE7E7E9)
    val textDim = Color(0xFF969699)
    val textActive = Color(0xFFFFFFFF)

    // Бренд
    val primary = Color(0xFF4F8CFF)
    val secondary = Color(0xFF7563A8)
    // Moves each channel 22% toward white; red 117/255 becomes 117 + (255 − 117) × 0.22 ≈ 147.
    val secondaryText = mix(secondary, Color.White, 0.22f)

    // Состояния
    val glowPrimarySolid = Color(0xFF3DC7FF)
    // Alias: editing glowPrimarySolid also shifts every success-based tint and glow below.
    val success = glowPrimarySolid
    // Both inputs are opaque, so alpha stays 1 and only the RGB lightens by 28%.
    val successHover = mix(success, Color.White, 0.28f)

    val danger = Color(0xFFFF8A8A)
    val dangerLight = Color(0xFFFFB3B3)
    val dangerMuted = Color(0xFFFF9B9B)

    val warning = Color(0xFFCFA53F)
    val warningLog = Color(0xFFFBBF24)
    val warningLight = Color(0xFFE6C86A)

    val info = Color(0xFF56C8FF)

    // Полупрозрачные оверлеи поверх тёмного Bg
    val overlay025 = Color(1f, 1f, 1f, 0.025f)
    val overlay02 = Color(1f, 1f, 1f, 0.020f)
    val overlay04 = Color(1f, 1f, 1f, 0.040f)
    val overlay07 = Color(1f, 1f, 1f, 0.070f)
    val overlay08 = Color(1f, 1f, 1f, 0.080f)

    // Тонкие бордеры на тёмном фоне
    val borderLight = Color(1f, 1f, 1f, 0.14f)
    val borderHover = Color(1f, 1f, 1f, 0.18f)

    // === Производные (полупрозрачные варианты базовых) ===

    val successBg = success.copy(alpha = 0.10f)
    val successBorder = success.copy(alpha = 0.40f)
    val successGlow = success.copy(alpha = 0.70f)
    val successBtnBg = success.copy(alpha = 0.12f)
    val successBtnBorder = success.copy(alpha = 0.50f)
    val successBtnBgHover = success.copy(alpha = 0.20f)
    val successBtnBorderHover = success.copy(alpha = 0.75f)
    val successBtnBgActive = success.copy(alpha = 0.28f)

    val secondaryBtnBg = secondary.copy(alpha = 0.12f)
    val secondaryBtnBorder = secondary.copy(alpha = 0.50f)

    // Danger tints derive from this, not from danger, so changing danger leaves them untouched.
    val dangerMix = Color(0xFFFF6B6B)
    val dangerBg = dangerMix.copy(alpha = 0.10f)
    val dangerBorder = dangerMix.copy(alpha = 0.30f)
    val dangerChipBg = dangerMix.copy(alpha = 0.18f)
    val dangerChipBorder = dangerMix.copy(alpha = 0.35f)
    val dangerBtnBg = dangerMix.copy(alpha = 0.08f)
    val dangerBtnBorder = dangerMix.copy(alpha = 0.45f)
    val dangerBtnBgActive = dangerMix.copy(alpha = 0.14f)

    val warningBg = warning.copy(alpha = 0.12f)
    val warningBorder = warning.copy(alpha = 0.35f)

    // Фоновые градиенты
    val bgGradientStart = Color(0xFF121214)
    val bgGradientEnd = Color(0xFF101011)

    // Glow-цвета на фоне
    val glowSuccess = Color(0.6431373f, 0.30980393f, 1f, 0.16f)   // rgba(164,79,255,0.16)
    // Same value as successBg.
    val glowPrimaryBg = success.copy(alpha = 0.10f)
    val glowPrimaryBorder = success.copy(alpha = 0.35f)
    val glowPrimary = success.copy(alpha = 0.14f)
    val glowNeutral = Color(0.5882353f, 0.5882353f, 0.6f, 0.08f)  // rgba(150,150,153,0.08)

    // Фон карточек: вертикальный градиент от 0.055 к 0.025 белого
    val cardGradientStart = Color(1f, 1f, 1f, 0.055f)
    val cardGradientEnd = Color(1f, 1f, 1f, 0.025f)
    val cardShadow = Color(0f, 0f, 0f, 0.22f)

    // Power button при on/off
    val powerOnStart = overlay025
    val powerOnMid = overlay025
    val powerOnEnd = overlay025
    val powerOnHoverStart = overlay025
    val powerOnHoverMid = overlay025
    val powerOnHoverEnd = overlay025
    val powerOnBorder = overlay07
    val powerOffIcon = Color(1f, 1f, 1f, 0.50f)

    // Glow под active power
    val powerGlowNear = Color.Transparent
    val powerGlowFar = Color.Transparent

    val powerRingOff = Color(1f, 1f, 1f, 0.05f)
    val powerRingOn = Color(1f, 1f, 1f, 0.32f)

    // Прозрачность выключенных/неактивных элементов
    const val DisabledAlpha = 0.5f

    /** Создаёт vertical-градиент для фона карточек. */
    val cardGradient: Brush
        get() = Brush.verticalGradient(listOf(cardGradientStart, cardGradientEnd))
}
