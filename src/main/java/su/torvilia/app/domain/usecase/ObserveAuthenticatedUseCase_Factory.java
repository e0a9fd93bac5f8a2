/*
 * Lets Dagger build ObserveAuthenticatedUseCase objects backed by an AuthRepository: create stores
 * the provider, and each get() resolves it and hands the repository to newInstance, which calls
 * the use case constructor.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AuthRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link ObserveAuthenticatedUseCase} с внедрением необходимых зависимостей.
 */
public final class ObserveAuthenticatedUseCase_Factory implements Factory<ObserveAuthenticatedUseCase> {
  private final Provider<AuthRepository> repositoryProvider;

  private ObserveAuthenticatedUseCase_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ObserveAuthenticatedUseCase get() {
    // Builds a new use case on each call instead of caching one, so any sharing depends on how
    // this factory is used.
    return newInstance(repositoryProvider.get());
  }

  /**
   * Stores the provider as given, without calling it and without a null check.
   */
  public static ObserveAuthenticatedUseCase_Factory create(
      Provider<AuthRepository> repositoryProvider) {
    return new ObserveAuthenticatedUseCase_Factory(repositoryProvider);
  }

  public static ObserveAuthenticatedUseCase newInstance(AuthRepository repository) {
    return new ObserveAuthenticatedUseCase(repository);
  }
}
