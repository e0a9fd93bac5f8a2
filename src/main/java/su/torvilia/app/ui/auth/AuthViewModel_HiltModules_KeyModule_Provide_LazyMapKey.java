/*
 * Holds AuthViewModel's class name as the string key for the marker entry; the typed field keeps
 * the class referenced.
 */
package su.torvilia.app.ui.auth;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.auth.AuthViewModel";

  static AuthViewModel keepFieldType;
}
