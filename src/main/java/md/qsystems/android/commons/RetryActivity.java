/*
 * Base activity for wizard screens. It answers the transport service's retry questions, keeps one
 * progress dialog alive across stops, and drives the exit and draft-discard flows. Each instance
 * registers with FOTransportService on create and resume. When a request fails, isRetryRequired
 * hides any progress dialog, shows a Retry/Cancel dialog on the main thread and waits on a
 * semaphore for the answer. The progress title, message and a showing flag are mirrored in
 * RegistryUtil, so onResume can redisplay a dialog that onStop closed. Subclasses supply the first
 * and final activity classes and the draft hooks.
 */
package md.qsystems.android.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.util.concurrent.Semaphore;

import md.qsystems.android.fointeraction.domain.DocumentState;
import md.qsystems.android.fointeraction.domain.draft.DraftOperation;
import md.qsystems.android.fointeraction.domain.draft.DraftRequest;
import md.qsystems.android.fointeraction.fo.domain.FOConnectException;
import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;
import md.qsystems.android.retry.RetryProvider;
import md.qsystems.racommon.R;
import md.qsystems.racommon.application.ApplicationContext;
import md.qsystems.racommon.utils.RegistryUtil;

public class RetryActivity extends Activity implements RetryProvider {

	/**
	 * Starts with no permits, so the acquire in isRetryRequired blocks until a dialog button or
	 * onDestroy releases one; fair ordering serves waiting threads first come, first served.
	 */
	private final Semaphore dialogSemaphore = new Semaphore(0, true);
	/**
	 * Written by the dialog buttons on the main thread and read by the waiting thread once the
	 * semaphore hands over.
	 */
	private Boolean isRetryRequired = false;

	/**
	 * Static, so all instances share one progress dialog; null means none is shown.
	 */
	public static ProgressDialog progressDialog;
	public String retryDialogMessage;
	private String progressMessage;
	private String progressTitle;

	private RetryActivity thisInstance;

	private ExitDraftDialog exitDraftDialog;

	/**
	 * Null on a newly created object and true once its onCreate has run; resetApp sets it back to
	 * null.
	 */
	private Boolean isRotateFlag = null;

	private void setIsRotateFlag(Boolean isRotateFlag) {
		this.isRotateFlag = isRotateFlag;
	}

	/**
	 * This flag indicate that this activity works not in a separate mode. If in
	 * onCreate calls draft resume mode will be on
	 */
	public Boolean isDraftResumeMode = false;

	/**
	 * Required if problem occur on initialize stage
	 */
	static boolean isErrorOnInitializeStage;

	/**
	 * For any activity class where will be return result this flag should be set
	 * in the intent extra
	 */
	protected static String EXIT_WIZARD_FLAG = "EXIT";

	public String TAG;

	/**
	 * Registry keys under which baseShowProgress saves the dialog's title, message and showing
	 * flag for onResume.
	 */
	private static String PROGRESS_TITLE_KEY = "mai_RETRY_ACT_PROGRESS_TITLE";
	private static String PROGRESS_MSG_KEY = "mai_RETRY_ACT_PROGRESS_MESSAGE";
	public static String PROGRESS_IS_SHOWING = "mai_RETRY_ACT_PROGRESS_DISPLAYING";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.thisInstance = this;
		this.TAG = this.getClass().getName();

		// Takes the shared ExitDraftDialog, which is created lazily and reused until its onDestroy
		// clears it.
		this.exitDraftDialog = ExitDraftDialog.getInstance();

		// Runs when the activity is rebuilt from saved state: subclasses that return true from
		// isResumeable restore their fields, and all others restart the whole app.
		if ((savedInstanceState != null) && (this.isRotateFlag == null)) {
			if (isResumeable()) {
				restoreContext(savedInstanceState);
			} else {
				resetApp();
			}
		}

		setIsRotateFlag(true);

		super.onCreate(savedInstanceState);

		// A DraftOperation passed under DRAFT_EXTRA puts the activity into draft-resume mode with
		// that draft's id.
		DraftOperation draft = (DraftOperation) getIntent().getParcelableExtra("DRAFT_EXTRA");
		if (draft != null) {
			onDraftResume(draft);
		}

