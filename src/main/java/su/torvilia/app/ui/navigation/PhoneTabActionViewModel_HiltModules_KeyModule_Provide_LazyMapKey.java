/*
 * Keeps PhoneTabActionViewModel's fully qualified name as a string map key, and the typed field
 * keeps that class referenced.
 */
package su.torvilia.app.ui.navigation;

public final class PhoneTabActionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PhoneTabActionViewModel keepFieldType;

  public static String lazyClassKeyName = "su.torvilia.app.ui.navigation.PhoneTabActionViewModel";
}
