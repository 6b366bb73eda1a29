/*
 * Tests adding VIN subscriptions: the subscribe screen's input check, the terms dialog, duplicate
 * rejection, and rollback when the server refuses. It also covers the key screen and the equality
 * and per-provider limit rules underneath. Results are compared with the stored owner keys
 * (stored) and with the VINs the server returns notices for to this device's cloud id
 * (serverVins). MainApp.markTermsAccepted is called where the terms dialog should not appear.
 */
package md.gov.mai.invoicemonitor;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import md.gov.mai.AppTestBase;
import md.gov.mai.R;
import md.gov.mai.gcm.RegisterGCM;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.gov.mai.main.MainApp;
import md.gov.mai.model.NotificationData;
import md.gov.mai.service.AnyPersistService;
import md.gov.mai.service.ProviderService;
import md.gov.mai.transport.NotificationListRequest;
import md.qsystems.android.fointeraction.domain.stub.Provider;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SubscribeTest extends AppTestBase {
	static final String VIN = "WVWZZZ1JZXW000101";

	@Test
	public void subscribesVinAfterTerms() throws Exception {
		SubscribeWZProvider screen = Robolectric.buildActivity(SubscribeWZProvider.class).setup().get();
		EditText vin = (EditText) screen.findViewById(R.id.vinCodeEditText);
		// Idling lets the menu be built, so item_subscribe exists as a view in the decor.
		ShadowLooper.idleMainLooper();
		View subscribe = screen.getWindow().getDecorView().findViewById(R.id.item_subscribe);
		// Sixteen lowercase characters keep the button disabled, while the full seventeen in
		// lowercase enable it, so letter case does not affect the check.
		vin.setText(VIN.substring(1).toLowerCase());
		ShadowLooper.idleMainLooper();
		assertFalse(subscribe.isEnabled());
		vin.setText(VIN.toLowerCase());
		ShadowLooper.idleMainLooper();
		assertTrue(subscribe.isEnabled());
		subscribe.performClick();

		AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
		terms.findViewById(R.id.viewTerms).performClick();
		assertEquals(screen.getString(R.string.egov_terms_url), shadowOf(screen).getNextStartedActivity().getDataString());
		click(terms.getButton(AlertDialog.BUTTON_POSITIVE));

		// The VIN is stored in upper case although it was typed in lower case, and the server now
		// lists it.
		assertEquals(list(VIN), stored());
		assertEquals(set(VIN), serverVins());
		Intent exit = shadowOf(screen).getNextStartedActivity();
		// Building the screen again from the intent it started must forward straight to
		// SubscribesActivity.
		SubscribeWZProvider forward = Robolectric.buildActivity(SubscribeWZProvider.class, exit).create().get();
		assertEquals(SubscribesActivity.class.getName(), shadowOf(forward).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void duplicateInOtherCaseOnlyToasts() {
		// The screen still rejects this as a duplicate although subscription equality is
		// case-sensitive (see subscriptionMatchingAndLimit), so it compares the typed VIN after
		// changing its case.
		AnyPersistService.addItem(subscription(VIN));
		MainApp.markTermsAccepted();
		SubscribeWZProvider screen = Robolectric.buildActivity(SubscribeWZProvider.class).setup().get();
		((EditText) screen.findViewById(R.id.vinCodeEditText)).setText(VIN.toLowerCase());
		shadowOf(screen).clickMenuItem(R.id.item_subscribe);
		assertEquals(screen.getString(R.string.vin_in_list), ShadowToast.getTextOfLatestToast());
		assertEquals(list(VIN), stored());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void serverRefusalTakesVinBackOut() throws Exception {
		MainApp.markTermsAccepted();
		// Renaming this entry in the data file makes the server refuse the subscription, so the
		// VIN must be taken back out of storage.
		FileUtils.writeStringToFile(data, FileUtils.readFileToString(data, StandardCharsets.UTF_8)
				.replace("\"mai_mobile\"", "\"someone_else\""), StandardCharsets.UTF_8);
		SubscribeWZProvider screen = Robolectric.buildActivity(SubscribeWZProvider.class).setup().get();
		((EditText) screen.findViewById(R.id.vinCodeEditText)).setText(VIN);
		shadowOf(screen).clickMenuItem(R.id.item_subscribe);
		ShadowLooper.idleMainLooper();

		assertTrue(stored().isEmpty());
		assertEquals(screen.getString(R.string.error), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** SubscribeWZKey is started by nothing in the app; an explicit intent opens it. */
	@Test
	public void keyScreenSavesKeyForFirstProvider() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeWZKey.class);
		SubscribeWZKey screen = Robolectric.buildActivity(SubscribeWZKey.class, intent).setup().get();
		// Idling builds the menu so the done item's view can be found.
		ShadowLooper.idleMainLooper();
		View done = screen.getWindow().getDecorView().findViewById(R.id.item_done);
		assertFalse(done.isEnabled());
		((EditText) screen.findViewById(R.id.edtOwnerKey)).setText(VIN);
		ShadowLooper.idleMainLooper();
		assertTrue(done.isEnabled());
		done.performClick();
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(list(VIN), stored());
		assertTrue(screen.isFinishing());
	}

	/** The rules the duplicate check, removeItem and the provider limit rest on. */
	@Test
	public void subscriptionMatchingAndLimit() {
		// Equality compares the owner key case-sensitively and also the provider.
		assertNotEquals(subscription(VIN), subscription(VIN.toLowerCase()));
		NotificationSubscribe other = subscription(VIN);
		Provider provider = new Provider();
		provider.setGUID("OTHER");
		other.setProvider(provider);
		assertNotEquals(subscription(VIN), other);

		AnyPersistService.addItem(subscription(VIN));
		AnyPersistService.addItem(subscription("WDB2030461A000103"));
		// A subscription with another provider matches nothing, so removeItem leaves both stored.
		AnyPersistService.removeItem(other);
		assertEquals(2, stored().size());
		AnyPersistService.removeItem(subscription(VIN));
		assertEquals(list("WDB2030461A000103"), stored());

		AnyPersistService.addItem(subscription("A"));
		// Two subscriptions are stored for the first provider, so one more is allowed; after a
		// third, saving is refused, while the provider with none still passes.
		assertTrue(MainApp.testSavePossibility(first()));
		AnyPersistService.addItem(subscription("B"));
		assertFalse(MainApp.testSavePossibility(first()));
		assertTrue(MainApp.testSavePossibility(provider));
	}

	static Provider first() {
		return (Provider) ProviderService.getProviders().get(0);
	}

	static NotificationSubscribe subscription(String vin) {
		NotificationSubscribe subscribe = new NotificationSubscribe();
		subscribe.setOwnerKey(vin);
		subscribe.setProvider(first());
		return subscribe;
	}

	static List<String> stored() {
		List<String> vins = new ArrayList<>();
		for (NotificationSubscribe subscribe : AnyPersistService.getItemList(new NotificationSubscribe())) {
			vins.add(subscribe.getOwnerKey());
		}
		return vins;
	}

	/** The VINs of the notices the server gives this number since 2000: those of its key list. */
	static Set<String> serverVins() throws Exception {
		String id = RegisterGCM.getCloudId(RuntimeEnvironment.getApplication());
		List<NotificationData> notices = FOTransportService.getInstance()
				.executeCommand(new NotificationListRequest(id, "2000-01-01T00:00:00"));
		Set<String> vins = new HashSet<>();
		for (NotificationData notice : notices == null ? new ArrayList<NotificationData>() : notices) {
			vins.add(notice.getVehicleVinCode());
		}
		return vins;
	}

	static List<String> list(String... items) {
		return java.util.Arrays.asList(items);
	}

	static Set<String> set(String... items) {
		return new HashSet<>(list(items));
	}
}
