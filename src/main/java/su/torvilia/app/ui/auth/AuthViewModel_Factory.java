/*
 * Builds AuthViewModel instances from four dependencies: code entry, code verification, guest
 * login and localisation. create stores one provider for each. Each get call asks every provider
 * for a value and passes the values to newInstance, which runs the constructor. Code that already
 * holds the four values can call newInstance directly and skip the providers.
 */
package su.torvilia.app.ui.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.usecase.LoginAsGuestUseCase;
import su.torvilia.app.domain.usecase.RequestEmailCodeUseCase;
import su.torvilia.app.domain.usecase.VerifyEmailCodeUseCase;
import su.torvilia.app.i18n.LocaleService;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  /**
   * The fields hold providers, not resolved values, so each get call resolves its dependencies
   * again under whatever scope each one is bound with.
   */
  private final Provider<RequestEmailCodeUseCase> requestEmailCodeUseCaseProvider;

  private final Provider<VerifyEmailCodeUseCase> verifyEmailCodeUseCaseProvider;

  private final Provider<LoginAsGuestUseCase> loginAsGuestUseCaseProvider;

  private final Provider<LocaleService> localeProvider;

  /**
   * Private, so instances come only through create, which passes the providers in unchanged.
   */
  private AuthViewModel_Factory(Provider<RequestEmailCodeUseCase> requestEmailCodeUseCaseProvider,
      Provider<VerifyEmailCodeUseCase> verifyEmailCodeUseCaseProvider,
      Provider<LoginAsGuestUseCase> loginAsGuestUseCaseProvider,
      Provider<LocaleService> localeProvider) {
    this.requestEmailCodeUseCaseProvider = requestEmailCodeUseCaseProvider;
    this.verifyEmailCodeUseCaseProvider = verifyEmailCodeUseCaseProvider;
    this.loginAsGuestUseCaseProvider = loginAsGuestUseCaseProvider;
    this.localeProvider = localeProvider;
  }

  @Override
  public AuthViewModel get() {
    // Arguments are evaluated left to right in the constructor's order, and an exception from any
    // provider stops construction. No instance is cached here, so each call returns a new
    // AuthViewModel.
    return newInstance(requestEmailCodeUseCaseProvider.get(), verifyEmailCodeUseCaseProvider.get(), loginAsGuestUseCaseProvider.get(), localeProvider.get());
  }

  public static AuthViewModel_Factory create(
      Provider<RequestEmailCodeUseCase> requestEmailCodeUseCaseProvider,
      Provider<VerifyEmailCodeUseCase> verifyEmailCodeUseCaseProvider,
      Provider<LoginAsGuestUseCase> loginAsGuestUseCaseProvider,
      Provider<LocaleService> localeProvider) {
    return new AuthViewModel_Factory(requestEmailCodeUseCaseProvider, verifyEmailCodeUseCaseProvider, loginAsGuestUseCaseProvider, localeProvider);
  }

  /**
   * Static, so get and any caller that already holds the dependencies share one construction path.
   */
  public static AuthViewModel newInstance(RequestEmailCodeUseCase requestEmailCodeUseCase,
      VerifyEmailCodeUseCase verifyEmailCodeUseCase, LoginAsGuestUseCase loginAsGuestUseCase,
      LocaleService locale) {
    return new AuthViewModel(requestEmailCodeUseCase, verifyEmailCodeUseCase, loginAsGuestUseCase, locale);
  }
}
