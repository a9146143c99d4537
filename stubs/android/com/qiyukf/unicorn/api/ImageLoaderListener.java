/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);
}
