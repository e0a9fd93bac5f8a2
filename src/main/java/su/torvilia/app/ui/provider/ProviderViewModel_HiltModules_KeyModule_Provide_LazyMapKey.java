/*
 * Holds ProviderViewModel's fully qualified name as the string key for the KeyModule map entry.
 */
package su.torvilia.app.ui.provider;

public final class ProviderViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProviderViewModel keepFieldType;

  public static String lazyClassKeyName = "su.torvilia.app.ui.provider.ProviderViewModel";
}
