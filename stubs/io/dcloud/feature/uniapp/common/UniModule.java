// Stand-in for the uni-app runtime (not served by any registry): the base class of a native
// module. The host sets both instance fields to the same page instance.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;

    /** The host hands an activity result here after the module started an activity for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