		// Makes this activity the one the transport service asks about retries; onResume repeats
		// this so the screen brought forward last gets the question.
		FOTransportService.getInstance().setRetryProvider(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FOTransportService.getInstance().setRetryProvider(this);

		// Brings back a progress dialog that onStop closed while keeping its keys in the registry;
		// one still shown after a pause alone is kept.
		boolean progressIsShowing = RegistryUtil.getBoolean(PROGRESS_IS_SHOWING);
		if (progressIsShowing && progressDialog == null) {
			progressMessage = RegistryUtil.getString(PROGRESS_MSG_KEY);
			progressTitle = RegistryUtil.getString(PROGRESS_TITLE_KEY);

			baseShowProgress(thisInstance);
		}
	}

	/**
	 * Built once per instance and posted by isRetryRequired. Either button closes the dialog,
	 * records the answer and releases exactly one permit, which wakes the waiting thread.
	 */
	final Runnable retryDialog = new Runnable() {
		@Override
		public void run() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisInstance);

			alertDialogBuilder.setTitle(thisInstance.getString(R.string.network_error));
			alertDialogBuilder.setMessage(retryDialogMessage);
			// Not cancelable, because backing out without pressing a button would never release
			// the semaphore.
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(thisInstance.getString(R.string.retry_request),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							isRetryRequired = true;
							dialogSemaphore.release();
						}
					});
			alertDialogBuilder.setNegativeButton(thisInstance.getString(R.string.cancel_request),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							isRetryRequired = false;
							dialogSemaphore.release();
						}
					});
			alertDialogBuilder.show();
		}
	};

	/**
	 * Blocks the calling thread until the user answers, so it must be called off the main thread,
	 * where acquire would stop the very clicks that release it. For example, a failed call while a
	 * progress dialog is up closes that dialog and waits; on Retry it posts showProgress with the
	 * saved title and message and returns true.
	 */
	@Override
	public Boolean isRetryRequired(String errorMessage) {

		this.retryDialogMessage = errorMessage;

		boolean progressWasDisplayed = false;
		if (progressDialog != null)
			progressWasDisplayed = true;
		// closeProgress clears the title and message, so they are kept for showing it again.
		final String title = progressTitle;
		final String message = progressMessage;

		// Close the progress dialog while the retry dialog is displayed
		if (progressWasDisplayed) {
			closeProgress();
		}

		runOnUiThread(retryDialog);
		try {
			dialogSemaphore.acquire();
		} catch (InterruptedException e1) {
		}

		// On Cancel the progress dialog stays closed, and its registry keys, cleared by
		// closeProgress above, stay cleared.
		if (progressWasDisplayed && isRetryRequired) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(title, message);
				}
			});
		}
		return isRetryRequired;
	}

	/**
	 * Closes displayed dialog of the processing
	 * 
	 * @param passWithDataKeyClear
	 *            - if any value is passed the data keys in RegistryUtil will be
	 *            retained (by default these keys are removed)
	 */
	public void closeProgress(Object... passWithDataKeyClear) {
		// When no dialog is shown this leaves the dialog alone, but it still clears the registry
		// keys unless an argument was given.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;

			progressMessage = null;
			progressTitle = null;
		}

		// onStop passes an argument to keep the keys so onResume can rebuild the dialog; every
		// other caller in this class clears them.
		if (passWithDataKeyClear.length == 0)
			RetryActivity.clearProgressContext();
	}

	/**
	 * Shows a non-cancelable dialog with the current title and message and saves both, plus the
	 * showing flag, so the state outlives onStop.
	 */
	private void baseShowProgress(Activity ctx) {
		progressDialog = ProgressDialog.show(ctx, progressTitle, progressMessage);
		progressDialog.setCancelable(false);
		RegistryUtil.setString(PROGRESS_MSG_KEY, progressMessage);
		RegistryUtil.setString(PROGRESS_TITLE_KEY, progressTitle);
		RegistryUtil.setBoolean(PROGRESS_IS_SHOWING, true);

	}

	/** Shows the progress dialog with the previously set title and message **/
	public void showProgressWithSetValues() {
		baseShowProgress(thisInstance);
	}

	public void showProgress(Activity ctx, String title, String message) {
		progressTitle = title;
		progressMessage = message;
		baseShowProgress(ctx);
	}

	public void showProgress(String title, String message) {
		progressTitle = title;
		progressMessage = message;
		showProgressWithSetValues();
	}

	/**
	 * Should be overriden in descendant classes.
	 * 
	 * @return {@code null}
	 */
	@Override
	public DocumentState getFinalState() {
		return null;
	}

	/**
	 * Restarts the application from its launch activity with the RESET extra
	 * set and kills the current process.
	 */
	public void resetApp() {
		String packageName = this.getApplicationContext().getPackageName();
		Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(packageName);
		// CLEAR_TASK and NEW_TASK together start the launch activity in a fresh task, clearing the
		// existing one.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.putExtra("RESET", true);

		startActivity(launchIntent);
		super.finish();
		setIsRotateFlag(null);

		// Kill this process
		System.exit(2);
	}

	/**
	 * Must me overriden in descendant classes
	 * 
	 * @return {@code false}
	 */
	public boolean isResumeable() {
		return false;
	}

	/**
	 * Must be overriden in descendat classes
	 */
	public void restoreContext(Bundle savedInstanceState) {

	}

	/***** DRAFT OPERATION SECTION *****/
	public static void cleanDraftContext() {
		setDraftId(null);
	}

	protected static void setDraftId(String draftId) {
		ApplicationContext.setDraftId(draftId);
	}

	protected String getDraftId() {
		return ApplicationContext.getDraftId();
	}

	/**
	 * True exactly when ApplicationContext holds a draft id, which onDraftResume sets and
	 * cleanDraftContext clears.
	 */
	protected boolean isDraftMode() {
		boolean isDraftMode = false;
		String draftId = getDraftId();
		if (draftId != null)
			isDraftMode = true;
		return isDraftMode;
	}

	public void onDraftResume(DraftOperation draft) {
		this.isDraftResumeMode = true;
		setDraftId(draft.getId());
	}

	/**
	 * Must be overriden to cancel the running operation
	 */
	protected void cancelOperation() throws FOExecuteException, FOConnectException {
	}

	/**
	 * Remove operation from draft previously saved. This method must be called
	 * after cancelOperation (if required or applicable)
	 * 
	 * @throws FOConnectException
	 * @throws FOExecuteException
	 */
	protected void draftRemove(final RetryActivity context, boolean isShowProgress)
			throws FOExecuteException, FOConnectException {
		String draftId = getDraftId();
		try {
			// With isShowProgress, the current progress dialog is closed and a discarding message
			// is posted to the main thread; onClickDiscardDraftOperation passes false because it
			// has already shown that message.
			if (isShowProgress) {
				context.closeProgress();
				if (context != null) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							context.showProgress(context, context.getString(R.string.discarding_operation),
									context.getString(R.string.please_wait));
						}
					});
				}
			}
			// The remove request carries only the draft id and the DRAFT:REMOVE type, with no
			// response object.
			DraftRequest request = new DraftRequest();
			request.setOperationId(draftId);
			request.setOperationType("DRAFT:REMOVE");
			request.setResponse(null);

			FOTransportService.getInstance().executeCommand(request);

			context.closeProgress();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context,
							context.getString(R.string.operation_successfully_deleted_from_drafts), Toast.LENGTH_LONG)
							.show();
				}
			});

		} catch (FOExecuteException e) {
			throw e;
		} catch (FOConnectException e) {
			throw e;
		} finally {
			context.closeProgress();
		}
	}

	protected void showDraftExitDialog(final RetryActivity context) {
		// show only commits the transaction, which Android executes later on the main thread, so
		// when this runs on the main thread the listeners set below are in place before onCreate
		// copies them onto the views.
		FragmentTransaction ft = context.getFragmentManager().beginTransaction();
		if (exitDraftDialog == null) {
			exitDraftDialog = ExitDraftDialog.getInstance();
		}
		exitDraftDialog.show(ft, context.getString(R.string.alert));
		exitDraftDialog.setExitWizardClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit leaves the draft in place, clears only the local draft id, and tells the
				// user the operation can be resumed from the dashboard.
				exitDraftDialog.getDialog().dismiss();
				exit(context);
				Toast.makeText(context, context.getString(R.string.can_resume_operation_from_dashboard),
						Toast.LENGTH_LONG).show();
			}
		});
		exitDraftDialog.setDiscardOperationClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discard cancels the operation and removes the draft on a worker thread before
				// exiting.
				exitDraftDialog.getDialog().dismiss();
				onClickDiscardDraftOperation(v, context);
			}
		});
	}

	public void exitApplication(RetryActivity context) {
		
	}

	/**
	 * Closes progress and clears the draft id first. On the first wizard screen it returns
	 * RESULT_OK with EXIT_WIZARD_FLAG to its caller. Any other screen starts the first screen with
	 * CLEAR_TOP, which removes the activities above it when it is still in the task, and passes
	 * the same flag.
	 */
	protected void exit(RetryActivity context) {
		Class<?> firstActivityClass = getFirstActivityClass();
		context.closeProgress();
		cleanDraftContext();
		if (context.getClass() == firstActivityClass) {
			Intent callbackResult = new Intent();
			callbackResult.putExtra(EXIT_WIZARD_FLAG, true);
			setResult(RESULT_OK, callbackResult);
			beforeExitWizard();
		} else {
			Intent intent = new Intent(context, firstActivityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(EXIT_WIZARD_FLAG, true);
			beforeExitWizard();
			context.startActivity(intent);
		}
		context.finish();
	}

	protected void beforeExitWizard() {

	}

	protected Class<?> getFirstActivityClass() {
		return null;
	}

	protected Class<?> getFinalActivityClass() {
		return null;
	}

	/**
	 * There are three cases: the final screen exits at once, a draft offers exit or discard, and
	 * anything else asks for confirmation with the given message, where Cancel only dismisses the
	 * dialog.
	 */
	protected void exitWizard(final RetryActivity context, final String message) {
		Class<?> finalActivityClass = getFinalActivityClass();
		if (this.getClass() == finalActivityClass) {
			exit(context);
		} else {
			if (isDraftMode()) {
				showDraftExitDialog(context);
			} else {
				context.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder.setTitle(getString(R.string.warning));
						alertDialogBuilder.setMessage(message);
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								exit(context);
							}
						});
						alertDialogBuilder.setNegativeButton(R.string.cancel, null);

						alertDialogBuilder.show();
					}
				});
			}
		}
	}

	private void onClickDiscardDraftOperation(View view, final RetryActivity context) {
		// Works on a new thread so the cancel and remove calls do not run on the main thread,
		// where isRetryRequired could not wait for an answer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					context.runOnUiThread(new Runnable() {
						public void run() {
							context.showProgress(context, context.getString(R.string.discarding_operation),
									context.getString(R.string.please_wait));
						}
					});
					cancelOperation();
					draftRemove(context, false);
					Looper looper = Looper.getMainLooper();
					Handler handler = new Handler(looper);
					// Exit is delayed by 500 ms on the main thread; the finally block closes the
					// progress dialog on the main thread too, after the posted showProgress.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							exit(context);
						}
					}, 500l);
				} catch (FOExecuteException e) {
					// A failure skips the exit and shows the exception's message in an error
					// dialog instead.
					catchException(context, e);
				} catch (FOConnectException e) {
					catchException(context, e);
				} finally {
					context.runOnUiThread(new Runnable() {
						public void run() {
							context.closeProgress();
						}
					});
				}
			}
		}).start();

	}

	protected void catchException(Activity context, Exception e) {
		showErrorMessage(context, e.getMessage());
	}

	public void showErrorMessage(Activity context, String message) {
		showMessage(context, getString(R.string.error), message);
	}

	/**
	 * Static so any activity can use it; the OK button finishes that activity only while
	 * isErrorOnInitializeStage is set.
	 */
	public static void showMessage(final Activity ctx, final String title, final String message) {
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

				alertDialogBuilder.setTitle(title);
				alertDialogBuilder.setMessage(message);
				alertDialogBuilder.setCancelable(false);

				alertDialogBuilder.setPositiveButton(ctx.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								if (isErrorOnInitializeStage) {
									ctx.finish();
								}
							}
						});

				alertDialogBuilder.show();
			}
		});
	}

	public void processOnActivityResult(int requestCode, int resultCode, Intent data) {
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that finished with EXIT_WIZARD_FLAG makes this activity exit too, so each wizard
		// screen that receives the flag exits in turn; other results go to
		// processOnActivityResult.
		if (data != null) {
			boolean isExit = data.getBooleanExtra(EXIT_WIZARD_FLAG, false);
			if (isExit) {
				exit(thisInstance);
				finish();
				return;
			}
		}
		processOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes all three progress keys; closeProgress calls this unless it is told to keep them.
	 */
	public static void clearProgressContext() {
		RegistryUtil.removeKey(PROGRESS_MSG_KEY);
		RegistryUtil.removeKey(PROGRESS_TITLE_KEY);
		RegistryUtil.removeKey(PROGRESS_IS_SHOWING);
	}

	@Override
	protected void onDestroy() {
		// A retry question goes with this instance (e.g. on rotation): a caller waiting for its
		// answer, or about to, gets Cancel rather than waiting forever.
		isRetryRequired = false;
		dialogSemaphore.release();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Checks the registry flag rather than the static dialog, and keeps the keys so onResume
		// shows the dialog again.
		boolean progressIsShowing = RegistryUtil.getBoolean(PROGRESS_IS_SHOWING);
		if (progressIsShowing)
			closeProgress(true);

		super.onStop();
	}

}
