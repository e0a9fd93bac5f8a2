/*
 * Gives DiagnoseViewModel's class name as the binds entry's map key; the field keeps the class
 * referenced.
 */
package su.torvilia.app.ui.connection;

public final class DiagnoseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.connection.DiagnoseViewModel";

  static DiagnoseViewModel keepFieldType;
}
