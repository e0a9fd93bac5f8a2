/*
 * Creates ProviderSelection objects for Dagger from a ConnectionStore provider together with
 * GetSettingsUseCase and UpdateSettingsUseCase providers. create keeps the three providers; get()
 * resolves them in order and passes them through newInstance to the constructor.
 */
package su.torvilia.app.data.provider;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.domain.usecase.GetSettingsUseCase;
import su.torvilia.app.domain.usecase.UpdateSettingsUseCase;

public final class ProviderSelection_Factory implements Factory<ProviderSelection> {
  private final Provider<ConnectionStore> storeProvider;

  private final Provider<GetSettingsUseCase> getSettingsUseCaseProvider;

  private final Provider<UpdateSettingsUseCase> updateSettingsUseCaseProvider;

  private ProviderSelection_Factory(Provider<ConnectionStore> storeProvider,
      Provider<GetSettingsUseCase> getSettingsUseCaseProvider,
      Provider<UpdateSettingsUseCase> updateSettingsUseCaseProvider) {
    this.storeProvider = storeProvider;
    this.getSettingsUseCaseProvider = getSettingsUseCaseProvider;
    this.updateSettingsUseCaseProvider = updateSettingsUseCaseProvider;
  }

  @Override
  public ProviderSelection get() {
    // Each call yields a new ProviderSelection. The commerce, provider-list and subscription
    // coordinators each take one through their own provider, so whether they share a single
    // selection depends on how those providers are bound, not on this method.
    return newInstance(storeProvider.get(), getSettingsUseCaseProvider.get(), updateSettingsUseCaseProvider.get());
  }

  public static ProviderSelection_Factory create(Provider<ConnectionStore> storeProvider,
      Provider<GetSettingsUseCase> getSettingsUseCaseProvider,
      Provider<UpdateSettingsUseCase> updateSettingsUseCaseProvider) {
    return new ProviderSelection_Factory(storeProvider, getSettingsUseCaseProvider, updateSettingsUseCaseProvider);
  }

  public static ProviderSelection newInstance(ConnectionStore store,
      GetSettingsUseCase getSettingsUseCase, UpdateSettingsUseCase updateSettingsUseCase) {
    return new ProviderSelection(store, getSettingsUseCase, updateSettingsUseCase);
  }
}
