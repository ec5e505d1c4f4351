// Stand-in for the app's short-named media3 build: real media3 1.8.0 does the work.
package f0

import android.net.Uri
import androidx.media3.common.util.Util

object f0_2 {
    fun n0(uri: Uri?) = Util.inferContentType(uri!!)
}
