/*
 * Exercises the wizard base activity and RetryActivity against the running FO server. The @Before
 * step clears RetryActivity's static draft context and progress dialog and logs in the singleton
 * transport, because this static state would otherwise carry over from one test to the next.
 * Network calls run on a background thread through offTheUiThread while the test thread keeps
 * idling the main looper. This lets awaitDialog find a dialog raised by the transport and answer
 * it, after which failure waits for the call and returns the message it failed with. Tests that
 * stop the server start it again on the default port with the same data file.
 */
package md.qsystems.android.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import foserver.FoServer;
import md.gov.mai.AppTestBase;
import md.qsystems.android.fointeraction.domain.MPayInvoiceRequest;
import md.qsystems.android.fointeraction.domain.draft.DraftOperation;
import md.qsystems.android.fointeraction.domain.draft.DraftRequest;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.racommon.R;
import md.qsystems.racommon.utils.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The wizard base (exit, drafts) and RetryActivity as the transport's retry provider. */
public class VersionAwareRootActivityTest extends AppTestBase {

	/** A caller's wizard, on its first step; it can be recreated, e.g. on rotation. */
	public static class Wizard extends VersionAwareRootActivity {
		@Override
		protected Class<?> getFirstActivityClass() {
			// The wizard names itself as its first activity class.
			return Wizard.class;
		}

		@Override
		public boolean isResumeable() {
			return true;
		}
	}

	/**
	 * The singleton transport, fetched and logged in before each test.
	 */
	private FOTransportService transport;

	@Before
	public void loggedInWithoutDraft() throws Exception {
		RetryActivity.cleanDraftContext();
		RetryActivity.progressDialog = null;
		transport = FOTransportService.getInstance();
		transport.login("mai_mobile", "mai_pswd_2014", "en-US");
	}

