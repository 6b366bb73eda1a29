/*
 * Receives connectivity broadcasts, decides whether the device is online by checking both the
 * active network and the mobile network, and forwards that one boolean as a local broadcast. The
 * result is sent only while NotificationListActivity reports itself active; otherwise the change
 * is dropped.
 */
package md.gov.mai.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import md.gov.mai.invoicemonitor.NotificationListActivity;
import md.qsystems.racommon.utils.AndroidUtil;

/* This class takes care about network connectivity state (aka online / offline ) and notify corresponding receiver about it */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static String TAG;

    @Override
    public void onReceive(Context context, Intent intent) {
        // TAG is rebuilt on every broadcast so it carries the ids of the instance handling it.
        TAG = ConnectionChangeReceiver.class.getName() + " " + AndroidUtil.getIDs4Log(this);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Either check is enough: an inactive active network with a connected mobile network still
        // gives true, and both null gives false.
        boolean isConnectedNetwork = false;

        if (activeNetInfo != null) { // i) an active network is connected ...
            if (activeNetInfo.isConnected()) {
                isConnectedNetwork = true;
            }
        }
        if (mobNetInfo != null) {  // ii) mobile internet connection is active ...
            if (mobNetInfo.isConnected()) {
                isConnectedNetwork = true;
            }
        }

        boolean isNotificationListActive = NotificationListActivity.isActive();
        if (isNotificationListActive) { // only the notification list listens for this broadcast
            notifyReceivers(context, isConnectedNetwork);
        }
    }

    private void notifyReceivers(Context context, boolean isConnectedNetwork) {

        Intent intent = new Intent();

        // Listeners must register for this exact action string and read the IS_CONNECTED_NETWORK
        // extra; a LocalBroadcastManager broadcast stays inside the app process.
        intent.setAction("ACTION_RECEIVE_NETWORK_CONNECTIVITY_CHANGE");
        intent.putExtra("IS_CONNECTED_NETWORK", isConnectedNetwork);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
