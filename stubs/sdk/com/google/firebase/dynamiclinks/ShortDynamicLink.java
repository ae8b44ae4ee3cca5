// Stand-in for Firebase Dynamic Links' ShortDynamicLink (the result type of a short link request).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
