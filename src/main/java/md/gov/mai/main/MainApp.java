/*
 * Application entry point that, on creation, hands the application context to the shared cache,
 * settings, registry and binding singletons, creates the transport with the profile URL, and holds
 * app-wide static state. Its static helpers read and write flags in RegistryUtil and count saved
 * subscriptions per provider through AnyPersistService, so they rely on initialize() having set up
 * RegistryUtil first.
 */
package md.gov.mai.main;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import minezo.binding.Binder;

import java.util.ArrayList;
import java.util.HashMap;

import md.gov.mai.R;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.gov.mai.model.CriminalRecordModel;
import md.gov.mai.service.AnyPersistService;
import md.qsystems.android.cacheservice.service.CacheServiceImpl;
import md.qsystems.android.commons.RetryActivity;
import md.qsystems.android.fointeraction.domain.criminal.CriminalRecordSummary;
import md.qsystems.android.fointeraction.domain.gateway.InvoiceProviderEnum;
import md.qsystems.android.fointeraction.domain.stub.Provider;
import md.qsystems.android.fointeraction.services.CacheService;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.racommon.utils.CommonSettings;
import md.qsystems.racommon.utils.RegistryUtil;

public class MainApp extends Application {
	public static Boolean notifyMeFlag = false;
	private static HashMap<String, Object> extraParams = new HashMap<String, Object>();
	public static Provider provider;
	private static CriminalRecordSummary criminalRecordSummary;
	private static CriminalRecordModel criminalRecordModel;
	private static InvoiceProviderEnum invoiceProvider = InvoiceProviderEnum.MPAY;
	
	@SuppressWarnings("unused")
	private static final String TAG = MainApp.class.getName();

	private CommonSettings commonSettings;
	private Context context;

	private static Class<?> launcherClass;
	
	public MainApp() {
	}

	
	public static Class<?> getLauncherClass() {
		return launcherClass;
	}

	/**
	 * Only the first non-null class is kept; later non-null values are ignored until a call with
	 * null clears it, after which the next class is accepted again.
	 */
	public static void setLauncherClass(Class<?> launcherClass) {
		if(launcherClass == null) {
			MainApp.launcherClass = null;
		} else {
			if(MainApp.launcherClass == null) {
				MainApp.launcherClass = launcherClass;
			}
		}
	}

	/**
	 * Runs once from onCreate(); the transport's app version string is built from the package
	 * version name and left unset if the package lookup fails.
	 */
	private void initialize() {
		context = getApplicationContext();
		CacheService.getInstance().setContext(context);
		FOTransportService
				.getInstance(getString(R.string.app_profile_url));
		commonSettings = CommonSettings.getInstance(context);
		
		CacheServiceImpl.getInstance(context);
		Binder.init(this);
		
		RegistryUtil.getInstance(context);
		RetryActivity.clearProgressContext();
		try {
			FOTransportService
					.getInstance().setAppVersion(
							"e-traffic : " +
							getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}

	public static void setCriminalRecordModel(CriminalRecordModel model) {
		criminalRecordModel = model;
	}

	public static void setCriminalRecordSummary(CriminalRecordSummary summary) {
		criminalRecordSummary = summary;
	}

	/**
	 * Counts stored subscriptions whose provider GUID matches and allows another save only below
	 * three; for example two saved for this provider gives true, three gives false.
	 */
	public static boolean testSavePossibility(Provider serviceProvider) {
		ArrayList<NotificationSubscribe> subscrList = AnyPersistService
				.getItemList(new NotificationSubscribe());
		int count = 0;
		for (NotificationSubscribe subscribe : subscrList) {
			if (subscribe.getProvider().getGUID().equals(serviceProvider.getGUID())) {
				count++;
			}
		}
		return count < 3;
	}

	/**
	 * Both flags live in RegistryUtil under fixed keys and stay set once marked; nothing here
	 * clears them.
	 */
	public static boolean isUsedOnce() {
		return RegistryUtil.getBoolean("mai_App_Used_once");
	}

	public static void markUsedOnce() {
		RegistryUtil.setBoolean("mai_App_Used_once", true);
	}
	
	public static boolean isTermsAccepted() {
		return RegistryUtil.getBoolean("mai_App_TERMS_ACCEPTED");
	}

	public static void markTermsAccepted() {
		RegistryUtil.setBoolean("mai_App_TERMS_ACCEPTED", true);
	}
}
