/*
 * Screen for creating a new subscription keyed by a VIN. Every edit of the text field runs
 * checkFields, which enables the subscribe action only once the VIN has at least 17 characters.
 * Choosing the action uppercases the VIN and rejects it if an equal subscription is already
 * stored. Otherwise it asks for terms acceptance once, then saveRequest stores the item and syncs
 * it with the server. A successful save relaunches this activity with an EXIT extra, and that
 * instance's onCreate forwards to the subscription list instead of drawing the form.
 */
package md.gov.mai.invoicemonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import minezo.binding.observables.StringObservable;

import java.util.ArrayList;

import md.gov.mai.R;
import md.gov.mai.RootActivity;
import md.gov.mai.exception.CloudIdException;
import md.gov.mai.exception.NoNetworkException;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.gov.mai.main.MainApp;
import md.gov.mai.service.AnyPersistService;
import md.gov.mai.service.ProviderService;
import md.gov.mai.service.SubscribeService;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.racommon.utils.AndroidUtil;
import md.qsystems.racommon.utils.StringUtil;

public class SubscribeWZProvider extends RootActivity {
	
	/**
	 * VIN value read by hasEmptyFields and by the subscribe action, which uppercases it in place
	 * before use.
	 */
	public StringObservable vinCode = new StringObservable();
	private EditText vinCodeEditText;
	private boolean isEnableNextStep;
	private MenuItem subscribeMenuItem;
   
    /**
     * Shown only while terms are not yet accepted. Accepting records the acceptance before saving,
     * so later subscriptions skip this dialog; cancelling saves nothing.
     */
    private void showAcceptTermsDialog(final NotificationSubscribe notificationSubscribe) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity);
		alertDialog.setTitle(R.string.terms_title);
		final View view = getLayoutInflater().inflate(R.layout.terms_dialog, null, false);

		alertDialog.setView(view);

		alertDialog.setPositiveButton(R.string.terms_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				showProgress("", getString(R.string.processing) + ", " + getString(R.string.please_wait) + "...");
				MainApp.markTermsAccepted();
				saveRequest(notificationSubscribe);
			}
		});

		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		});

		final AlertDialog dialog = alertDialog.create();

		final TextView viewTermsLink = (TextView) view.findViewById(R.id.viewTerms);
		// Adds the underline flag to the existing paint flags so the text looks like a link;
		// tapping it opens the terms URL in a browser while the dialog stays open.
		viewTermsLink.setPaintFlags(viewTermsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		viewTermsLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String url = getString(R.string.egov_terms_url);
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browser);
			}
		});

		dialog.show();
	}
    
    private boolean hasEmptyFields(){
    	// Counts as empty when the observable is empty or shorter than 17 characters; for example
    	// a 16-character value returns true and keeps the action disabled.
    	return StringUtil.isStringObservableEmpty(vinCode) ? true : vinCode.get().length()<17;
    }
    
    private void checkFields() {
    	isEnableNextStep =  !hasEmptyFields();
    	// The menu item exists only after onCreateOptionsMenu, so until then just the flag is
    	// updated; onCreateOptionsMenu calls this again to apply it.
    	if (subscribeMenuItem != null) {
			subscribeMenuItem.setEnabled(isEnableNextStep);
		}
    }
    
    private void initLogic() {
    	 
    	vinCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}


			@Override
			public void afterTextChanged(Editable e) {
				checkFields();
			}

		});
    }

    private void initialize_screen() {
    	setTitle(getString(R.string.create_subscription));
		hideRootFooter();
        addBody(R.layout.create_subscription, this);
        vinCodeEditText = (EditText) findViewById(R.id.vinCodeEditText);
        LinearLayout layout = (LinearLayout) findViewById(R.id.containerCheckBox);
        AnyPersistService.getItemList(new NotificationSubscribe());
        initLogic();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EXIT is set by afterRequest: the relaunched instance opens the subscription list with
        // CLEAR_TOP and finishes without building the form.
        final boolean isExit = getIntent().getBooleanExtra("EXIT", false);
        if (isExit) {
			final Intent intent = new Intent(this, SubscribesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			initialize_screen();
		}
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_subscription_action_bar, menu);
		subscribeMenuItem = menu.findItem(R.id.item_subscribe);
		checkFields();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.item_subscribe:
				AndroidUtil.hideKeyboard(thisActivity);

				// Uppercasing before the duplicate check means a VIN typed in lower case matches
				// the same VIN already stored in upper case.
				vinCode.set(vinCode.get().toUpperCase());

				ArrayList<NotificationSubscribe> subscribeList = AnyPersistService.getItemList(new NotificationSubscribe());
				final String vinField = vinCode.get();

				NotificationSubscribe notificationSubscribe = new NotificationSubscribe();
				notificationSubscribe.setOwnerKey(vinField);
				// The new subscription always uses the first provider returned by ProviderService.
				notificationSubscribe.setProvider(ProviderService.getProviders().get(0));

				// Duplicate detection relies on NotificationSubscribe equality; a match shows a
				// toast and returns before anything is saved.
				if ( subscribeList.contains( notificationSubscribe ) ) {
					Toast.makeText(thisActivity, R.string.vin_in_list, Toast.LENGTH_LONG).show();
					return true;
				}

				if (!MainApp.isTermsAccepted()) {
					showAcceptTermsDialog(notificationSubscribe);
				} else {
					showProgress("", getString(R.string.processing) + ", " + getString(R.string.please_wait) + "...");
					saveRequest(notificationSubscribe);
				}

				break;
		}
		// Reached for every item, including after a subscribe; the method always reports the event
		// as handled.
		super.onOptionsItemSelected(item);
		return true;
	}
   
    public void saveRequest(final NotificationSubscribe notificationSubscribe) {
    	// The item is stored locally before the sync, and each of the listed failures removes it
    	// again so a failed sync does not leave the new entry stored. The error is then reported.
    	// The progress dialog is closed in every case.
    	try{
			AnyPersistService.addItem(notificationSubscribe);
			SubscribeService.syncSubscribes(thisActivity);
			afterRequest();
		} catch (NoNetworkException e) {
			AnyPersistService.removeItem(notificationSubscribe);
			catchException(thisActivity, e);
    	} catch (CloudIdException e) {
			AnyPersistService.removeItem(notificationSubscribe);
			catchException(thisActivity, e);
    	} catch (FOConnectException e) {
			AnyPersistService.removeItem(notificationSubscribe);
			catchException(thisActivity, e);
    	} catch (FOExecuteException e) {
			AnyPersistService.removeItem(notificationSubscribe);
			catchException(thisActivity, e);
    	} finally {
			closeProgress();
		}
    }
    
    public void afterRequest() {
    	// Relaunches this activity with EXIT and CLEAR_TOP, then finishes; the new instance's
    	// onCreate forwards to SubscribesActivity.
    	final Intent intent = new Intent(SubscribeWZProvider.this, SubscribeWZProvider.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		closeProgress();
		startActivity(intent);
		finish();
    }

    public void onClickHelp2(View view) {
    	Intent vinHelpIntent = new Intent(thisActivity, VINCodeHelpActivity.class);
    	startActivity(vinHelpIntent);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Clears any retry provider on the shared transport each time this screen comes to the
    	// front.
    	FOTransportService.getInstance().setRetryProvider(null);
    }

    @Override
    public boolean isResumeable() {
    	return true;
    }

	/**
	 * Opens the same terms URL as the dialog link, in a browser.
	 */
	public void onClickContainerAgreeText(View v) {
		final Uri uriUrl = Uri.parse(getString(R.string.egov_terms_url));
		final Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
}
