/*
 * Shows one stored notification about a suspected violation, chosen by list position, and lets the
 * user delete it or pay its invoice through MPay. On create the position comes from the launching
 * intent or from the saved state. initScreen then loads every stored NotificationData, sorts it
 * and builds a widget for the entry at that position, so the position is an index into that sorted
 * list. The header observables are filled from the same entry. Deleting rewrites the persisted
 * collection and closes the screen. Paying asks the transport service for an invoice id on a
 * worker thread and opens the MPay page in a browser.
 */
package md.gov.mai.invoicemonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import minezo.binding.observables.StringObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import md.gov.mai.R;
import md.gov.mai.RootActivity;
import md.gov.mai.model.NotificationData;
import md.gov.mai.service.AnyPersistService;
import md.gov.mai.widget.NotificationDataWidget;
import md.qsystems.android.fointeraction.domain.MPayInvoiceRequest;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.racommon.utils.DateUtil;
import md.qsystems.racommon.utils.GenericComparator;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class NotificationsSwipe extends RootActivity {
	private SwipeView swipeView;
	private ArrayList<NotificationData> notificationDataList;
	/**
	 * Index into the sorted notificationDataList of the entry on screen; it is saved in
	 * onSaveInstanceState and restored in onCreate so a recreated activity shows the same entry.
	 */
	private int currentNotificationDataPosition;
	/**
	 * Intent extra key carrying the list position; a missing extra means position 0, the first
	 * entry after sorting.
	 */
	public static String POSITION_EXTRA = "swipe_list_position_extra";
	private static String CURRENT_POSITION_PARAM = "CURRENT_POSITION_PARAM";

	/**
	 * Bound observables read by the header layout; updateHeader writes them from the current
	 * notification.
	 */
	public StringObservable vehicleVinCode = new StringObservable();
	public StringObservable documentCode = new StringObservable();
	public StringObservable notificationDate = new StringObservable();

	@Override
	public void initialize() {
		MAIN_LAYOUT = R.layout.notification_root;
		super.initialize();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addHeader(R.layout.notifications_header, this);
		addBody(R.layout.notifications_swipe, this);
		setButtonRootFooterText(getString(R.string.pay_by_mpay));

		buildContent();

		// A fresh launch takes the position from the intent; after recreation the saved value
		// wins, because the intent still carries the position it was started with.
		if (savedInstanceState == null) {
			this.currentNotificationDataPosition = getIntent().getIntExtra(POSITION_EXTRA, 0);
		} else {
			this.currentNotificationDataPosition = savedInstanceState.getInt(CURRENT_POSITION_PARAM);
		}

		// initScreen reads the position, so it has to run after the branch above.
		initScreen();
	}

	/**
	 * Sorts the list in place in the reverse of the order given by the comparator built from
	 * NOTIFICATION_DATE_COMPARATOR; Collections.sort is stable, so entries that compare equal keep
	 * their stored order.
	 */
	private void sortList() {

		Comparator<NotificationData> arrivalDateComparator = GenericComparator
				.createComparator(NotificationData.NOTIFICATION_DATE_COMPARATOR);
		Comparator<NotificationData> reverseArrivalDate = Collections.reverseOrder(arrivalDateComparator);
		Collections.sort(this.notificationDataList, reverseArrivalDate);
	}

	private void initScreen() {
		this.swipeView = (SwipeView) findViewById(R.id.swipe_view);

		// Reloads the full list from storage each time; an empty list or a position past its end
		// makes the get below throw IndexOutOfBoundsException.
		this.notificationDataList = AnyPersistService.getItemList(new NotificationData());

		// Sorting must come before the get, since the position refers to the sorted order.
		sortList();

		NotificationData notificationData = this.notificationDataList.get(currentNotificationDataPosition);

		NotificationDataWidget notificationDataView = new NotificationDataWidget(thisActivity, notificationData);

		this.swipeView.addView(notificationDataView);
		// Only one widget is added to the SwipeView, the one for the current position, so it is
		// its first page.
		this.swipeView.scrollToPage(0);

		updateHeader();
		setTitle(getString(R.string.suspected_violation));

	}

	/**
	 * Updates the title depending on whether the list is empty.
	 */
	public void refreshOptionMenu() {
		// Falls back to the list title when no notifications remain, for example after the last
		// one is deleted.
		String title = getString(R.string.notification_list_title);
		if (this.notificationDataList.size() != 0) {
			title = getString(R.string.suspected_violation);
		}
		
		setTitle(title);
			
	}

	/**
	 * Updates the read flag after displaying this notification to true.
	 */
	private void updateReadFlag() {

		// Works on a worker thread because it reads and rewrites the persisted collection; it
		// changes the freshly loaded copy, not the in-memory entry, and finds it with contains and
		// indexOf, which rely on NotificationData.equals.
		new Thread(new Runnable() {

			public void run() {
				if (notificationDataList.size() != 0) {
					NotificationData currentData = notificationDataList.get(currentNotificationDataPosition);

					if (!currentData.isRead()) {
						ArrayList<NotificationData> currentDataList = AnyPersistService
								.getItemList(new NotificationData());
						if (currentDataList.contains(currentData)) {
							int index = currentDataList.indexOf(currentData);

							currentDataList.get(index).setRead(true);

							AnyPersistService.saveCollection(currentDataList);

						}
					}

				}
			}
		}).start();

	}

	/**
	 * Sets the header fields from the current notification.
	 */
	private void updateHeader() {
		// On an empty list nothing is posted, so the header observables keep their previous
		// values.
		if (this.notificationDataList.size() != 0) {
			this.thisActivity.runOnUiThread(new Runnable() {

				public void run() {

					NotificationData notificationData = notificationDataList.get(currentNotificationDataPosition);

					vehicleVinCode.set(notificationData.getVehicleVinCode());

					String headerNotificationDate = DateUtil.getDateCustomerAsString(notificationData
							.getNotificationDate());
					notificationDate.set(headerNotificationDate);

					// The document code is shown with a leading "# ", so code 123 becomes "# 123".
					documentCode.set("# " + notificationData.getDocumentCode());
				}
			});

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notification_detail_action_bar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.item_about:
			intent = new Intent(this.thisActivity, AboutActivity.class);
			startActivity(intent);
			break;
		// Deletion goes through a confirmation dialog instead of removing at once.
		case R.id.item_delete:
			deleteCurrent();
			break;
		case R.id.item_deleteAll:
			break;
		case R.id.item_add:
			intent = new Intent(this.thisActivity, SubscribeWZProvider.class);
			startActivity(intent);
			break;
		case R.id.item_subscriptions:
			intent = new Intent(this.thisActivity, SubscribesActivity.class);
			startActivity(intent);
			break;
		default:
			super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Asks for confirmation, then removes the current notification from the in-memory list and
	 * from the persisted collection and closes the screen.
	 */
	private void deleteCurrent() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.thisActivity);

		alertDialogBuilder.setTitle(getString(R.string.delete_notification_title));

		alertDialogBuilder.setMessage(getString(R.string.delete_notification_message));

		alertDialogBuilder.setPositiveButton(getString(R.string.delete_btn), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The entry is read before removal because remove(int) shifts later entries down;
				// the persisted copy is removed by equality, since the stored order need not match
				// the sorted one.
				NotificationData dataToRemove = notificationDataList.get(currentNotificationDataPosition);
				ArrayList<NotificationData> currentList = AnyPersistService.getItemList(new NotificationData());
				currentList.remove(dataToRemove);
				notificationDataList.remove(currentNotificationDataPosition);
				int posToDelete = currentNotificationDataPosition;
				// Steps back one place unless at the first entry: deleting index 3 leaves position
				// 2, deleting index 0 keeps 0.
				if (currentNotificationDataPosition > 0) {
					currentNotificationDataPosition = currentNotificationDataPosition - 1;
				}

				// An emptied collection is deleted outright instead of being saved as an empty
				// list.
				if (currentList.size() > 0) {
					AnyPersistService.saveCollection(currentList);
				} else {
					AnyPersistService.deleteCollection(new NotificationData());
				}

				// The screen closes right after the storage update.
				finish();

				if (currentList == null) {
					if (notificationDataList.size() == 0) {
						finish();
					}

					if (currentNotificationDataPosition != posToDelete) {
						swipeView.smoothScrollToPage(currentNotificationDataPosition);
					} else {
						refreshOptionMenu();
						updateReadFlag();
						updateHeader();
					}

					dialog.dismiss();
					finish();

				}
			}
		});

		alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialogBuilder.create().show();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_POSITION_PARAM, this.currentNotificationDataPosition);
	}

	@Override
	public boolean isResumeable() {
		return true;
	}

	@Override
	public void onClickRootButtonFooter(View v) {
		super.onClickRootButtonFooter(v);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.thisActivity);

		alertDialogBuilder.setTitle(getString(R.string.pay_by_mpay_notification_title));

		alertDialogBuilder.setMessage(getString(R.string.pay_by_mpay_notification_message)).setCancelable(false)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.pay_by_mpay_notification_submit_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The progress indicator opened here is closed by the finally block in
						// payByMpay, whatever the outcome.
						showProgress("", getString(R.string.processing) + ", " + getString(R.string.please_wait) + "...");
						// The invoice request blocks on the network, so it runs on a thread of its own.
						new Thread(new Runnable() {
							public void run() {
								payByMpay();
							}
						}).start();
					}
				}).show();

	}

	/**
	 * Builds the MPay payment URL from the invoice id returned for the current notification's
	 * document code, appends a language parameter and opens it in a browser; transport and
	 * resource lookup errors are handed to catchException.
	 */
	public void payByMpay() {

		try {
			NotificationData notificationData = notificationDataList.get(this.currentNotificationDataPosition);
			String documentCode = notificationData.getDocumentCode();

			MPayInvoiceRequest mpayInvoiceRequest = new MPayInvoiceRequest(documentCode);
			// A blocking call to the transport service that returns the invoice id; the pay click
			// runs it off the UI thread.
			String invoiceId = FOTransportService.getInstance().executeCommand(mpayInvoiceRequest);

			String mPayRequestUrl = getString(R.string.mpay_url) + "/Pay?invoiceID=" + invoiceId;

			// The default-locale language is replaced by the language of the resources of the
			// system "android" package.
			String locale = Locale.getDefault().getLanguage();
			Resources resources = getPackageManager().getResourcesForApplication("android");
			locale = resources.getConfiguration().locale.getLanguage();

			Log.d(TAG, "Locale = " + locale);

			// A language containing none of ru, ro or en falls back to en, so "de" becomes "en"
			// and the URL ends in "&lang=en".
			if (!(locale.toLowerCase().contains("ru") || locale.toLowerCase().contains("ro") || locale.toLowerCase()
					.contains("en"))) {
				locale = "en";
			}

			Uri uriUrl = Uri.parse(mPayRequestUrl + "&lang=" + locale);
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);

		} catch (FOExecuteException e1) {
			catchException(this.thisActivity, e1);
		} catch (FOConnectException e1) {
			catchException(this.thisActivity, e1);
		} catch (PackageManager.NameNotFoundException e) {
			catchException(this.thisActivity, e);
		} finally {
			closeProgress();
			

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the transport service's retry provider each time this screen resumes.
		FOTransportService.getInstance().setRetryProvider(null);
	}

}
