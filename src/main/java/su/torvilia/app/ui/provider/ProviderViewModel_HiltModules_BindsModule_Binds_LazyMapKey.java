/*
 * Holds ProviderViewModel's fully qualified name as the string key for the lazy class-key map
 * entry.
 */
package su.torvilia.app.ui.provider;

public final class ProviderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProviderViewModel keepFieldType;

  public static String lazyClassKeyName = "su.torvilia.app.ui.provider.ProviderViewModel";
}
