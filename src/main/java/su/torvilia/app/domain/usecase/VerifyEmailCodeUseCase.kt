package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.model.ApiResponse
import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class VerifyEmailCodeUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    /**
     * Email and code may both be null (sent as empty), and neither is checked before the repository call.
     */
    suspend operator fun invoke(email: String?, code: String?): ApiResponse {
        return repository.verifyEmailCode(email.orEmpty(), code.orEmpty())
    }
}
