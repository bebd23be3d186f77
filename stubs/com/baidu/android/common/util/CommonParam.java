// Stand-in (replacement) for com.baidu.android.common.util.CommonParam, the maker's device
// parameter library, which is not available. Written from this project's callers; not the
// maker's code.
package com.baidu.android.common.util;

import android.content.Context;

public final class CommonParam {
    private CommonParam() {
    }

    /** The client's unique id, which in this stand-in is the device id of DeviceId. */
    public static String getCUID(Context context) {
        return DeviceId.getDeviceID(context);
    }
}
