/*
 * Three badge sizes, ordered from smallest to largest.
 */
package su.torvilia.app.ui.components

enum class BadgeSize { Small, Medium, Large }
