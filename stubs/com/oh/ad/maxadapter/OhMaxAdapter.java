// Stand-in for the Max ad network adapter (the ad network is a service not rebuilt here): after a
// short delay on its handler it delivers one ad of its vendor.
package com.oh.ad.maxadapter;

import android.content.Context;
import android.view.ViewGroup;

import com.oh.ad.core.base.AdAdapter;
import com.oh.ad.core.base.AdObject;
import com.oh.ad.core.base.AdType;
import com.oh.ad.core.base.VendorConfig;

import java.util.Collections;

public final class OhMaxAdapter extends AdAdapter {
    public static final long DELIVERY_DELAY_MS = 200;

    private OhMaxAdapter(VendorConfig config) {
        super(config);
    }

    public static AdAdapter createInstance(AdType type, VendorConfig config) {
        return new OhMaxAdapter(config);
    }

    @Override
    public void startLoad(Context context, ViewGroup container) {
        getHandler().postDelayed(
                () -> report(Collections.singletonList(new AdObject(getConfig())), null), DELIVERY_DELAY_MS);
    }
}
