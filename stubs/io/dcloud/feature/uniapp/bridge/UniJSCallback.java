// Stand-in for the uni-app runtime (not served by any registry): a JavaScript callback handed to a
// module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers the callback once; the host then drops it. */
    void invoke(Object data);

    /** Answers the callback and keeps it registered for later answers. */
    void invokeAndKeepAlive(Object data);
}
