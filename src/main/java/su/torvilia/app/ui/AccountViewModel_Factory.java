/*
 * Supplies AccountViewModel instances from two use-case providers: create stores the providers,
 * get resolves both and hands them to newInstance, and newInstance calls the constructor.
 */
package su.torvilia.app.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.usecase.GetCurrentEmailUseCase;
import su.torvilia.app.domain.usecase.LogoutUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AccountViewModel_Factory implements Factory<AccountViewModel> {
  private final Provider<GetCurrentEmailUseCase> getCurrentEmailUseCaseProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  private AccountViewModel_Factory(Provider<GetCurrentEmailUseCase> getCurrentEmailUseCaseProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    this.getCurrentEmailUseCaseProvider = getCurrentEmailUseCaseProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
  }

  @Override
  public AccountViewModel get() {
    // The email use case comes first and logout second, matching the constructor; the providers
    // are read on every call, so each call yields a new view model.
    return newInstance(getCurrentEmailUseCaseProvider.get(), logoutUseCaseProvider.get());
  }

  public static AccountViewModel_Factory create(
      Provider<GetCurrentEmailUseCase> getCurrentEmailUseCaseProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    return new AccountViewModel_Factory(getCurrentEmailUseCaseProvider, logoutUseCaseProvider);
  }

  // Static so that code already holding both use cases can build the view model without a factory
  // or providers.
  public static AccountViewModel newInstance(GetCurrentEmailUseCase getCurrentEmailUseCase,
      LogoutUseCase logoutUseCase) {
    return new AccountViewModel(getCurrentEmailUseCase, logoutUseCase);
  }
}
