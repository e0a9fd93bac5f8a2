/*
 * Statuses of one step; PENDING is the default before the step starts.
 */
package su.torvilia.app.domain.model

enum class DiagnoseStatus { PENDING, RUNNING, OK, FAIL, SKIP }
