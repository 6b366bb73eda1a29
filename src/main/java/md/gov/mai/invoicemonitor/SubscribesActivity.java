/*
 * Lists the stored subscriptions and lets the user remove them. reloadView rebuilds the body from
 * the persisted list on every resume, so entries added on the SubscribeWZProvider screen appear on
 * return. Deleting asks for confirmation, then removes the item locally, syncs and reloads. If
 * that fails, the item is stored again so the list does not lose it.
 */
package md.gov.mai.invoicemonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import md.gov.mai.R;
import md.gov.mai.RootActivity;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.gov.mai.invoicemonitor.widget.SubscribeWidget;
import md.gov.mai.service.AnyPersistService;
import md.gov.mai.service.SubscribeService;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

public class SubscribesActivity extends RootActivity {

	private LinearLayout containerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept so reloadView can clear the body before redrawing it.
		containerLayout = (LinearLayout) findViewById(BODY_CONTAINER);
		buildContent();
		hideRootFooter();
		setTitle(getString(R.string.subscription_list));
	}
	
	public void reloadView() {
		final List<NotificationSubscribe> subscribeList = AnyPersistService.getItemList(new NotificationSubscribe());
		// Clearing first stops repeated resumes from stacking duplicate widgets.
		containerLayout.removeAllViews();

		// An empty list shows a placeholder layout instead of widgets.
		if (subscribeList.size() == 0) {
			addBody(R.layout.subscr_empty_body, this);
		} else {
			for (NotificationSubscribe notificationSubscribe : subscribeList) {
				SubscribeWidget subscribeWidget = new SubscribeWidget(thisActivity, notificationSubscribe);
				// Each widget gets its own listener, which captures the subscription to delete
				// behind a non-cancelable confirmation dialog.
				subscribeWidget.setSubscribeDeleteListener(new SubscribeWidget.SubscribeDeleteListener() {

					@Override
					public void onSubscribeDelete(final NotificationSubscribe notificationSubscribe) {
						new AlertDialog.Builder(thisActivity)
								.setTitle(R.string.delete_subscr_title)
								.setMessage(R.string.delete_subscr_msg)
								.setCancelable(false)
								.setPositiveButton(getString(R.string.btn_delete), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										showProgress("", getString(R.string.processing) + ", " + getString(R.string.please_wait) + "...");
										deleteSubscribe(notificationSubscribe);
									}
								})
								.setNegativeButton(getString(R.string.cancel), null)
								.show();
					}
				});
				containerLayout.addView(subscribeWidget);
			}
		}
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	FOTransportService.getInstance().setRetryProvider(null);
    	// The list is built here rather than in onCreate; onResume also runs after onCreate, so
    	// both the first display and every return are covered.
    	reloadView();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.subscribe_action_bar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.item_add:
				final Intent intent = new Intent(thisActivity, SubscribeWZProvider.class);
				startActivity(intent);
				break;
			// Only the add item is handled here; other items go to RootActivity.
			default:
				super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	public void onClickAddSubcribe(View view) {
		final Intent intent = new Intent(thisActivity, SubscribeWZProvider.class);
		startActivity(intent);
	}

	public void onClickHelp2(View view) {
		Intent vinHelpIntent = new Intent(thisActivity, VINCodeHelpActivity.class);
		startActivity(vinHelpIntent);
	}
	
	@Override
	public boolean isResumeable() {
		return true;
	}
	
	public void deleteSubscribe(final NotificationSubscribe notificationSubscribe) {
    	// Remove, sync, then redraw. Any exception, including the two transport ones caught first,
    	// puts the item back and reports the error, and the progress dialog always closes.
    	try{
			AnyPersistService.removeItem(notificationSubscribe);
			SubscribeService.syncSubscribes(thisActivity);
			reloadView();
		} catch (FOExecuteException e) {
			AnyPersistService.addItem(notificationSubscribe);
			catchException(thisActivity, e);
    	} catch (FOConnectException e) {
			AnyPersistService.addItem(notificationSubscribe);
			catchException(thisActivity, e);
    	} catch (Exception e) {
			AnyPersistService.addItem(notificationSubscribe);
			catchException(thisActivity, e);
		} finally {
			closeProgress();
		}
    }
    
}
