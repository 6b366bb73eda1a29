/*
 * Static help screen on locating the VIN: it fills the body from a layout, sets its title and
 * hides the shared footer.
 */
package md.gov.mai.invoicemonitor;

import android.os.Bundle;
import android.view.Menu;

import md.gov.mai.R;
import md.gov.mai.RootActivity;

public class VINCodeHelpActivity extends RootActivity {
	
    private void initialize_screen() {
    	addBody(R.layout.vin_code_help_body, this);
        setTitle(getString(R.string.where_your_VIN));
        hideRootFooter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize_screen();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu on this screen.
		return false;
	}
    
    @Override
    public boolean isResumeable() {
    	return true;
    }
}
