// Stand-in for the app's short-named media3 build: real media3 1.8.0 does the work.
package i0

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import okhttp3.OkHttpClient

interface a_2 {
    class b_2(client: OkHttpClient) : h0.f_2.a_2, DataSource.Factory by OkHttpDataSource.Factory(client)
}
