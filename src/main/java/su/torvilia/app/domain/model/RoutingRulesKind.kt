/*
 * Three routing rule kinds, one per rule list in RoutingOptions.
 */
package su.torvilia.app.domain.model

enum class RoutingRulesKind { DIRECT, PROXY, BLOCK }
