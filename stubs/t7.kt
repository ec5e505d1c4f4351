// Stand-in for the app's short-named OkHttp build: real OkHttp 4.12 does the work.
package t7

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

fun interface v_2 {
    fun a(chain: a_2): b0_2

    class a_2(private val chain: Interceptor.Chain) {
        fun b() = z_2(chain.request())
        fun a(request: z_2) = b0_2(chain.proceed(request.request))
    }
}

class w_2(val mediaType: MediaType) {
    companion object e {
        fun a(type: String) = w_2(type.toMediaType())
    }
}

class x_2(val client: OkHttpClient) {
    class a_2 {
        private val builder = OkHttpClient.Builder()
        fun c(followRedirects: Boolean) = apply { builder.followRedirects(followRedirects) }
        fun a(interceptor: v_2) = apply { builder.addInterceptor { interceptor.a(v_2.a_2(it)).response } }
        fun b() = x_2(builder.build())
    }
}

typealias y_2 = okhttp3.Protocol

class z_2(val request: Request) {
    fun h() = a_2(request.newBuilder())

    class a_2(private val builder: Request.Builder) {
        fun a(name: String, value: String) = apply { builder.addHeader(name, value) }
        fun b() = z_2(builder.build())
    }
}

class b0_2(val response: Response) : java.io.Closeable by response {
    fun w() = response.isSuccessful
    fun I() = z_2(response.request)

    class a_2 {
        private val builder = Response.Builder()
        fun g(code: Int) = apply { builder.code(code) }
        fun p(protocol: y_2) = apply { builder.protocol(protocol) }
        fun r(request: z_2) = apply { builder.request(request.request) }
        fun b(body: c0_2) = apply { builder.body(body.body) }
        fun m(message: String) = apply { builder.message(message) }
        fun c() = b0_2(builder.build())
    }
}

class c0_2(val body: ResponseBody) {
    companion object a {
        fun b(content: String, type: w_2?) = c0_2(content.toResponseBody(type?.mediaType))
    }
}
