package androidx.collection

import android.content.pm.ApplicationInfo
import com.oh.ad.core.AdCoreState

object e {

    /** True when the app is debuggable. */
    @JvmStatic
    fun v(): Boolean = (AdCoreState.appContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
