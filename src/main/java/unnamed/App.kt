package unnamed

import android.app.Application
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

class App : Application() {

    /**
     * The app's one HTTP client. When the [SERVER_PROPERTY] setting names a server, every request
     * is sent there instead of the host in its URL, so runs off a device reach a local server.
     */
    val httpClient: HttpClient by lazy {
        val builder = OkHttpClient.Builder()
        System.getProperty(SERVER_PROPERTY)?.toHttpUrlOrNull()?.let { server ->
            builder.addInterceptor { chain ->
                val url = chain.request().url.newBuilder()
                    .scheme(server.scheme).host(server.host).port(server.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        HttpClient(builder.build())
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
