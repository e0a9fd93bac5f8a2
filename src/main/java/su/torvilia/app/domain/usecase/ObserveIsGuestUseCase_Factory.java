/*
 * Produces ObserveIsGuestUseCase objects for Dagger, with get() resolving the stored
 * AuthRepository provider and passing the repository to newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AuthRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link ObserveIsGuestUseCase} с внедрением необходимых зависимостей.
 */
public final class ObserveIsGuestUseCase_Factory implements Factory<ObserveIsGuestUseCase> {
  /**
   * Queried only in get(), once for each use case it builds.
   */
  private final Provider<AuthRepository> repositoryProvider;

  private ObserveIsGuestUseCase_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ObserveIsGuestUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static ObserveIsGuestUseCase_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new ObserveIsGuestUseCase_Factory(repositoryProvider);
  }

  public static ObserveIsGuestUseCase newInstance(AuthRepository repository) {
    // Each call yields a distinct object, even when the same repository is passed twice.
    return new ObserveIsGuestUseCase(repository);
  }
}
