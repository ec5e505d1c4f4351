// Stand-in for the app's short-named media3 build: real media3 1.8.0 does the work.
package h0

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource

interface f_2 {
    interface a_2 : DataSource.Factory
}

interface o_2 {
    class b_2 : f_2.a_2, DataSource.Factory by DefaultHttpDataSource.Factory()
}