	@Test
	public void exitAsksTheExitWizardQuestion() throws Exception {
		Wizard wizard = Robolectric.buildActivity(Wizard.class).setup().get();
		Menu menu = new RoboMenu(wizard);
		// The menu is built on a RoboMenu so its item titles can be read and its exit item passed
		// back to onOptionsItemSelected.
		wizard.onCreateOptionsMenu(menu);
		assertEquals("Exit", menu.findItem(R.id.item_exit).getTitle().toString());
		wizard.onOptionsItemSelected(menu.findItem(R.id.item_exit));
		AlertDialog question = awaitDialog();
		assertEquals("Want to close wizard?", shadowOf(question).getMessage().toString());
		click(question.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(wizard.isFinishing());
		// The positive answer finishes the wizard with an EXIT extra set to true in its result.
		assertTrue(shadowOf(wizard).getResultIntent().getBooleanExtra("EXIT", false));
	}

	@Test
	public void withADraftExitOffersToDiscardItAndDiscardRemovesItOnTheServer() throws Exception {
		// A draft with id draft-1 is passed as DRAFT_EXTRA, which makes the exit dialog offer to
		// discard it.
		DraftOperation draft = FOTransportService.gson.fromJson("{\"id\":\"draft-1\",\"item\":{}}", DraftOperation.class);
		Wizard wizard = Robolectric.buildActivity(Wizard.class, new Intent().putExtra("DRAFT_EXTRA", draft)).setup().get();
		shadowOf(wizard).clickMenuItem(R.id.item_exit);
		ShadowLooper.idleMainLooper();
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice.findViewById(R.id.exitWizardContainer).isShown());
		choice.findViewById(R.id.discardOperationContainer).performClick();
		String removed = wizard.getString(R.string.operation_successfully_deleted_from_drafts);
		// Polls up to 200 times 25 ms, about 5 seconds, because the removal runs off the main
		// thread and its toast arrives only through the looper.
		for (int i = 0; i < 200 && !removed.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(removed, ShadowToast.getTextOfLatestToast());
		// Advances the looper 500 ms so that delayed work posted after the toast runs before
		// finishing is checked.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(wizard.isFinishing());

		// With the retry provider cleared, the second removal fails at once instead of showing a
		// dialog; the server's "Draft not found" proves the first removal reached it.
		transport.setRetryProvider(null);
		DraftRequest again = new DraftRequest();
		again.setOperationId("draft-1");
		again.setOperationType("DRAFT:REMOVE");
		assertEquals("Draft not found: draft-1", failure(offTheUiThread(() -> transport.executeCommand(again))));
	}

	@Test
	public void aDraftRequestSendsItsPayloadAsTheItemsDraft() {
		DraftRequest save = new DraftRequest();
		save.setOperationId("draft-2");
		save.setOperationType("DRAFT:SAVE");
		save.setOperationPayload(JsonParser.parseString("{\"vin\":\"WVWZZZ1JZXW000101\"}"));
		// The payload is sent inside Body.operation.item under the key "draft".
		assertEquals("{\"draft\":{\"vin\":\"WVWZZZ1JZXW000101\"}}",
				save.transformToJsonObject().getAsJsonObject().getAsJsonObject("Body").getAsJsonObject("operation").get("item").toString());
	}

	@Test
	public void aCallFailingOffTheUiThreadAsksRetryOrCancel() throws Exception {
		Wizard wizard = Robolectric.buildActivity(Wizard.class).setup().get();
		String noConnection = wizard.getString(md.qsystems.android.fointeraction.R.string.no_connection_message);
		// One callable is reused for the Retry round and the Cancel round.
		Callable<Object> invoice = () -> transport.executeCommand(new MPayInvoiceRequest("MAI-2014-000101"));
		// The progress is shown before the failure, so the test can check that the same title and
		// message come back after Retry.
		wizard.showProgress("Paying", "Please wait");
		server.stop();
		FutureTask<Object> call = offTheUiThread(invoice);
		AlertDialog retry = awaitDialog();
		assertEquals("Network error", shadowOf(retry).getTitle().toString());
		assertEquals(noConnection, shadowOf(retry).getMessage().toString());
		assertEquals("Retry", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The server is started again before Retry is clicked, so the repeated call succeeds with
		// INV-000101.
		server = FoServer.start(FoServer.DEFAULT_PORT, data);
		click(retry.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("INV-000101", call.get(10, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		assertEquals("Paying", shadowOf(RetryActivity.progressDialog).getTitle().toString());
		assertEquals("Please wait", shadowOf(RetryActivity.progressDialog).getMessage().toString());

		server.stop();
		call = offTheUiThread(invoice);
		// Cancel makes the call fail, and its exception cause carries the no-connection message.
		awaitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		server = FoServer.start(FoServer.DEFAULT_PORT, data);
		assertEquals(noConnection, failure(call));
	}

	@Test
	public void rotatingWhileRetryOrCancelIsAskedAnswersCancel() throws Exception {
		ActivityController<Wizard> controller = Robolectric.buildActivity(Wizard.class).setup();
		server.stop();
		FutureTask<Object> call = offTheUiThread(() -> transport.executeCommand(new MPayInvoiceRequest("MAI-2014-000101")));
		awaitDialog();
		// Recreating the activity while the question is open ends the call with the no-connection
		// failure, as Cancel does.
		controller.recreate();
		assertEquals(controller.get().getString(md.qsystems.android.fointeraction.R.string.no_connection_message), failure(call));
	}

	@Test
	public void pausedAndResumedUnderAnotherScreenTheProgressStaysOneDialog() {
		ActivityController<Wizard> controller = Robolectric.buildActivity(Wizard.class).setup();
		controller.get().showProgress("Paying", "Please wait");
		// The static dialog is captured so the test can check that closeProgress after pause and
		// resume hides this same instance.
		ProgressDialog shown = RetryActivity.progressDialog;
		controller.pause().resume();
		controller.get().closeProgress();
		assertFalse(shown.isShowing());
	}

	@Test
	public void hideKeyboardHidesItOnAScreenWithNothingFocused() {
		Activity screen = Robolectric.setupActivity(Activity.class);
		InputMethodManager keyboard = screen.getSystemService(InputMethodManager.class);
		// The shadow keyboard is shown first, so hideKeyboard must hide it even though no view has
		// focus.
		keyboard.toggleSoftInput(0, 0);
		Helper.hideKeyboard(screen);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	private static FutureTask<Object> offTheUiThread(Callable<Object> work) {
		// The task runs on a new thread, so the test thread stays free to idle the main looper.
		FutureTask<Object> call = new FutureTask<>(work);
		new Thread(call).start();
		return call;
	}

	/** The error the call gave up with. */
	private static String failure(FutureTask<Object> call) throws Exception {
		// Polls up to 400 times 25 ms, about 10 seconds, idling the looper so that dialogs and
		// callbacks posted by the call can run. A call that succeeds fails the test, and one still
		// running after the 1-second get throws a TimeoutException.
		for (int i = 0; i < 400 && !call.isDone(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		try {
			call.get(1, TimeUnit.SECONDS);
			fail("the call succeeded");
			return null;
		} catch (ExecutionException e) {
			return e.getCause().getMessage();
		}
	}

	private static AlertDialog awaitDialog() throws InterruptedException {
		// Up to 200 rounds of 25 ms; a ProgressDialog is skipped because it is also a Dialog and
		// can be the latest one before the question appears.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				return (AlertDialog) dialog;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no question shown");
	}
}
