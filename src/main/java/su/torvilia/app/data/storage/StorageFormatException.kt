/*
 * Signals a malformed encrypted blob or a master key of the wrong size.
 */
package su.torvilia.app.data.storage

class StorageFormatException(message: String) : Exception(message)
