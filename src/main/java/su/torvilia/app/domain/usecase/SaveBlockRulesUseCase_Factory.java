/*
 * Creates SaveBlockRulesUseCase objects for Dagger by resolving a stored SettingsRepository
 * provider in get() and passing the repository to newInstance for construction.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.SettingsRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link SaveBlockRulesUseCase} с внедрением необходимых зависимостей.
 */
public final class SaveBlockRulesUseCase_Factory implements Factory<SaveBlockRulesUseCase> {
  /**
   * Read once per get() call and never in the constructor.
   */
  private final Provider<SettingsRepository> repositoryProvider;

  private SaveBlockRulesUseCase_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SaveBlockRulesUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static SaveBlockRulesUseCase_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new SaveBlockRulesUseCase_Factory(repositoryProvider);
  }

  /**
   * Static, so callers holding a SettingsRepository can build the use case directly, and each call
   * returns a new object.
   */
  public static SaveBlockRulesUseCase newInstance(SettingsRepository repository) {
    return new SaveBlockRulesUseCase(repository);
  }
}
