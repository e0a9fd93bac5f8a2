/*
 * Holds PingViewModel's class name as the marker entry's map key; the field keeps the class
 * referenced.
 */
package su.torvilia.app.ui.connection;

public final class PingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.connection.PingViewModel";

  static PingViewModel keepFieldType;
}
