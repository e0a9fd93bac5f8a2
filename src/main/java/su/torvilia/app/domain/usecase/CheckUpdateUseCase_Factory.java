/*
 * Dagger factory producing a CheckUpdateUseCase from an AppInfoRepository; unlike most use case
 * factories here, its input is not ProviderRepository.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AppInfoRepository;

public final class CheckUpdateUseCase_Factory implements Factory<CheckUpdateUseCase> {
  private final Provider<AppInfoRepository> repositoryProvider;

  private CheckUpdateUseCase_Factory(Provider<AppInfoRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CheckUpdateUseCase get() {
    // Resolves the repository only at this point, so a failing AppInfoRepository binding surfaces
    // on get(), not on create().
    return newInstance(repositoryProvider.get());
  }

  public static CheckUpdateUseCase_Factory create(Provider<AppInfoRepository> repositoryProvider) {
    return new CheckUpdateUseCase_Factory(repositoryProvider);
  }

  public static CheckUpdateUseCase newInstance(AppInfoRepository repository) {
    return new CheckUpdateUseCase(repository);
  }
}
