/*
 * Dagger factory that builds a DeleteDeviceUseCase around a ProviderRepository, obtaining the
 * repository lazily through the provider saved by create().
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

public final class DeleteDeviceUseCase_Factory implements Factory<DeleteDeviceUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private DeleteDeviceUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeleteDeviceUseCase get() {
    // A new use case is built per call; the repository instance it receives is whatever the
    // provider returns at that moment.
    return newInstance(repositoryProvider.get());
  }

  public static DeleteDeviceUseCase_Factory create(
      Provider<ProviderRepository> repositoryProvider) {
    return new DeleteDeviceUseCase_Factory(repositoryProvider);
  }

  public static DeleteDeviceUseCase newInstance(ProviderRepository repository) {
    return new DeleteDeviceUseCase(repository);
  }
}
