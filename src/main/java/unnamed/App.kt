/*
 * Keeps the Application instance for static lookup once onCreate has run, and lazily builds one
 * HTTP client whose interceptor sends each request to the scheme, host and port of the server
 * named by a system property, keeping the path and query of the original URL.
 */
package unnamed

import android.app.Application
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

class App : Application() {

    /**
     * The app's one HTTP client. While the [SERVER_PROPERTY] setting names a server, every request
     * is sent there instead of the host in its URL, so runs off a device reach a local server.
     */
    val httpClient: HttpClient by lazy {
        HttpClient(OkHttpClient.Builder().addInterceptor { chain ->
            val server = System.getProperty(SERVER_PROPERTY)?.toHttpUrlOrNull()
                ?: return@addInterceptor chain.proceed(chain.request())
            val url = chain.request().url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build())
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        const val SERVER_PROPERTY = "app.server.url"

        private lateinit var instance: App

        @JvmStatic
        fun getContext(): App = instance
    }
}
