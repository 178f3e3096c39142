// Stand-in for a lifecycle listener interface of a shrunk image library build (not served here).
package com.bumptech.glide.manager;

public interface n {
    void c();
}
