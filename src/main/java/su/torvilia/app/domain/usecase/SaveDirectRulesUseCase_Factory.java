/*
 * Lets Dagger build SaveDirectRulesUseCase objects: create stores a SettingsRepository provider,
 * and get() resolves it and passes the repository through newInstance to the constructor.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.SettingsRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link SaveDirectRulesUseCase} с внедрением необходимых зависимостей.
 */
public final class SaveDirectRulesUseCase_Factory implements Factory<SaveDirectRulesUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  private SaveDirectRulesUseCase_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SaveDirectRulesUseCase get() {
    // If the provider is null, this line throws a NullPointerException, because no check is made
    // earlier.
    return newInstance(repositoryProvider.get());
  }

  public static SaveDirectRulesUseCase_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new SaveDirectRulesUseCase_Factory(repositoryProvider);
  }

  /**
   * Always constructs a new object, whether it is called from get() or directly.
   */
  public static SaveDirectRulesUseCase newInstance(SettingsRepository repository) {
    return new SaveDirectRulesUseCase(repository);
  }
}
