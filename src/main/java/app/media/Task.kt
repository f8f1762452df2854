package app.media

import app.repository.ApiCall

/** Receives the outcome of an [ApiCall] started with [launch]. */
interface Task<T> {
    fun onSuccess(result: T)
    fun onError(error: Throwable)
}

fun <T> ApiCall<T>.launch(task: Task<T>) = subscribe(task::onError, task::onSuccess)
