/*
 * Gives ConnectionViewModel's class name as the binds entry's map key, and the field keeps the
 * class referenced.
 */
package su.torvilia.app.ui.connection;

public final class ConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.connection.ConnectionViewModel";

  static ConnectionViewModel keepFieldType;
}
