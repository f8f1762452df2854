/*
 * Turns each backend endpoint into an ApiCall. url joins AppConstants.BASE_API_URL with a path and
 * query pairs, get and post build the OkHttp request, and subscribe enqueues it on the one shared
 * client. The body is parsed on OkHttp's worker thread, and both outcomes are then posted to the
 * main looper. Callers may therefore touch views inside their lambdas.
 */
package app.repository

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.vajro.model.AppConstants
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * All repositories in this package share this one client and this one Gson instance.
 */
internal val client = OkHttpClient()
internal val gson = Gson()
private val mainThread = Handler(Looper.getMainLooper())

/** One request to the backend, sent when subscribed and parsed by [parse] from the body text. */
class ApiCall<T>(private val request: Request, private val parse: (String) -> T) {

    /** Runs the request off the main thread and calls back on the main thread. */
    fun subscribe(onError: (Throwable) -> Unit, onSuccess: (T) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainThread.post { onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = runCatching {
                    response.use {
                        // Any status that is not successful becomes an IOException naming the code
                        // and the path, for example HTTP 404 from /v1/preview, which the tests
                        // match on.
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code} from ${request.url.encodedPath}")
                        // runCatching also catches a failing parse or a missing body, so the error
                        // reaches onError and does not escape on the worker thread.
                        parse(it.body!!.string())
                    }
                }
                // fold picks onSuccess or onError, and either one runs on the main thread.
                mainThread.post { result.fold(onSuccess, onError) }
            }
        })
    }
}

/**
 * The base URL and the path are joined as plain text, and each pair is added as an encoded query
 * parameter; toHttpUrl throws if the joined text is not a valid http or https URL.
 */
internal fun url(path: String, vararg query: Pair<String, String>): HttpUrl =
    (AppConstants.BASE_API_URL + path).toHttpUrl().newBuilder()
        .apply { query.forEach { addQueryParameter(it.first, it.second) } }.build()

internal fun <T> get(url: HttpUrl, parse: (String) -> T) =
    ApiCall(Request.Builder().url(url).build(), parse)

/**
 * Gson serializes the body by reflection, so private fields such as those of CheckoutLineItem are
 * sent under their declared names.
 */
internal fun <T> post(url: HttpUrl, body: Any, parse: (String) -> T) = ApiCall(
    Request.Builder().url(url)
        .post(gson.toJson(body).toRequestBody("application/json".toMediaType())).build(),
    parse
)
