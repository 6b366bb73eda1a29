/*
 * Base activity with a fixed root layout of header, body and footer containers. It hands all title
 * and action bar calls to a helper chosen in the constructor by Helper.isLaterDevice(). onCreate
 * runs initialize, which inflates the layout, hides the action bar, applies the home-arrow flag
 * and looks up the footer views. Subclasses then add header and body content through
 * BindableWidgetHelper and call buildContent, which shows the action bar again. The home button,
 * the back key and the exit menu item all lead to the wizard exit path, and beforeExitWizard runs
 * only when the current class is getFirstActivityClass().
 */
package md.qsystems.android.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import md.qsystems.android.binding.widget.BindableWidgetHelper;
import md.qsystems.android.fointeraction.domain.date.DateFilter;
import md.qsystems.racommon.R;
import md.qsystems.racommon.utils.Helper;

public class VersionAwareRootActivity extends RetryActivity {
    /**
     * Points to this instance once initialize runs; before onCreate it is null, and addView,
     * addBody and the older-device title request all use it.
     */
    public VersionAwareRootActivity thisActivity;
    /**
     * Defaults to true, so initComponents shows the home arrow unless a subclass sets this to
     * false before onCreate; onBackPressed also reads it.
     */
    public boolean isShowHomeArrowActionBar = true;

    /**
     * These resource ids are public and not final, so a subclass can replace them before onCreate;
     * initComponents then uses them for setContentView and findViewById.
     */
    public int MAIN_LAYOUT = R.layout.version_aware_root_layout;
    public int ROOT_FOOTER_LEFT_ICON = R.id.vaLeftIconRootFooter;
    public int BUTTON_ID = R.id.vaButtonRootFooter;
    public int ROOT_FOOTER_RIGHT_ICON = R.id.vaRightIconRootFooter;
    public int HEADER_CONTAINER = R.id.vaCustomHeader;
    public int BODY_CONTAINER = R.id.vaCustomBody;
    public int FOOTER_CONTAINER = R.id.vaCustomFooter;
    public int FOOTER_BTN_CONTAINER = R.id.vaRootFooter;

    protected String subTitle;
    protected String title;

    /**
     * When currentStep is above zero, buildContent builds the subtitle from it. For example,
     * currentStep 2 and countStep 5 give the step string, " 2 ", the of string, then " 5".
     */
    public int currentStep;
    public int countStep;

    private LinearLayout vaRootFooter;
    private ImageView vaLeftIconRootFooter;
    private ImageView vaRightIconRootFooter;
    private TextView vaTextViewRootFooter;

    public VersionAwareHelper versionAwareHelper;
    /**
     * Static, so one flag is shared by all instances; the OK button in showMessage finishes the
     * activity and clears the flag.
     */
    static boolean isErrorOnInitializeStage = false;

    /**
     * The helper is chosen here, before onCreate runs, because initComponents already calls
     * through versionAwareHelper.
     */
    public VersionAwareRootActivity() {
	if (Helper.isLaterDevice()) {
	    versionAwareHelper = new V4Helper(this);
	} else {
	    versionAwareHelper = new V2Helper(this);
	}
    }

    /**
     * Notify system that touching view vaRootFooter get focus for hiding
     * keyboard
     */

