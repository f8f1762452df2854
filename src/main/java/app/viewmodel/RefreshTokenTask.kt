package app.viewmodel

import app.media.Task

/** Saves a fetched token; a failed fetch records one more retry and asks for the token again. */
class RefreshTokenTask(
    private val callback: RefreshTokenCallback,
    private val viewModel: RefreshTokenViewModel
) : Task<String> {
    override fun onSuccess(result: String) {
        viewModel.saveToken(result)
        callback.onSuccess()
    }

    override fun onError(error: Throwable) {
        viewModel.setRetryCount(viewModel.getRetryCount() + 1)
        viewModel.refreshToken(callback)
    }
}
