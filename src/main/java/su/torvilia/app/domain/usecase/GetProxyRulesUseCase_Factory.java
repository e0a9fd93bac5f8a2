/*
 * Lets Dagger obtain GetProxyRulesUseCase objects backed by a SettingsRepository: the factory
 * keeps a provider, and get() resolves it and forwards the repository to newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.SettingsRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link GetProxyRulesUseCase} с внедрением необходимых зависимостей.
 */
public final class GetProxyRulesUseCase_Factory implements Factory<GetProxyRulesUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  private GetProxyRulesUseCase_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetProxyRulesUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to get a factory; it stores the provider
   * without calling it.
   */
  public static GetProxyRulesUseCase_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new GetProxyRulesUseCase_Factory(repositoryProvider);
  }

  public static GetProxyRulesUseCase newInstance(SettingsRepository repository) {
    return new GetProxyRulesUseCase(repository);
  }
}
