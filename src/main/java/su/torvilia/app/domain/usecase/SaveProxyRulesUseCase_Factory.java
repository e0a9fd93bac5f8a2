/*
 * Provides SaveProxyRulesUseCase objects to Dagger. The factory stores a SettingsRepository
 * provider, and each get() resolves it and passes the repository to newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.SettingsRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link SaveProxyRulesUseCase} с внедрением необходимых зависимостей.
 */
public final class SaveProxyRulesUseCase_Factory implements Factory<SaveProxyRulesUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  private SaveProxyRulesUseCase_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SaveProxyRulesUseCase get() {
    // Fetches the repository at call time and returns a fresh use case, with no caching between
    // calls.
    return newInstance(repositoryProvider.get());
  }

  /**
   * Only stores the provider; nothing is resolved until get() is called.
   */
  public static SaveProxyRulesUseCase_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new SaveProxyRulesUseCase_Factory(repositoryProvider);
  }

  public static SaveProxyRulesUseCase newInstance(SettingsRepository repository) {
    return new SaveProxyRulesUseCase(repository);
  }
}
