/*
 * Gives Dagger a way to build ImportKeyUseCase objects, and each get() resolves the
 * ProviderRepository provider held by the factory and passes the result to newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link ImportKeyUseCase} с внедрением необходимых зависимостей.
 */
public final class ImportKeyUseCase_Factory implements Factory<ImportKeyUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private ImportKeyUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ImportKeyUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  /**
   * Only stores the provider; nothing is resolved or constructed until get() is called.
   */
  public static ImportKeyUseCase_Factory create(Provider<ProviderRepository> repositoryProvider) {
    return new ImportKeyUseCase_Factory(repositoryProvider);
  }

  /**
   * Lets callers with a ready ProviderRepository bypass the provider and build the use case
   * directly.
   */
  public static ImportKeyUseCase newInstance(ProviderRepository repository) {
    return new ImportKeyUseCase(repository);
  }
}
