/*
 * Dagger factory producing a GetDevicesUseCase from a ProviderRepository, the same input
 * DeleteDeviceUseCase_Factory takes.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

public final class GetDevicesUseCase_Factory implements Factory<GetDevicesUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private GetDevicesUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetDevicesUseCase get() {
    // Repository lookup is deferred to this call; the factory holds only the provider and returns
    // a new use case each time.
    return newInstance(repositoryProvider.get());
  }

  public static GetDevicesUseCase_Factory create(Provider<ProviderRepository> repositoryProvider) {
    return new GetDevicesUseCase_Factory(repositoryProvider);
  }

  public static GetDevicesUseCase newInstance(ProviderRepository repository) {
    return new GetDevicesUseCase(repository);
  }
}
