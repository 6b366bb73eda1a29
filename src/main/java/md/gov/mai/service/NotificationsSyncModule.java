/*
 * Pulls new notifications for this device from the server and merges them into the stored list.
 * sync needs a cloud id and at least one saved subscription, picks a start date from the registry
 * or from the newest stored notification, logs in if no ticket is held, requests everything after
 * that date, then writes back the merged list and the newest date seen. The start date and the UI
 * refresh time are kept in RegistryUtil, and a class-wide flag lets only one sync run at a time.
 */
package md.gov.mai.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import md.gov.mai.R;
import md.gov.mai.exception.CloudIdException;
import md.gov.mai.exception.NoNetworkException;
import md.gov.mai.exception.NoSubscriptionsException;
import md.gov.mai.gcm.RegisterGCM;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.gov.mai.main.MainApp;
import md.gov.mai.model.NotificationData;
import md.gov.mai.transport.NotificationListRequest;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.android.fointeraction.util.DateUtil;
import md.qsystems.racommon.utils.RegistryUtil;

public class NotificationsSyncModule {

	private static final String TAG = NotificationsSyncModule.class.getName();
	/**
	 * A simple reentry guard: a second call made while a sync is running returns at once. The
	 * check and the set are made together, under the class lock.
	 */
	private static volatile boolean isFree = true;
	/**
	 * Null until a sync has saved a date, which makes sync fall back to the stored notifications.
	 */
	public static Date getLastNotificationDate() {
		return RegistryUtil.getDate("LAST_NOTIFICATION_DATE");
	}

	public static void setLastNotificationDate(Date lastNotificationDate) {
		RegistryUtil.setDate("LAST_NOTIFICATION_DATE",
				lastNotificationDate);
	}
	

	public static Date getUiLastUpdate() {
		return RegistryUtil.getDate("UI_LAST_UPDATE");
	}

	public static void setUiLastUpdate(Date uiLastUpdate) {
		RegistryUtil.setDate("UI_LAST_UPDATE", uiLastUpdate);
	}

	/**
	 * Starts from a fixed seed date so any real notification date replaces it; returns null when
	 * nothing is stored or the stored list is empty.
	 */
	private static Date getLatestDateFromNotifications() {
		Date latestNotificatioDate = null;
		NotificationData templNotificatioData = new NotificationData();
		if (AnyPersistService.hasItems(templNotificatioData)) {
			ArrayList<NotificationData> notifications = 
					AnyPersistService.getItemList(templNotificatioData);
			if (notifications.size() != 0) {
				latestNotificatioDate = new Date(99999L);
				for (NotificationData notification : notifications) {
					if (notification.getNotificationDate().after(latestNotificatioDate)) {
						latestNotificatioDate = notification.getNotificationDate(); 
					}
				}
			}
		}
		return latestNotificatioDate;
	}

	public static void sync(Context context) throws NoNetworkException,
			CloudIdException, NoSubscriptionsException, FOConnectException,
			FOExecuteException {
		// A call made while a sync runs returns at once and leaves the guard to that sync. Once the
		// guard is taken, the finally block always resets it and stamps the UI update time, even on
		// an early return or an exception.
		synchronized (NotificationsSyncModule.class) {
			if(! isFree) {
				return;
			}
			isFree = false;
		}
		try {
			String gcmId = RegisterGCM.getCloudId(context);
			// Without saved subscriptions nothing is requested: on first use the subscriptions are
			// fetched from the server once with any failure ignored, and either way the call ends
			// with NoSubscriptionsException.
			if (! AnyPersistService.hasItems(new NotificationSubscribe())) {
				boolean isUsedOnce = MainApp.isUsedOnce();
				if(isUsedOnce) {
					throw new NoSubscriptionsException();
				}
				try {
					SubscribeService.syncSubscribes(context);
				} catch(Throwable e){
				}
				throw new NoSubscriptionsException();
			}
			Date lastNotificationDate = getLastNotificationDate();
			// The stored-list date is used only when no sync date was saved yet; this branch also
			// marks the terms as accepted.
			if(lastNotificationDate == null) {
				lastNotificationDate = getLatestDateFromNotifications();
				if(lastNotificationDate == null) {
					// fall back to a date close to the epoch
					lastNotificationDate = new Date(999L);
				}
				MainApp.markTermsAccepted();
			}
			String lastNotificationDateAsString = DateUtil
					.getDateTimeAsFOString(lastNotificationDate);
			// Logs in only when the transport holds no ticket; an existing ticket is reused.
			if (FOTransportService.getInstance().getTicket() == null) {
				FOTransportService.getInstance().login(context.getString(R.string.common_login_value),
						context.getString(R.string.common_pswd_value),
						"en-US");
			}
			NotificationListRequest notificationListRequest = new NotificationListRequest(
					gcmId, lastNotificationDateAsString);
			ArrayList<NotificationData> incommingNotificationList = 
					FOTransportService
							.getInstance()
							.executeCommand(notificationListRequest);
			// A null response ends the sync without touching stored data or the saved date.
			if(incommingNotificationList == null) {
				return;
			}
			ArrayList<NotificationData> oldNotificationDataList = 
					AnyPersistService.getItemList(new NotificationData());
			ArrayList<NotificationData> updatedNotificationList = null;
			// getItemList never returns null, so the stored list is always the one updated.
			if (oldNotificationDataList != null) {
				updatedNotificationList = oldNotificationDataList;
			}

			// Each incoming record is marked unread and replaces a stored one with the same
			// document code, else is appended; stored [A read, B] plus incoming [A, C] gives [A
			// unread, B, C]. The newest date seen becomes the next start date.
			for (NotificationData incommingNotification : incommingNotificationList) {
				incommingNotification.setRead(false);
				int position = updatedNotificationList.indexOf(incommingNotification);
				if (position != -1) {
					updatedNotificationList.set(position, incommingNotification);
				} else {
					updatedNotificationList.add(incommingNotification);
				}
				Date incommingNotificationDate = incommingNotification.getNotificationDate();
				if(incommingNotificationDate.after(lastNotificationDate)) {
					lastNotificationDate = incommingNotificationDate;
				}
			}

			// List and date are saved together after the loop; an exception before here leaves
			// both unchanged.
			AnyPersistService.saveCollection(updatedNotificationList);
			setLastNotificationDate(lastNotificationDate);
		} finally {
			setUiLastUpdate(new Date());
			isFree = true;
		}
	}
	
}
