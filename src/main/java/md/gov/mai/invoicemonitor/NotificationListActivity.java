/*
 * Shows the stored notification records as a list, newest first, and runs a background sync that
 * reloads the list and updates a status header. initialize_screen loads the stored items, binds
 * the views, sets up the list and its local broadcast receiver, then calls refreshList. onResume
 * and incoming broadcasts call refresh, which syncs off the UI thread. refresh reports its outcome
 * by setting currentHeaderState and calling showHeader. The list's scroll position is kept across
 * pause, resume and recreation, and registry flags record whether the list is in the foreground
 * and whether the notification drawer counts as empty.
 */
package md.gov.mai.invoicemonitor;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import minezo.binding.observables.StringObservable;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import md.gov.mai.R;
import md.gov.mai.RootActivity;
import md.gov.mai.exception.CloudIdException;
import md.gov.mai.exception.NoNetworkException;
import md.gov.mai.exception.NoSubscriptionsException;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.gov.mai.model.NotificationData;
import md.gov.mai.service.AnyPersistService;
import md.gov.mai.service.NotificationsSyncModule;
import md.gov.mai.widget.NotificationDataArrayAdapter;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.fo.domain.FONoServiceException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.racommon.utils.DateUtil;
import md.qsystems.racommon.utils.GenericComparator;
import md.qsystems.racommon.utils.RegistryUtil;

public class NotificationListActivity extends RootActivity {

	/**
	 * Backing list for the adapter. refreshList replaces it with a fresh loadData result, and the
	 * adapter is rebuilt around the new list only when that result is not empty.
	 */
	private List<NotificationData> notificationDataList;

	private ListView notificationDataListView;
	private LinearLayout mainContainerNotEmptyList;
	private LinearLayout mainContainerEmptyList;
	private ImageView containerHelp4_image;
	private LinearLayout containerHeaderTitle;
	private LinearLayout containerProgress;
	private LinearLayout mainContainerNoSubscriptions;
	private LinearLayout mainContainerNoNotifications;
	/**
	 * Set by the show* helpers just before they call showHeader, which reads it on the UI thread;
	 * it is null until the first helper runs.
	 */
	private HeaderState currentHeaderState;
	
	/**
	 * Each value picks which header container showHeader makes visible and which message, if any,
	 * it writes into headerTitle.
	 */
	private enum HeaderState {
		NETWORK_STATE_OFF, LAST_UPDATE, PROGRESS, NO_SUBSCRIPTIONS, NO_SERVICE_AVAILABLE, NOT_REGISTER_GOOGLE_PLAY;
	}	
	
	private NotificationDataArrayAdapter notificationDataArrayAdapter;

	/**
	 * Pixel top of the first visible row, taken in onPause (0 when the list has no children) and
	 * restored with firstVisiblePos by stayOnCurrentPosition.
	 */
	private int topOffset;	
	private int firstVisiblePos;

	/**
	 * Text observables the activity writes; headerTitle carries the status message for the header
	 * title container.
	 */
	public StringObservable emptyListText = new StringObservable();
	public StringObservable headerTitle = new StringObservable();

	/**
	 * Held so onClickLangAlertDialog can dismiss the dialog that showChangeLanguageDialog opened.
	 */
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// setTheme only takes effect if it is called before any views are created, so it comes
		// before super.onCreate.
		this.setTheme(R.style.Theme_Factura);	
		MAIN_LAYOUT = R.layout.notification_list_root;
		super.onCreate(savedInstanceState);
		
