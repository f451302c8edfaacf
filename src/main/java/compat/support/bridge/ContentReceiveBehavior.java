/*
 * A receive-content behavior that passes every payload back to the caller.
 */
package compat.support.bridge;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

/**
 * Holds no state and returns the payload unhandled.
 */
public final class ContentReceiveBehavior implements OnReceiveContentViewBehavior {

    @Override
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat platformPayload) {
        // Returning the whole payload tells the caller that none of it was consumed.
        return platformPayload;
    }
}
