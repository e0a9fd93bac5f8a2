/*
 * Supplies the fully qualified name of UpdateViewModel as a string map key, with a typed field
 * that keeps that class referenced.
 */
package su.torvilia.app.ui;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.UpdateViewModel";

  static UpdateViewModel keepFieldType;
}
