/*
 * Supplies VerifyEmailCodeUseCase instances to Dagger by resolving the stored AuthRepository
 * provider in get() and passing the repository to newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AuthRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link VerifyEmailCodeUseCase} с внедрением необходимых зависимостей.
 */
public final class VerifyEmailCodeUseCase_Factory implements Factory<VerifyEmailCodeUseCase> {
  /**
   * Held unchanged for the factory's lifetime and queried once per use case built.
   */
  private final Provider<AuthRepository> repositoryProvider;

  private VerifyEmailCodeUseCase_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public VerifyEmailCodeUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static VerifyEmailCodeUseCase_Factory create(
      Provider<AuthRepository> repositoryProvider) {
    return new VerifyEmailCodeUseCase_Factory(repositoryProvider);
  }

  public static VerifyEmailCodeUseCase newInstance(AuthRepository repository) {
    // No checks are made; the repository goes straight to the constructor, and every call returns
    // a new object.
    return new VerifyEmailCodeUseCase(repository);
  }
}