    private void initLogic() {

	// Asking for focus on touch lets onClickRootButtonFooter see that the footer holds focus and
	// hide the keyboard. Returning false leaves the touch to the footer's normal handling.
	vaRootFooter.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		vaRootFooter.requestFocus();

		return false;
	    }
	});
    }

    /**
     * Call this after setting title, subtitle or step fields. A step subtitle takes priority over
     * subTitle, a null subTitle leaves the subtitle unchanged, and the action bar hidden by
     * initComponents is shown at the end.
     */
    public void buildContent() {
	setTitle(title);
	if (currentStep > 0) {
	    setSubTitle(getString(R.string.step) + " " + currentStep + " " + getString(R.string.of) + " " + countStep);
	} else {
	    if (subTitle != null) {
		setSubTitle(subTitle);
	    }
	}
	showActionBar();
    }

    private void initComponents() {
	// Android requires requestWindowFeature to run before setContentView, so on older devices the
	// window title is dropped first.
	if (!Helper.isLaterDevice()) {
	    thisActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	setContentView(MAIN_LAYOUT);
	initialInflate(0);

	// The action bar stays hidden from here until buildContent calls showActionBar.
	hideActionBar();
	if (isShowHomeArrowActionBar) {
	    showHomeArrowActionBar();
	} else {
	    hideHomeArrowActionBar();
	}

	// These lookups work only after setContentView; before that the footer fields are null, and
	// setButtonRootFooterText or initLogic would throw.
	vaRootFooter = (LinearLayout) findViewById(FOOTER_BTN_CONTAINER);
	vaLeftIconRootFooter = (ImageView) findViewById(ROOT_FOOTER_LEFT_ICON);
	vaTextViewRootFooter = (TextView) findViewById(BUTTON_ID);
	vaRightIconRootFooter = (ImageView) findViewById(ROOT_FOOTER_RIGHT_ICON);
    }

    /**
     * Binds the childId layout with the given model objects into the parentId container;
     * thisActivity must already be set by initialize.
     */
    public void addView(int parentId, int childId, Object... model) {
	BindableWidgetHelper.bindActivity(thisActivity, parentId, childId, model);
    }

    public void addHeader(int xmlChildLayoutID, Object... model) {
	addView(HEADER_CONTAINER, xmlChildLayoutID, model);
    }

    public void addBody(int xmlChildLayoutID, Object... model) {
	BindableWidgetHelper.bindActivity(thisActivity, BODY_CONTAINER, xmlChildLayoutID, model);
    }

    /**
     * Order matters: initComponents reads thisActivity on older devices, and initLogic needs the
     * vaRootFooter that initComponents finds.
     */
    public void initialize() {
	thisActivity = VersionAwareRootActivity.this;
	initComponents();
	initLogic();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initialize();
    }

    /**
     * Inflates the action bar menu with the exit item.
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.va_menu, menu);
	return true;
    }

    /**
     * Public and not final, so subclasses can replace this fixed text that exitApplication shows.
     */
    public String getExitWizardMessage(Activity ctx) {
	return "Want to close wizard?";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	int itemId = item.getItemId();
	// The home arrow always finishes the activity; beforeExitWizard runs first only when the
	// current class is the first activity.
	if (itemId == android.R.id.home) {
	    if (this.getClass() == getFirstActivityClass()) {
		beforeExitWizard();
	    }
	    finish();
	} else if (itemId == R.id.item_exit) {
	    exitApplication(thisActivity);
	}
	// Returns true for every item, including ids not matched above, so all items count as handled
	// here.
	return true;
    }

    @Override
    public void exitApplication(RetryActivity context) {
	exitWizard(context, getExitWizardMessage(context));
    }

    public void setButtonRootFooterText(String text) {
	vaTextViewRootFooter.setText(text);
    }

    public void onClickRootButtonFooter(View view) {
	// Focus on the footer comes from the touch listener set in initLogic.
	if (vaRootFooter.isFocused()) {
	    Helper.hideKeyboard(thisActivity);
	}
    }

    /**
     * Finds the footer container by id on each call instead of using vaRootFooter, so it works
     * with a replaced FOOTER_BTN_CONTAINER id.
     */
    public void hideRootFooter() {
	((LinearLayout) findViewById(FOOTER_BTN_CONTAINER)).setVisibility(View.GONE);
    }

    @Override
    public void catchException(Activity ctx, Exception e) {
    }

    /**
     * Posts the dialog to the UI thread, so callers may run on any thread. The dialog cannot be
     * cancelled, so only OK closes it.
     */
    public static void showMessage(final Activity ctx, final String title, final String message) {

	ctx.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
			ctx);
		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int id) {
					// close the dialog; on an initialization
					// error also close the current activity

					dialog.cancel();
					// On an initialization error the activity behind the dialog is closed too, and
					// the shared flag is cleared so later dialogs only close themselves.
					if (isErrorOnInitializeStage) {
					    ctx.finish();
					    isErrorOnInitializeStage = false;
					}
				    }
				});
		// show alert dialog
		alertDialogBuilder.show();
	    }
	});
    }

    @Override
    public void onBackPressed() {
	// When the home arrow is hidden the back key does nothing, since super.onBackPressed is
	// skipped.
	if (isShowHomeArrowActionBar) {
	    if (thisActivity.getClass() == getFirstActivityClass()) {
		beforeExitWizard();
	    }
	    super.onBackPressed();
	}
    }

    /**
     * Hook with an empty body; V4Helper calls it with each date filter picked after the first, and
     * subclasses can override it.
     */
    public void onDateAdapterItemChange(DateFilter dateFilter) {

    }

    public void initialInflate(int rootLayoutId) {
	versionAwareHelper.initialInflate(rootLayoutId);
    }

    public void setTitle(String title) {
	versionAwareHelper.setTitle(title);
    }

    public void setSubTitle(String text) {
	versionAwareHelper.setSubtitle(text);
    }

    public void hideActionBar() {
	versionAwareHelper.hideActionBar();
    }

    public void showActionBar() {
	versionAwareHelper.showActionBar();
    }

    public void hideHomeArrowActionBar() {
	versionAwareHelper.hideHomeArrowActionBar();
	// The flag is set after the helper call; V4Helper has already set the same field through
	// mContext.
	isShowHomeArrowActionBar = false;
    }

    public void showHomeArrowActionBar() {
	versionAwareHelper.showHomeArrowActionBar();
	isShowHomeArrowActionBar = true;
    }

}
