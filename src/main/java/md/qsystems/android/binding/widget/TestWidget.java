/*
 * Fills this LinearLayout with the test_widget layout as soon as it is constructed, since each of
 * the three constructors calls loadLayout. Outside the layout editor, inflation goes through
 * BindableWidgetHelper, which keeps the views it processed in inflateResult for later binding.
 */
package md.qsystems.android.binding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import minezo.binding.Binder;

import md.qsystems.android.binding.R;

/**
 * 
 * Simple test bindable widget 
 *
 */
public class TestWidget extends LinearLayout{

	/**
	 * Declare data holders needed for the binding process
	 */
	private Binder.InflateResult inflateResult;
	
	
	 //Load a layout for this widget
	private void loadLayout(Context ctx){		
		// The layout editor gets a plain inflation with no binding factory, so inflateResult stays
		// null there.
		if (this.isInEditMode()) {
	    	LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	layoutInflater.inflate(R.layout.test_widget, this);
	    } else{
	    	inflateResult = BindableWidgetHelper.loadLayout(ctx, R.layout.test_widget, this);
	    }
	}
	
	
	
	public TestWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		loadLayout(context);
	}

	public TestWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		loadLayout(context);
	}

	public TestWidget(Context context) {
		super(context);
		
		loadLayout(context);
	}
	
	/**
	 * Works only once the constructor has inflated edtFirstName; "Ann" is shown as "Ann%%%".
	 */
	public void setfirstName(String fName) {
        EditText contentField= (EditText) findViewById(R.id.edtFirstName);
        contentField.setText(fName + "%%%");
    }
	
}
