/*
 * Supplies IsGuestUseCase instances to Dagger by resolving a stored AuthRepository provider in
 * get() and passing the repository to newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AuthRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link IsGuestUseCase} с внедрением необходимых зависимостей.
 */
public final class IsGuestUseCase_Factory implements Factory<IsGuestUseCase> {
  /**
   * Held for the factory's lifetime and read once per get() call.
   */
  private final Provider<AuthRepository> repositoryProvider;

  private IsGuestUseCase_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public IsGuestUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static IsGuestUseCase_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new IsGuestUseCase_Factory(repositoryProvider);
  }

  public static IsGuestUseCase newInstance(AuthRepository repository) {
    // No argument checks happen here; the repository goes straight to the constructor.
    return new IsGuestUseCase(repository);
  }
}
