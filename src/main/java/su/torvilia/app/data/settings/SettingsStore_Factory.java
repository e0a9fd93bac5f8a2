/*
 * Creates SettingsStore for Dagger from two providers, one for EncryptedStorage and one for
 * LocaleHolder. get resolves the storage first and the locale holder second, then newInstance
 * passes both to the constructor. The factory caches neither the inputs nor the built store.
 */
package su.torvilia.app.data.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.core.LocaleHolder;
import su.torvilia.app.data.storage.EncryptedStorage;

public final class SettingsStore_Factory implements Factory<SettingsStore> {
  private final Provider<EncryptedStorage> storageProvider;

  private final Provider<LocaleHolder> localeHolderProvider;

  private SettingsStore_Factory(Provider<EncryptedStorage> storageProvider,
      Provider<LocaleHolder> localeHolderProvider) {
    this.storageProvider = storageProvider;
    this.localeHolderProvider = localeHolderProvider;
  }

  @Override
  public SettingsStore get() {
    return newInstance(storageProvider.get(), localeHolderProvider.get());
  }

  public static SettingsStore_Factory create(Provider<EncryptedStorage> storageProvider,
      Provider<LocaleHolder> localeHolderProvider) {
    return new SettingsStore_Factory(storageProvider, localeHolderProvider);
  }

  /**
   * Static entry point that skips the providers, for callers that already hold the storage and the
   * locale holder.
   */
  public static SettingsStore newInstance(EncryptedStorage storage, LocaleHolder localeHolder) {
    return new SettingsStore(storage, localeHolder);
  }
}
