package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

/**
 * Implemented by the context handed to the subfunction helpers. The helpers call it from their
 * background threads.
 */
public interface GetInternetDataCallBack {
    public void getMessageFromSubClass(int msg);
    public void getMessageFromSubClassByBundle(Bundle bundle);
}
