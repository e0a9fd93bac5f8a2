/*
 * Lists five named size variants that a button can take.
 */
package su.torvilia.app.ui.components

enum class ButtonSize {
    Small,
    Compact,
    Medium,
    Large,
    Sidebar,
}
