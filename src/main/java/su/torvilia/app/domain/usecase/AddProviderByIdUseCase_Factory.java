/*
 * Dagger factory that builds an AddProviderByIdUseCase around a ProviderRepository. The repository
 * is fetched from its provider on each get() call, not when create() runs, so the factory can be
 * created before the repository itself is resolved.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

public final class AddProviderByIdUseCase_Factory implements Factory<AddProviderByIdUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private AddProviderByIdUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AddProviderByIdUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static AddProviderByIdUseCase_Factory create(
      Provider<ProviderRepository> repositoryProvider) {
    return new AddProviderByIdUseCase_Factory(repositoryProvider);
  }

  /**
   * Direct construction path used when the repository is already in hand.
   */
  public static AddProviderByIdUseCase newInstance(ProviderRepository repository) {
    return new AddProviderByIdUseCase(repository);
  }
}