		// A second instance started from the launcher while the task already exists just closes
		if (!isTaskRoot()) {
		    Intent intent  = getIntent();
		    String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null &&  intentAction.equals(Intent.ACTION_MAIN)) {
		            finish();
		            return;
		    }
		}
		
		// Restores the scroll position written by onSaveInstanceState; missing keys default to the
		// top of the list.
		if(savedInstanceState != null) {			
			firstVisiblePos = savedInstanceState.getInt("FIRST_VIS_POS", 0);
			topOffset = savedInstanceState.getInt("TOP_OFFSET", 0);
		}
		
		// Clears the transport's retry provider; onResume clears it again.
		FOTransportService.getInstance().setRetryProvider(null);
		initialize_screen();		
	}	

	/**
	 * Sorts in place, newest first: reverseOrder flips the date comparator, so dates 1 Mar, 3 Mar,
	 * 2 Mar end up as 3 Mar, 2 Mar, 1 Mar.
	 */
	private void sortList() {
		Comparator<NotificationData> notificationDataComparator = 	Collections.reverseOrder(
																	GenericComparator.createComparator(
																	NotificationData.NOTIFICATION_DATE_COMPARATOR));
		Collections.sort(notificationDataList, notificationDataComparator);
	}

	/**
	 * Both local actions go to the same receiver, which calls refresh for either; onDestroy
	 * unregisters it.
	 */
	private void initLogic() {
		IntentFilter intentFilter = new IntentFilter("ACTION_RECEIVE_NOTIFICATION_DATA");		
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				intentFilter);
		
		IntentFilter ifConnectionsState = new IntentFilter("ACTION_RECEIVE_NETWORK_CONNECTIVITY_CHANGE");		
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				ifConnectionsState);	
	}
	
	/**
	 * Reads every persisted NotificationData item; if this returns null, refreshList leaves all
	 * views as they were.
	 */
	private ArrayList<NotificationData> loadData() {
		return AnyPersistService.getItemList(new NotificationData());
	}

	/**
	 * Builds a new adapter around the current list object, so it must run again whenever
	 * notificationDataList is replaced.
	 */
	private void initListAdapter() {		
		notificationDataArrayAdapter = new NotificationDataArrayAdapter(this, notificationDataList);
		notificationDataListView.setAdapter(notificationDataArrayAdapter);
	}
	
	private void initListView() {		
		notificationDataListView = (ListView)findViewById(R.id.listViewNotificationData);
	    
		initListAdapter();
		
		notificationDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					final long id) {
				
				// The item comes from the view, so position indexes the sorted list that backs the
				// adapter.
				NotificationData notificationData = (NotificationData)notificationDataListView.getItemAtPosition(position);
				if(! notificationData.isRead()) {
					
					// Marks the item read before the detail opens. updateNotificationData then
					// persists the whole list, and the adapter redraws the row.
					notificationData.setRead(true);
					updateNotificationData(notificationData, position);
					
					notificationDataArrayAdapter.notifyDataSetChanged();
				}
				
				showNotiifcaionDataDetail(position, id);
			}
		});

		// On press the parent is told not to intercept, so the list keeps the gesture; on lift
		// interception is allowed again. The event is still passed to the list itself, so
		// scrolling and clicks keep working while true is returned.
		notificationDataListView.setOnTouchListener(new View.OnTouchListener() {
		    @Override 
		    public boolean onTouch(View v, MotionEvent event) {
		        int action = event.getAction();
		        switch (action) {
		        case MotionEvent.ACTION_DOWN:
		            v.getParent().requestDisallowInterceptTouchEvent(true);
		            break;
		        case MotionEvent.ACTION_UP:
		            v.getParent().requestDisallowInterceptTouchEvent(false);
		            break;
		        }
		        v.onTouchEvent(event);
		        return true;
		    }
		});		
	}

	/**
	 * Order matters: the header and body layouts are added before the findViewById calls, the list
	 * view exists before its adapter is built, and refreshList runs last because it touches every
	 * container.
	 */
	private void initialize_screen() {
		notificationDataList = loadData();
		
		addHeader(R.layout.notification_list_header, this);
		addBody(R.layout.notification_list_body, this);
		setTitle(getString(R.string.notification_list_title));
		
		mainContainerNotEmptyList = (LinearLayout) findViewById(R.id.mainContainerNotEmptyList);
		mainContainerEmptyList = (LinearLayout) findViewById(R.id.mainContainerEmptyList);
		containerHelp4_image = (ImageView) findViewById(R.id.containerHelp4_image);
		containerHeaderTitle = (LinearLayout) findViewById(R.id.containerHeaderTitle);
		containerProgress = (LinearLayout) findViewById(R.id.containerProgress);
		mainContainerNoSubscriptions = (LinearLayout) findViewById(R.id.mainContainerNoSubscriptions);
		mainContainerNoNotifications = (LinearLayout) findViewById(R.id.mainContainerNoNotifications);
		
		
		// Devices with a hardware menu key get the menu button image in the help hint
		if (ViewConfiguration.get(this).hasPermanentMenuKey()) {			
			containerHelp4_image.setImageResource(R.drawable.ic_btn_menu);		
		}
		
		hideRootFooter();
		buildContent();
		
		hideHomeArrowActionBar();		

		initListView();
		initLogic();
		
		refreshList();		
	}	
	
	/**
	 * position must index the list in its current sorted order. The whole collection is saved, not
	 * just the one item, and the cast relies on loadData returning an ArrayList.
	 */
	private void updateNotificationData(NotificationData updatedNotificationData, int position) {
		notificationDataList.set(position, updatedNotificationData);
		AnyPersistService.saveCollection((ArrayList<NotificationData>)notificationDataList);
	}
	
	/**
	 * With no subscriptions, the no-subscriptions hint is shown. With subscriptions but no stored
	 * notifications, the no-notifications hint is shown. With both present, the two hint
	 * containers keep their current visibility.
	 */
	private void refreshLittleHelpContainer() {
		if(AnyPersistService.hasItems(new NotificationSubscribe()) == false) {
			mainContainerNoSubscriptions.setVisibility(View.VISIBLE);
			mainContainerNoNotifications.setVisibility(View.GONE);
		} else {
			ArrayList<NotificationData> notificationDataList = AnyPersistService.getItemList(new NotificationData());
			if(notificationDataList.size() == 0) {
				mainContainerNoSubscriptions.setVisibility(View.GONE);
				mainContainerNoNotifications.setVisibility(View.VISIBLE);	
			}
		}
	}
	
	/**
	 * Reapplies the saved position; for example, position 5 with offset -30 puts row 5 thirty
	 * pixels above the top edge.
	 */
	private void stayOnCurrentPosition() {
		notificationDataListView.setSelectionFromTop(firstVisiblePos, topOffset);
	}	
	
	
	/**
	 * Reloads from storage. A non-empty result rebuilds the adapter, sorts, redraws and restores
	 * the scroll position; an empty result shows the empty-list containers and the matching help
	 * hint.
	 */
	public void refreshList() {	
		
		notificationDataList = loadData();
		
		if(notificationDataList != null) {
			if(notificationDataList.size() > 0) {
				initListAdapter();
				notificationDataListView.setVisibility(View.VISIBLE);				
				mainContainerEmptyList.setVisibility(View.GONE);
				mainContainerNotEmptyList.setVisibility(View.VISIBLE);
	
				sortList();
				notificationDataArrayAdapter.notifyDataSetChanged();
				stayOnCurrentPosition();			
			} else {		
				notificationDataListView.setVisibility(View.GONE);
				mainContainerNotEmptyList.setVisibility(View.GONE);
				mainContainerEmptyList.setVisibility(View.VISIBLE);
				notificationDataArrayAdapter.notifyDataSetChanged();
				
				emptyListText.set(getString(R.string.notification_list_empty_lbl));
				refreshLittleHelpContainer();
			}
		}
	}
	
	/**
	 * LocalBroadcastManager delivers on the main thread, and refresh moves the sync onto its own
	 * thread.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	
			String action = intent.getAction();
			
			if(action.equals("ACTION_RECEIVE_NOTIFICATION_DATA") ||
					action.equals("ACTION_RECEIVE_NETWORK_CONNECTIVITY_CHANGE")) {		
				refresh();
			}
		}
	};	

	private void showNotiifcaionDataDetail(int position, long id) {
		// Only position is passed on, so the swipe screen gets the row's index in the sorted
		// order.
		NotificationData item = notificationDataArrayAdapter.getItem((int)id);
		
		Intent intent = new Intent(thisActivity, NotificationsSwipe.class);
		intent.putExtra(NotificationsSwipe.POSITION_EXTRA, position);
		startActivity(intent);
	}
	
	@Override	
	public boolean onCreateOptionsMenu (Menu menu) {
		// Uses reflection on the framework menu class to show icons in the overflow menu. A
		// missing method is ignored, and any other reflection failure is rethrown unchecked.
		if(menu.getClass().getSimpleName().equals("MenuBuilder")){
            try{
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            }
            catch(NoSuchMethodException e){
                
            }
            catch(Exception e){
                throw new RuntimeException(e);
            }
        }
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.notifications_list_action_bar, menu);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns true, including the default, which first hands the item to the
		// superclass.
		int itemId = item.getItemId();
		switch(itemId) {
			case R.id.item_subscriptions :{
				Intent intent = new Intent(thisActivity, SubscribesActivity.class);
				startActivity(intent);				
				break;
			}
			case R.id.item_about :{
				Intent intent = new Intent(thisActivity, AboutActivity.class);
				startActivity(intent);	
				break;
			}			
			case R.id.item_refresh :{
				refresh();				
				break;
			}
			case R.id.call_support: {
				showCallSupportMessage();
				break;
			}
			case R.id.change_lang :{
				// The current app locale decides which language row the dialog shows as ticked.
				Locale selectedLocale = getAppLocale();
				
				showChangeLanguageDialog(selectedLocale);
				
	            break;					
			}
			default : {
				// Handle item selection
		        super.onOptionsItemSelected(item);
			}
		}
		
		return true;
	}	
	
	/**
	 * Upper-cases only the first character of the language name given in its own language, so
	 * "abc" becomes "Abc". An empty name would make charAt(0) throw.
	 */
	private String getDisplayLanguage(Locale loc) {
		String displayLanguage = loc.getDisplayLanguage(loc);
		String displayLanguageCap = Character.toString(displayLanguage.charAt(0)).toUpperCase() + 
				displayLanguage.substring(1);
		
		return displayLanguageCap;
	}
	
	private void showChangeLanguageDialog(Locale selectedLocale) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisActivity);	
		
		LinearLayout customView = 
				(LinearLayout) thisActivity.getLayoutInflater().inflate(R.layout.dialog_change_language, null);
		
		
		// RU
		TextView textViewRU = (TextView) customView.findViewById(R.id.textViewRU);
		
		// Indices 2, 1 and 0 of app_lang_codes are used for RU, RO and EN; the click handlers
		// below use the same indices.
		Locale localeRU = new Locale(getResources().getStringArray(R.array.app_lang_codes)[2]);
		String displayLanguageRU = getDisplayLanguage(localeRU);
		textViewRU.setText(displayLanguageRU);
		
		ImageView checkIconRU = (ImageView) customView.findViewById(R.id.checkIconRU);
		
		// Locale.equals compares language, country and variant, so the tick shows only on an exact
		// match with the app locale.
		if(localeRU.equals(selectedLocale)) {
			checkIconRU.setVisibility(View.VISIBLE);
		}
		
		
		// RO
		Locale localeRO = new Locale(getResources().getStringArray(R.array.app_lang_codes)[1]);
		String displayLanguageRO = getDisplayLanguage(localeRO);
		
		TextView textViewRO = (TextView) customView.findViewById(R.id.textViewRO);
		textViewRO.setText(displayLanguageRO);

		ImageView checkIconRO = (ImageView) customView.findViewById(R.id.checkIconRO);
		
		if(localeRO.equals(selectedLocale)) {			
			checkIconRO.setVisibility(View.VISIBLE);
		}
		
		// EN
		Locale localeEN = new Locale(getResources().getStringArray(R.array.app_lang_codes)[0]);
		String displayLanguageEN = getDisplayLanguage(localeEN);
		
		TextView textViewEN = (TextView) customView.findViewById(R.id.textViewEN);
		textViewEN.setText(displayLanguageEN);

		ImageView checkIconEN = (ImageView) customView.findViewById(R.id.checkIconEN);
		
		if(localeEN.equals(selectedLocale)) {			
			checkIconEN.setVisibility(View.VISIBLE);
		}
		
		
		alertDialogBuilder.setView(customView);
		
		// show() builds and displays the dialog; the reference is kept so it can be dismissed
		// later.
		alertDialog = alertDialogBuilder.show();
		
		alertDialog.setCanceledOnTouchOutside(true);
	}	
	
	/**
	 * Click handlers for the language rows of the dialog layout. EN uses getAppDefaultLocale
	 * instead of index 0.
	 */
	public void onClickContainerLanguageRU(View view) {
		Locale locale = new Locale(getResources().getStringArray(R.array.app_lang_codes)[2]);
		onClickLangAlertDialog(locale);
	}
	
	public void onClickContainerLanguageRO(View view) {
		Locale locale = new Locale(getResources().getStringArray(R.array.app_lang_codes)[1]);
		onClickLangAlertDialog(locale);
	}
	
	public void onClickContainerLanguageEN(View view) {
		Locale locale = getAppDefaultLocale();
		onClickLangAlertDialog(locale);
	}	
	
	/**
	 * The dialog is dismissed first, then recreate rebuilds the activity so its resources load in
	 * the new locale. The scroll position survives through onSaveInstanceState.
	 */
	private void onClickLangAlertDialog(Locale selectedLocale) {
		if(alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}       					
		updateLocale(selectedLocale);
	    recreate();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	
	public void onClickHelpRegisterVIN(View view) {
		Intent intent = new Intent(thisActivity, SubscribeWZProvider.class);
		startActivity(intent);
	}	
	
	public void onClickCall(View view) {
		showCallSupportMessage();
	}
	
	public void onClickManageSubscriptions(View view) {
		Intent intent = new Intent(thisActivity, SubscribesActivity.class);
		startActivity(intent);
	}	
	
	
	/**
	 * Opens the options menu from a help view, for devices without a visible menu button.
	 */
	public void onClickGetApplicationMenu(View view) {
		this.openOptionsMenu();
	}	
	
	/**
	 * Each show* helper sets the state and then calls showHeader, so they can be called from the
	 * sync thread.
	 */
	private void showOfflineView() {
		currentHeaderState = HeaderState.NETWORK_STATE_OFF;
		showHeader();
	}	
	
	private void showNoSubscriptons() {
		currentHeaderState = HeaderState.NO_SUBSCRIPTIONS;
		showHeader();
	}
	
	private void showNoRegisterGCM() {
		currentHeaderState = HeaderState.NOT_REGISTER_GOOGLE_PLAY;
		showHeader();
	}	
	
	private void startProgress() {
		currentHeaderState = HeaderState.PROGRESS;
		showHeader();
	}
	
	private void showLastUpdate() {
		currentHeaderState = HeaderState.LAST_UPDATE;
		showHeader();
	}
	
	private void showNoServiceAvailable() {
		currentHeaderState = HeaderState.NO_SERVICE_AVAILABLE;
		showHeader();
	}	
	
	/**
	 * This cancels the system notification with id 1 and marks the drawer as empty before syncing.
	 * The sync makes blocking network calls, so it runs on a thread of its own while the header
	 * shows progress; the header and the list are changed on the UI thread. Each failure type maps
	 * to one header state. An FOExecuteException not caused by a missing service also goes to
	 * catchException.
	 */
	public void refresh() {		
		NotificationManager notificationManager = 
				(NotificationManager)thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		
		setIsEmptyNotificationDrawer(true);
		
		startProgress();
		new Thread(new Runnable() {
			public void run() {
				try {
					NotificationsSyncModule.sync(thisActivity);				
					runOnUiThread(new Runnable() {
						public void run() {
							updateLastUpdateDate();
							refreshList();
							showLastUpdate();
						}
					});
				} catch (NoSubscriptionsException e) {	
					// These handlers run on the worker thread. On failure the list is not reloaded
					// and only the header changes; unchecked exceptions end the thread without
					// changing the header.
					showNoSubscriptons();
				} catch (NoNetworkException e) {
					showOfflineView();
				} catch (CloudIdException e) {
					if(e.getCause() instanceof FONoServiceException) {
						showNoServiceAvailable();
					} else {
						showNoRegisterGCM();
					}
				} catch (FOConnectException e) {	
					showOfflineView();
				} catch (FOExecuteException e) {
					showNoServiceAvailable();
					if(!(e.getCause() instanceof FONoServiceException)) {
						catchException(thisActivity, e);
					}
				} 
			}
		}).start();
	}
	
	/**
	 * Builds the "<day> <time>" text through a format resource and returns the literal "null" when
	 * there is no date. The time is "HH:mm" or "hh:mm a" depending on the device's 24-hour
	 * setting, for example 14:05 or 02:05 PM.
	 */
	private String convertDateToUiFormat(Date uiLastUpdate) {
		if(uiLastUpdate == null) {
			return "null";
		}
		
		String LOCALE_TRICKY_FORMAT = "dd MMM";
		String TIME_ONLY_FORMAT = "HH:mm";
		
		if(DateFormat.is24HourFormat(this) == false) {
			TIME_ONLY_FORMAT = "hh:mm a";
		}		
		
		// 86,400,000 ms. Any update within this span of now, in either direction, counts as today:
		// updated at 23:00 and checked at 10:00 the next day is 11 hours, so it shows as today.
		final long DAY_LENGTH = 24 * 60 * 60 * 1000; // 24h
		
		long now = new Date().getTime();	
		
		long uiTime = uiLastUpdate.getTime();
		
		String formattedDate = null;
		String time = DateUtil.getDateAsString(uiLastUpdate, TIME_ONLY_FORMAT);
		
		if(Math.abs(uiTime - now) <= DAY_LENGTH) {
			formattedDate = getString(R.string.today);
		} else {
			// Older dates use "dd MMM" in the app locale, such as 05 Mar.
			SimpleDateFormat dateFormat = new SimpleDateFormat(LOCALE_TRICKY_FORMAT, getAppLocale());
			formattedDate = dateFormat.format(uiLastUpdate);
		}
		
		return String.format(getString(R.string.human_readable_datetime_format), formattedDate, time);
		
	}
	
	/**
	 * Runs on the UI thread after a sync succeeds; showLastUpdate then makes the title it sets
	 * visible.
	 */
	public void updateLastUpdateDate() {
		Date uiLastUpdate = NotificationsSyncModule.getUiLastUpdate();
		
		headerTitle.set(String.format(
				getString(R.string.statusbar_last_update_msg), convertDateToUiFormat(uiLastUpdate)));
	}
	
	/**
	 * True only between onResume and onPause, because those two methods set the flag.
	 */
	public static boolean isActive() {
		return RegistryUtil.getBoolean("IS_NOTIFICATION_LIST_ACTIVE");
	}	
	
	@Override
	protected void onPause() {
		super.onPause();		
		RegistryUtil.setBoolean("IS_NOTIFICATION_LIST_ACTIVE", false);		
		
		// Captured here so refreshList can restore the position when the activity resumes.
		firstVisiblePos = notificationDataListView.getFirstVisiblePosition();
		
		View firstChild = notificationDataListView.getChildAt(0);
		topOffset = (firstChild != null) ? firstChild.getTop() : 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stored data is shown at once through refreshList, and refresh then syncs in the
		// background and reloads the list when it finishes.
		RegistryUtil.setBoolean("IS_NOTIFICATION_LIST_ACTIVE", true);
		FOTransportService.getInstance().setRetryProvider(null);
		emptyListText.set(getString(R.string.notification_list_empty_lbl));
		refreshLittleHelpContainer();
		refreshList();		
		refresh();		
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		
		if(intent.getBooleanExtra("FROM_GCM_NOTIFICATION_SERVICE", false)) {
		}
		// Any new intent delivered to the running activity marks the notification drawer as empty.
		setIsEmptyNotificationDrawer(true);
	}
	
	/**
	 * Backed by RegistryUtil, so other code can read the flag without an instance of the activity.
	 */
	public static boolean isEmptyNotificationDrawer() {
		return RegistryUtil.getBoolean("IS_EMPTY_NOTIFICATION_DRAWER");
	}	
	
	public static void setIsEmptyNotificationDrawer(boolean isEmptyNotificationDrawer) {
		RegistryUtil.setBoolean("IS_EMPTY_NOTIFICATION_DRAWER", isEmptyNotificationDrawer);
	}
	
	@Override
	public boolean isResumeable() {
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("FIRST_VIS_POS", notificationDataListView.getFirstVisiblePosition());
		// topOffset is the value captured in onPause, while the first visible position is read
		// fresh here.
		outState.putInt("TOP_OFFSET", topOffset);
	}
	

	/**
	 * Both containers are hidden first, so only one matches the state. LAST_UPDATE keeps the
	 * headerTitle set by updateLastUpdateDate. currentHeaderState must be set before this is
	 * called. The views are changed on the UI thread, as the sync thread calls this too.
	 */
	public void showHeader() {
		runOnUiThread(new Runnable() {
			public void run() {
				containerHeaderTitle.setVisibility(View.GONE);
				containerProgress.setVisibility(View.GONE);
		
				if(currentHeaderState.equals(HeaderState.NETWORK_STATE_OFF)) {						
					containerHeaderTitle.setVisibility(View.VISIBLE);				
					headerTitle.set(getString(R.string.statusbar_no_network_msg));
				} else if(currentHeaderState.equals(HeaderState.LAST_UPDATE)) {						
					containerHeaderTitle.setVisibility(View.VISIBLE);
				} else if(currentHeaderState.equals(HeaderState.PROGRESS)) {
					containerProgress.setVisibility(View.VISIBLE);
				} else if(currentHeaderState.equals(HeaderState.NO_SUBSCRIPTIONS)) {
					containerHeaderTitle.setVisibility(View.VISIBLE);				
					headerTitle.set(getString(R.string.statusbar_no_subs_msg));			
				} else if(currentHeaderState.equals(HeaderState.NO_SERVICE_AVAILABLE)) {
					containerHeaderTitle.setVisibility(View.VISIBLE);				
					headerTitle.set(getString(R.string.statusbar_no_service_msg));
				} else if(currentHeaderState.equals(HeaderState.NOT_REGISTER_GOOGLE_PLAY)) {
					containerHeaderTitle.setVisibility(View.VISIBLE);				
					headerTitle.set(getString(R.string.could_not_register_google_play));
				}
			}
		});
	}	
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initLogic before the base teardown.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}	
}
