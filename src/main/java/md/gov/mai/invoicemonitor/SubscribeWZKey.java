/*
 * Second step of a subscription wizard: the user enters an owner key for the first provider
 * returned by ProviderService, and a Done action saves it as a NotificationSubscribe. Done stays
 * disabled until the key field passes StringUtil.isStringEmpty, and this is checked again after
 * each edit. On Done the code first asks MainApp whether another subscription is allowed for the
 * provider, then shows the terms dialog if the terms are not yet accepted. It then calls
 * SubscribeService.syncSubscribes, and only if that throws none of the caught exceptions does it
 * store the new item locally and finish.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import minezo.binding.observables.StringObservable;

import java.util.ArrayList;
import java.util.List;

import md.gov.mai.FieldEmptyException;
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

public class SubscribeWZKey extends RootActivity {

	public StringObservable stepTitle = new StringObservable();
	public StringObservable stepIndex = new StringObservable();
	public StringObservable providerName = new StringObservable();
	public StringObservable providerDescription = new StringObservable();

	private EditText edtKey;
	/**
	 * Held so the text watcher can enable or disable Done; it is assigned when the options menu is
	 * created.
	 */
	private MenuItem doneMenuItem;

	private void initLogic() {

		edtKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Re-checks after every change, so clearing the field disables Done again.
				checkFieds();

			}
		});

	}

	/**
	 * Enables Done when checkNotEmpty passes and disables it when checkNotEmpty throws
	 * FieldEmptyException.
	 */
	private void checkFieds() {
		try {
			checkNotEmpty();
			doneMenuItem.setEnabled(true);
		} catch (FieldEmptyException ex) {
			doneMenuItem.setEnabled(false);
		}
	}

	private void checkNotEmpty() throws FieldEmptyException {
		// Collects the ids of empty fields; with only the key field checked, any entry means that
		// field is empty, and the exception is thrown.
		List<Integer> listEmptyFieldId = new ArrayList<Integer>();

		if (StringUtil.isStringEmpty(edtKey.getText().toString(), true)) {
			listEmptyFieldId.add(R.id.edtOwnerKey);
		}

		if (!listEmptyFieldId.isEmpty()) {
			throw new FieldEmptyException();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		stepTitle.set("Define search key");
		stepIndex.set("2");

		hideRootFooter();

		addHeader(R.layout.subscribe_wz_header, this);
		addBody(R.layout.define_key, this);

		edtKey = (EditText) findViewById(R.id.edtOwnerKey);

		// Picks the first provider from ProviderService and stores it in MainApp.provider, which
		// the hint, the labels, the save check and the new subscription all read; an empty
		// provider list makes get(0) throw.
		MainApp.provider = ProviderService.getProviders().get(0);

		edtKey.setHint(MainApp.provider.getHint());
		providerName.set(MainApp.provider.getTitle());
		providerDescription.set(MainApp.provider.getDescription());

		initLogic();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_action_bar, menu);

		doneMenuItem = menu.findItem(R.id.item_done);
		// Done starts disabled; the text watcher enables it once the key is filled in.
		doneMenuItem.setEnabled(false);

		return true;
	}

	/**
	 * Only a sync that throws none of the caught exceptions leads to afterRequest; otherwise the
	 * exception is reported, the progress is closed and the activity stays open for another try.
	 */
	public void saveRequest() {
		try {
			SubscribeService.syncSubscribes(this.thisActivity);
			afterRequest();
		} catch (NoNetworkException ex) {
			catchException(this.thisActivity, ex);
		} catch (CloudIdException ex) {
			catchException(this.thisActivity, ex);
		} catch (FOConnectException ex) {
			catchException(this.thisActivity, ex);
		} catch (FOExecuteException ex) {
			catchException(this.thisActivity, ex);
		} finally {
			closeProgress();
		}

	}

	/**
	 * Stores a new subscription with the entered key and the chosen provider, then closes this
	 * wizard step.
	 */
	public void afterRequest() {
		NotificationSubscribe notificationSubscribe = new NotificationSubscribe();

		notificationSubscribe.setOwnerKey(edtKey.getText().toString());
		notificationSubscribe.setProvider(MainApp.provider);

		AnyPersistService.addItem(notificationSubscribe);
		closeProgress();
		finish();
	}

	private void showAcceptTermsDialog() {

		AlertDialog.Builder adb = new AlertDialog.Builder(this.thisActivity);
		adb.setTitle(R.string.terms_title);

		LayoutInflater layoutInflater = getLayoutInflater();
		// A typed null variable passes a null parent to inflate, with attachToRoot false, because
		// the dialog attaches the view itself.
		ViewGroup nullParent = null;
		final View customView = layoutInflater.inflate(R.layout.terms_dialog, nullParent, false);

		adb.setView(customView);
		adb.setPositiveButton(R.string.terms_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Accepting continues into the same save path that Done takes when the terms are
				// already accepted.
				dialog.dismiss();
				dialog.cancel();
				showProgress("", getString(R.string.processing) + ", " + getString(R.string.please_wait) + "...");
				saveRequest();
			}
		});
		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		});

		final AlertDialog dialog = adb.create();

		final TextView viewTermsLink = (TextView) customView.findViewById(R.id.viewTerms);
		// Adds the underline flag to the existing paint flags so the text looks like a link.
		viewTermsLink.setPaintFlags(viewTermsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		viewTermsLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getString(R.string.egov_terms_url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.item_done:

			AndroidUtil.hideKeyboard(thisActivity);

			// When this check fails, a message naming the provider is shown and nothing is saved.
			if (MainApp.testSavePossibility(MainApp.provider)) {

				if (!MainApp.isTermsAccepted()) {
					showAcceptTermsDialog();
				} else {
					showProgress("", getString(R.string.processing) + ", " + getString(R.string.please_wait) + "...");
					saveRequest();
				}

			} else {
				String msgBody = getString(R.string.max_subscribes_subtitle) + " " + MainApp.provider.getTitle();
				showMessage(this.thisActivity, getString(R.string.max_subscribes_title), msgBody);
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		FOTransportService.getInstance().setRetryProvider(null);
	}
}
