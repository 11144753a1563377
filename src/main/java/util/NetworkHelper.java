package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is on a network.
 */
public final class NetworkHelper {
    private final Context context;

    private NetworkHelper(Context context) {
        this.context = context;
    }

    public static NetworkHelper get(Context context) {
        return new NetworkHelper(context);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public boolean isOnline() {
        return isConnected(context);
    }
}
