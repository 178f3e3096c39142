// Stand-in for a view callback interface of a shrunk library build (not served here).
package androidx.core.view;

import android.view.View;

public interface g0 {
    void b(View view);
}
