// Stand-in for the app's HTTP wrapper library (not served here): hands every call on to OkHttp.
package unnamed

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.Closeable

/**
 * Calls run synchronously through OkHttp; HttpResponse holds status and body until close.
 */
class HttpClient(@JvmField val okHttp: OkHttpClient)

class RequestBuilder : Request.Builder()

class HttpRequest(builder: RequestBuilder) {
    @JvmField val request: Request = builder.build()
}

class HttpCall(private val client: HttpClient, private val request: HttpRequest) {
    fun execute(): HttpResponse = HttpResponse(client.okHttp.newCall(request.request).execute())
}

class HttpResponse(private val response: Response) : Closeable {
    @JvmField val successful: Boolean = response.isSuccessful
    @JvmField val code: Int = response.code
    @JvmField val body: ResponseBody = response.body

    override fun close() = response.close()
}
