/*
 * Dagger factory that builds a GetAppPackagesUseCase from a SettingsRepository, one of three use
 * case factories here whose input is that repository type.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.SettingsRepository;

public final class GetAppPackagesUseCase_Factory implements Factory<GetAppPackagesUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  private GetAppPackagesUseCase_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetAppPackagesUseCase get() {
    // The repository is requested from the provider on every call, so each new use case receives
    // whatever the SettingsRepository binding supplies at that time.
    return newInstance(repositoryProvider.get());
  }

  public static GetAppPackagesUseCase_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new GetAppPackagesUseCase_Factory(repositoryProvider);
  }

  public static GetAppPackagesUseCase newInstance(SettingsRepository repository) {
    return new GetAppPackagesUseCase(repository);
  }
}
