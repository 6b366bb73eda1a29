/*
 * Shows an about screen with the app name and the installed version name, and opens the terms URL
 * in a browser when its button is clicked.
 */
package md.gov.mai.invoicemonitor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import md.gov.mai.R;
import md.gov.mai.RootActivity;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

public class AboutActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize_screen();
	}

	/**
	 * The title and name are set before the package lookup, so they remain even if
	 * NameNotFoundException is swallowed. In that case the version text keeps its layout default.
	 */
	private void initialize_screen() {
		hideRootFooter();

		setContentView(R.layout.about_body);

		try {
			setTitle(getString(R.string.about));

			((TextView) findViewById(R.id.appNameRowWidget)).setText(getString(R.string.app_name) + " " + getString(R.string.app)
					+ " " + getString(R.string.for_android));

			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.appVersionStr)).setText(getString(R.string.version) + " " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means the screen shows no options menu.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the transport service's retry provider every time this screen resumes.
		FOTransportService.getInstance().setRetryProvider(null);
	}

	@Override
	public boolean isResumeable() {
		return true;
	}

	public void onClickButton(View v) {
		// Builds an ACTION_VIEW intent from the terms URL resource. startActivity throws
		// ActivityNotFoundException if no installed app can handle it.
		Uri uriUrl = Uri.parse(getString(R.string.egov_terms_url));
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);

	}

}
