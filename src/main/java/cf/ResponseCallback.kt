/*
 * A generic callback that takes a possibly null result or an error message.
 */
package cf

interface ResponseCallback<T> {
    fun onSuccess(obj: T?)
    fun onError(errorMessage: String)
}
