/*
 * Base Activity that binds its content and applies the app locale on creation: the saved language
 * if there is one, else the device language if the app supports it, else the first supported code.
 * Errors given to catchException become a non-cancelable dialog, with connection and IO errors
 * replaced by a generic no-connection text, and a second button opens a support-call dialog that
 * only dials when telephony and a SIM are present. A static count of started instances lets
 * onStart detect a return from the background, and onResume, which runs after onStart, refreshes
 * inform notifications only then.
 */
package md.gov.mai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import md.gov.mai.main.MainApp;
import md.gov.mai.service.InformNotificationService;
import md.qsystems.android.commons.VersionAwareRootActivity;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.racommon.utils.AndroidUtil;
import md.qsystems.racommon.utils.RegistryUtil;

public class RootActivity extends VersionAwareRootActivity {

	/**
	 * Shared by every instance: counts activities between onStart and onStop, so it is 0 only
	 * while no screen of the app is started.
	 */
	private static int runningActivities = 0;
	/**
	 * Per-instance flag, set in onStart only when the count was 0; when switching screens the new
	 * activity starts before the old one stops, so the count is already 1 and the flag stays
	 * false.
	 */
	private boolean isAppWake = false;

    @Override
    public void closeProgress(Object... args) {
        super.closeProgress(args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG += " " + AndroidUtil.getIDs4Log(this);

        boolean isExit = getIntent().getBooleanExtra(EXIT_WIZARD_FLAG, false); // if not exit then mean this activity is launched right after the user clicking the application icon
        if (isExit == false) { // this activity launched at application initializing, so if the user exits and clicks app's icon again then the same activity will be launched ...
            // The recorded class is what getFirstActivityClass later returns.
            MainApp.setLauncherClass(this.getClass());
        }

        buildContent(); // apply binding
        Locale selectedLocale = getAppLocale();
        updateLocale(selectedLocale);

    }

    protected void updateLocale(Locale locale) {
        // A fresh Configuration does not carry the current font scale, so it is copied across;
        // without this the user's text size setting would be lost on the update.
        float scale = getResources().getConfiguration().fontScale; // save current scale

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.fontScale = scale; // apply current scale
        config.locale = locale;
        Resources resources = getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // Saving the language makes getAppLocale return it on later starts instead of falling back
        // to the device language.
        setAppLocale(locale);
    }

    private void setAppLocale(Locale locale) {
        // Only the language code is stored, so any country or variant in the locale is dropped
        // when getAppLocale rebuilds it.
        String selected_locale_language = locale.getLanguage(); // remember last choice ...
        RegistryUtil.setString("SELECTED_LOCALE_LANGUAGE", selected_locale_language);
    }

    protected Locale getAppDefaultLocale() {
        // The first entry of app_lang_codes is the fallback locale; an empty array would throw
        // here.
        Locale defaultAppLocale = new Locale(getResources().getStringArray(R.array.app_lang_codes)[0]);
        return defaultAppLocale;
    }

    protected Locale getAppLocale() {
        Locale selectedLocale = getAppDefaultLocale(); //by default use default locale ...
        String selected_locale_language = RegistryUtil.getString("SELECTED_LOCALE_LANGUAGE");
        // Trace: with nothing saved, a device language found in app_lang_codes becomes the locale,
        // while one missing from the list leaves the first code from getAppDefaultLocale; once
        // updateLocale has run, the saved value always wins.
        if (selected_locale_language == null) { //try to get language code from device's locale and build locale object from it ...
            String deviceSelectedLangCode = AndroidUtil.getSelectedLanguageCode();
            String[] appLangCodesArray = getResources().getStringArray(R.array.app_lang_codes);
            boolean isAppLangCode = Arrays.asList(appLangCodesArray).contains(deviceSelectedLangCode);
            if (isAppLangCode) { // deviceSelectedLangCode is in the list of languages supported by the application
                selectedLocale = new Locale(deviceSelectedLangCode);
            }
        } else { // otherwise it's the explicit choice the user made earlier ...
            selectedLocale = new Locale(selected_locale_language);
        }
        return selectedLocale;
    }

    @Override
    protected Class<?> getFirstActivityClass() {
        return MainApp.getLauncherClass();
    }

    @Override
    protected Class<?> getFinalActivityClass() {
        return null;
    }

    @Override
    public String getExitWizardMessage(Activity ctx) {
        return ctx.getString(R.string.exit_wizard_message);
    }

    @Override
    protected void beforeExitWizard() {
        super.beforeExitWizard();
        // Clearing these shared MainApp fields before leaving means a later session does not see
        // the previous model, summary or notify flag.
        MainApp.setCriminalRecordModel(null);
        MainApp.setCriminalRecordSummary(null);
        MainApp.notifyMeFlag = false;
    }

    @Override
	public void catchException(final Activity ctx, Exception e) {

		// Exceptions other than connection and IO errors show their own message text unchanged.
		String errorMessage = e.getMessage();

		// wrap exception to be clear for user what happen
		if (e instanceof FOConnectException || e instanceof IOException) {
			errorMessage = getString(R.string.no_connection_message);
		}

        String title = getString(R.string.error);

        showMessageDialog(title, errorMessage);
    }

    private void showMessageDialog(final String title, final String message) {
        // Posted to the UI thread because catchException may be called from a background thread
        // and dialogs must be shown from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(thisActivity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(Html.fromHtml("<b>" + getString(R.string.call_support) + "<b>"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                showCallSupportMessage();
                                            }
                                        }
                                ).show();
            }
        });
    }

    protected void showCallSupportMessage() {
        boolean isSimCardAvailable = true;

        // Without telephony or a SIM no call can be placed, so the dialog becomes a notice that
        // shows the support number with only an OK button.
        if (!AndroidUtil.hasTelephony(thisActivity) || !AndroidUtil.isSimCardAvailable(thisActivity)) {
            isSimCardAvailable = false;
        }

        // The support number from resources is formatted into the title text.
        String title = String.format(getString(R.string.call_customer_support), getString(R.string.mai_support_phone_number));
        String message = getString(R.string.your_call_will_address);
        String positiveButtonTitle = getString(R.string.call);
        String negativeButtonTitle = getString(R.string.cancel);
        if (!isSimCardAvailable) {
            title = getString(R.string.no_call_notification_title);
            message = String.format(getString(R.string.no_call_notification_message), getString(R.string.mai_support_phone_number));
            negativeButtonTitle = null; // we disable this button here
            positiveButtonTitle = getString(R.string.ok); // the positive button only closes the dialog
        }
        final boolean immutableIsSimCardAvailable = isSimCardAvailable; // variable which is used in the scope below must not be changed

        new AlertDialog.Builder(thisActivity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If no app handles the call intent, the ActivityNotFoundException is
                        // swallowed, so the tap has no visible effect.
                        try {
                            if (immutableIsSimCardAvailable) {
                                // ACTION_CALL with a tel: URI starts the call directly instead of
                                // only opening the dialer.
                                Uri supportPhoneURI = Uri.parse("tel:" + getString(R.string.mai_support_phone_number));

                                Log.d(TAG, "Calling to " + getString(R.string.mai_support_phone_number));
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(supportPhoneURI);
                                startActivity(callIntent);

                                Log.d(TAG, "Call to " + supportPhoneURI + " was completed");
                            } else {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                })
                .setNegativeButton(negativeButtonTitle, null).show();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// Reset first so a true left from an earlier start of this instance does not survive.
    	isAppWake = false;
    	if (runningActivities == 0) {
    		isAppWake = true;
    	}
    	runningActivities++;
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	runningActivities--;
    	// Only this instance's flag is cleared, and only when the last started activity stops.
    	if (runningActivities == 0) {
    		isAppWake = false;
    	}
    }

	protected boolean isAppWake() {
		return isAppWake;
	}

	public void updateInformNotifications() {
		InformNotificationService.updateInformNotifications(thisActivity);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		InformNotificationService.closeDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only on the resume that follows a start from zero started activities, so moving
		// between screens does not refetch notifications; when offline a short toast is shown
		// instead.
		if (isAppWake()) {
			if (AndroidUtil.isOnline(thisActivity)){
				updateInformNotifications();
			} else {
				Toast.makeText(thisActivity, R.string.info_notif_no_network, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
