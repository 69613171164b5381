// Stand-in for Firebase Dynamic Links' short link result (its server cannot be had here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();
}
