/*
 * Keeps PostsViewModel's fully qualified name as a string map key, and the typed field keeps that
 * class referenced.
 */
package su.torvilia.app.ui.connection;

public final class PostsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PostsViewModel keepFieldType;

  public static String lazyClassKeyName = "su.torvilia.app.ui.connection.PostsViewModel";
}
