package su.torvilia.app.domain.usecase

import su.torvilia.app.domain.model.ApiResponse
import su.torvilia.app.domain.repository.AuthRepository
import javax.inject.Inject

class RequestEmailCodeUseCase @Inject constructor(
    private val repository: AuthRepository
) {
    /**
     * A null email is allowed and reaches the repository as empty, without any check here.
     */
    suspend operator fun invoke(email: String?): ApiResponse {
        return repository.requestEmailCode(email.orEmpty())
    }
}
