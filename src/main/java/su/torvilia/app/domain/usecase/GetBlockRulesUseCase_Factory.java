/*
 * Dagger factory that builds a GetBlockRulesUseCase around a SettingsRepository. The provider
 * passed to create() is not read until get() runs.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.SettingsRepository;

public final class GetBlockRulesUseCase_Factory implements Factory<GetBlockRulesUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  private GetBlockRulesUseCase_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetBlockRulesUseCase get() {
    // Each call returns a new GetBlockRulesUseCase; an exception from the repository provider
    // propagates unchanged.
    return newInstance(repositoryProvider.get());
  }

  public static GetBlockRulesUseCase_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new GetBlockRulesUseCase_Factory(repositoryProvider);
  }

  public static GetBlockRulesUseCase newInstance(SettingsRepository repository) {
    return new GetBlockRulesUseCase(repository);
  }
}
