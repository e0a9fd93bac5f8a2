/*
 * Gives DevicesViewModel's class name as the marker entry's map key; the typed field keeps the
 * class referenced.
 */
package su.torvilia.app.ui.connection;

public final class DevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.connection.DevicesViewModel";

  static DevicesViewModel keepFieldType;
}
