package md.gov.mai.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import md.gov.mai.R;
import md.gov.mai.exception.CloudIdException;
import md.gov.mai.exception.NoNetworkException;
import md.gov.mai.exception.NoSubscriptionsException;
import md.gov.mai.invoicemonitor.NotificationListActivity;
import md.gov.mai.service.NotificationsSyncModule;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.CustomerProfile;
import md.qsystems.racommon.utils.AndroidUtil;

public class GcmIntentService extends IntentService {

	private static String TAG = GcmIntentService.class.getName();
	private NotificationManager notificationManager;

	/**
	 * IntentService needs a worker name; TAG at this point is the plain class name.
	 */
	public GcmIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		TAG = GcmIntentService.class.getName() + " "
				+ AndroidUtil.getIDs4Log(this);
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// Intents without extras, such as bare wake-ups, skip all handling but still release the
		// wake lock.
		if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// send errors are ignored

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// deleted messages are ignored

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// sync the local data and show the changes to the user
				String msg = extras.getString("data");
				if (msg != null) {
					// Messages whose data contains _INFO_ take the info path and never run a sync.
					if (msg.contains("_INFO_")) {
						showInfoNotification();
					} else {
						boolean isNotificationListActive = NotificationListActivity
								.isActive();
						// When the list is on screen it reloads itself through the broadcast
						// instead of a status bar notification.
						if (isNotificationListActive) {
							notifyReceivers();
						} else {
							boolean hasSubscriptions = true;
							try {
								NotificationsSyncModule
										.sync(getApplicationContext());
							} catch (NoNetworkException e) {
								// there is no internet connection
							} catch (CloudIdException e) {
								// registration in the cloud failed
							} catch (NoSubscriptionsException ex) {
								// no subscription were revealed, do not show any
								// notification
								hasSubscriptions = false;
							} catch (FOConnectException e) {
								// cannot connect to the host
							} catch (FOExecuteException e) {
								// cannot read status(connection error,
								// redirect, ... etc.)
							} finally {
								// Runs after any sync failure too, so a notification still appears
								// unless there are no subscriptions.
								if (hasSubscriptions
										&& isNeedToShowNotification()) {
									showNotification();
									// Marks the drawer non-empty so later messages do not notify
									// again until the list clears it.
									NotificationListActivity
											.setIsEmptyNotificationDrawer(false);
								}
							}
						}
					}
				}

			} else {
				// other message types are ignored
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * checks if the app needs to show notification inside the pulling drawer
	 * 
	 * @return true if pulling drawer is absolutely empty of data
	 */
	private boolean isNeedToShowNotification() {
		boolean isNeedToShowNotification = false;
		// Notifies only when the drawer holds no data, so unread items give one notification, not
		// one per message.
		if (NotificationListActivity.isEmptyNotificationDrawer()) {
			isNeedToShowNotification = true;
		}
		return isNeedToShowNotification;
	}

	/**
	 * shows notification to the status bar
	 */
	private void showNotification() {
		notificationManager = GCMNotificationUtil
				.getNotificationManager(GcmIntentService.this);
		String message = getString(R.string.new_violation_msg);
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				GcmIntentService.this)
				.setSmallIcon(R.drawable.ic_stat_notify)
				.setContentTitle(getString(R.string.app_name)).setSound(soundUri)
				.setLights(Color.BLUE, 100, 3000).setAutoCancel(true)
				.setContentText(message);
		CustomerProfile profile = CustomerProfile.getInstance();
		Intent notificationIntent = new Intent(GcmIntentService.this
				.getApplicationContext(), NotificationListActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an open list activity instead of stacking a new one.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (profile != null && profile.getCustomerId() != null) {
			// nothing extra is passed for an identified customer
		}
		// Lets the list activity tell that it was opened from this notification.
		notificationIntent.putExtra("FROM_GCM_NOTIFICATION_SERVICE", true);
		// Request code 0 with UPDATE_CURRENT replaces the extras of any earlier pending intent for
		// the same target.
		PendingIntent pending = PendingIntent.getActivity(this
				.getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pending);
		// Fixed id 1 makes each new notification replace the previous one.
		notificationManager.notify(1, mBuilder.build());
	}

	/**
	 * notify the corresponding broadcast receivers about the new notification data
	 */
	private void notifyReceivers() {

		Intent intent = new Intent();

		intent.setAction("ACTION_RECEIVE_NOTIFICATION_DATA");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * shows the info notification which opens the app's launch activity
	 */
	private void showInfoNotification() {
		final String INFO_NOTIFICATION_TAG = "INFO_NOTIFICATION";
		final int INFO_NOTIFICATION_ID = 999;

		// The earlier info notification is cancelled first, so at most one is shown.
		notificationManager = GCMNotificationUtil.getNotificationManager(this);
		notificationManager
				.cancel(INFO_NOTIFICATION_TAG, INFO_NOTIFICATION_ID);

		String message = getString(R.string.info_notif_text);
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_stat_notify)
				.setContentTitle(getString(R.string.app_name))
				.setSound(soundUri).setLights(Color.BLUE, 100, 3000)
				.setAutoCancel(true).setContentText(message);
		// Launch intent of this package; opens the app's entry activity.
		Intent notificationIntent = getPackageManager()
				.getLaunchIntentForPackage(
						getApplicationContext().getPackageName());
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pending = PendingIntent.getActivity(this
				.getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pending);
		notificationManager.notify(INFO_NOTIFICATION_TAG,
				INFO_NOTIFICATION_ID, mBuilder.build());
	}
}
