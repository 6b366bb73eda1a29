/*
 * Fetches informational messages from the server, merges them into a locally stored queue and
 * shows the head of that queue in a dialog that cannot be cancelled by back or outside touch.
 * updateInformNotifications records received ids in a registry string so each message is queued
 * once, refreshes header and text of ones still queued, and saves the queue.
 * processInformNotifications then builds the dialog: accept drops the head and persists the queue,
 * dismiss leaves it for the next call. The last shown dialog is kept statically so closeDialog can
 * close it.
 */
package md.gov.mai.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import md.gov.mai.R;
import md.gov.mai.model.InformNotification;
import md.gov.mai.transport.InformNotificationsListRequest;
import md.qsystems.android.fointeraction.domain.StateAwareException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.racommon.utils.AndroidUtil;
import md.qsystems.racommon.utils.RegistryUtil;

public class InformNotificationService {
	private static final String TAG = InformNotificationService.class.getSimpleName();
	private static AlertDialog dialog;
	
	public static void updateInformNotifications(final Activity activity) {
		// A transport failure leaves this null, so only the already stored queue is shown.
		ArrayList<InformNotification> incomeList = null;
		try {
			incomeList = FOTransportService
							.getInstance().executeCommand(new InformNotificationsListRequest());
		} catch (StateAwareException e) {
		}
		ArrayList<InformNotification> listToProcess = AnyPersistService
				.getItemList(new InformNotification());
		if (incomeList != null && incomeList.size() > 0) {
			boolean dataUpdated = false;
			// Ids already seen are kept as one space-separated string; only a whole id counts as seen.
			String receivedIds = RegistryUtil.getString("INFORM_IDS_KEY", "");
			for (final InformNotification notification : incomeList) {
				// For example, with stored ids " 3 17", checking id 7 looks for " 7 " in " 3 17 "
				// and misses, so 7 is queued and the string becomes " 3 17 7".
				if (!(receivedIds + " ").contains(" " + notification.getId() + " ")) {
					listToProcess.add(notification);
					receivedIds = new StringBuilder().append(receivedIds).append(" ").append(notification.getId()).toString();
					dataUpdated = true;
				} else if(listToProcess.contains(notification)) {
					int pos = listToProcess.indexOf(notification);
					InformNotification existingNotif = listToProcess.get(pos);
					existingNotif.setHeader(notification.getHeader());
					existingNotif.setMessage(notification.getMessage());
					dataUpdated = true;
				}
			}
			// Ids and queue are written only when something changed.
			if(dataUpdated) {
				RegistryUtil.setString("INFORM_IDS_KEY", receivedIds);
				AnyPersistService.saveCollection(listToProcess);
			}
		}
		// The head is shown even when the fetch failed, as long as older messages remain queued.
		if(listToProcess.size() > 0) {
			processInformNotifications(listToProcess, activity);
		}
	}
	
	public static void processInformNotifications(
			final ArrayList<InformNotification> notifList, final Activity activity) {
		// Only the first queued message is shown per call, so the list must not be empty.
		final InformNotification notification = notifList.get(0);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(notification.getHeader());
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.info_dismiss, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				InformNotificationService.dialog = null;
			}
		});
		builder.setPositiveButton(R.string.info_accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passing the class lets saveCollection delete the stored entry when this was the
				// last message.
				notifList.remove(0);
				AnyPersistService.saveCollection(notifList, InformNotification.class);
				dialog.cancel();
				dialog.dismiss();
				InformNotificationService.dialog = null;
			}
		});
		
		LinearLayout viewContainer = new LinearLayout(activity);
		viewContainer.setOrientation(LinearLayout.VERTICAL);
		int padding16 = AndroidUtil.dpToPx(activity, 16);
		int padding8 = AndroidUtil.dpToPx(activity, 8);
		viewContainer.setPadding(padding16, padding8, padding16, padding16);
		
		TextView content = new TextView(activity);
		content.setText(notification.getMessage());
		content.setTextSize(16);
		viewContainer.addView(content);
		
		// The details link appears only when a URL is present; tapping it opens the URL with
		// ACTION_VIEW.
		if (notification.getUrl() != null) {
			TextView detailHref = new TextView(activity);
			detailHref.setText(R.string.info_details);
			detailHref.setTextSize(16);
			detailHref.setTypeface(null, Typeface.BOLD);
			detailHref.setHeight(AndroidUtil.dpToPx(activity, 48));
			detailHref.setGravity(Gravity.CENTER_VERTICAL);
			detailHref.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getUrl())));
				}
			});
			detailHref.setClickable(true);
			// Takes the theme's selectable background so the link gives touch feedback.
			int[] attrs = {android.R.attr.selectableItemBackground};
			TypedArray ta = activity.obtainStyledAttributes(attrs);
			Drawable drawableFromTheme = ta.getDrawable(0);
			ta.recycle();
			detailHref.setBackgroundDrawable(drawableFromTheme);
			viewContainer.addView(detailHref);
		}

		builder.setView(viewContainer);
		// Creation and display are posted to the UI thread, so the static dialog field is set only
		// once that post runs.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog alert = builder.create();
				alert.show();
				InformNotificationService.dialog = alert;
			}
		});
	}
	
	/**
	 * Closes whatever dialog was last shown; the field itself is cleared by the button handlers,
	 * not here.
	 */
	public static void closeDialog() {
		if(dialog != null) {
			dialog.cancel();
			dialog.dismiss();
		}
	}
}
