/*
 * Dialog fragment offering two choices, exit the wizard or discard the operation, each handled by
 * a click listener the caller supplies. Callers take the shared instance, set both listeners, then
 * show it. onCreate inflates the layout and attaches the listeners, and onCreateDialog wraps that
 * view in an alert dialog. onDestroy clears the static instance.
 */
package md.qsystems.android.commons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import md.qsystems.racommon.R;

public class ExitDraftDialog extends DialogFragment {

	private View notifierView;
	private View.OnClickListener exitWizardClickListener;
	private View.OnClickListener discardOperationClickListener;
	private FragmentTransaction ft;
	
	private static ExitDraftDialog instance;
	
	private static final String TAG = ExitDraftDialog.class.getName();

	/**
	 * Returns the same fragment until it is destroyed, so listeners set by one caller replace those
	 * set by any earlier caller.
	 */
	public static ExitDraftDialog getInstance(){
		if(instance == null){
			instance = new ExitDraftDialog();
		}
		return instance;
	}
	
	/**
	 * Copies the listener fields onto the views as they are at this moment, so a setter called
	 * after onCreate does not change the clicks, and a null listener leaves its container without
	 * a handler.
	 */
	private void initLogic() {
		View exitWizardContainer = notifierView.findViewById(R.id.exitWizardContainer);
		exitWizardContainer.setOnClickListener(exitWizardClickListener);
		
		View discardOperationContainer = notifierView.findViewById(R.id.discardOperationContainer);
		discardOperationContainer.setOnClickListener(discardOperationClickListener);		
	}
	
	private void initComponents() {
		ft = getFragmentManager().beginTransaction();
		LayoutInflater factory = LayoutInflater.from(getActivity());
		// Inflated without a parent because the AlertDialog.Builder in onCreateDialog attaches the
		// view.
		notifierView = factory.inflate(R.layout.exit_draft_dialog, null);

	}
	
	private void initialize(){
		initComponents();
		initLogic();		
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment lifecycle runs onCreate before this method, so notifierView is already
        // built.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setView(notifierView);
        
        return dialogBuilder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initialize();        
    }		

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Its views and listeners hold the activity it was shown in: let the next caller have a new one.
        instance = null;
    }
	
	public void setExitWizardClickListener(View.OnClickListener exitWizardClickListener) {
		this.exitWizardClickListener = exitWizardClickListener;
	}

	public void setDiscardOperationClickListener(View.OnClickListener discardOperationClickListener) {
		this.discardOperationClickListener = discardOperationClickListener;
	}

	
}
