/*
 * Dagger factory that builds a GetDirectRulesUseCase around a SettingsRepository, the same input
 * type GetBlockRulesUseCase_Factory and GetAppPackagesUseCase_Factory take.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.SettingsRepository;

public final class GetDirectRulesUseCase_Factory implements Factory<GetDirectRulesUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  private GetDirectRulesUseCase_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetDirectRulesUseCase get() {
    // Pulls the repository from the provider at call time and constructs a fresh use case.
    return newInstance(repositoryProvider.get());
  }

  public static GetDirectRulesUseCase_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new GetDirectRulesUseCase_Factory(repositoryProvider);
  }

  /**
   * Static path that constructs the use case directly when a SettingsRepository is already
   * available.
   */
  public static GetDirectRulesUseCase newInstance(SettingsRepository repository) {
    return new GetDirectRulesUseCase(repository);
  }
}
