/*
 * Static wrappers for two platform calls: recording a RecyclerView's styled attributes for
 * inspection, and turning on TLS session tickets for a socket.
 */
package compat.support.bridge;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.ssl.SSLSockets;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import javax.net.ssl.SSLSocket;

public abstract class PlatformHelper {

    public static void saveAttributeData(RecyclerView bridge, Context context,
                                         int[] attrs, AttributeSet attributeSet,
                                         TypedArray typedArray, int defStyleAttr) {

        // The trailing 0 means no default style resource, so only defStyleAttr supplies defaults.
        bridge.saveAttributeDataForStyleable(context,
                attrs,
                attributeSet,
                typedArray,
                defStyleAttr,
                0);
    }

    public static void enableSessionTickets(SSLSocket socket) {
        // Applies only to this socket; other sockets keep their own setting.
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
