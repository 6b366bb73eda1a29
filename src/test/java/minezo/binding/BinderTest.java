/*
 * Checks two-way binding between an EditText, inflated through the binding ViewFactory, and the
 * StringObservable field that the layout names. A value set on the model must show in the field,
 * and typed text must flow back to the model. A model that lacks the named field must produce a
 * warning log under AttributeBinder's class name.
 */
package minezo.binding;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import md.gov.mai.R;
import minezo.binding.observables.StringObservable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {

	public static class Subscription {
		public StringObservable vinCode = new StringObservable();
	}

	/**
	 * Has no vinCode field, so the layout's binding:text finds no target on this model.
	 */
	public static class Key {
		public StringObservable ownerKey = new StringObservable();
	}

	@Test
	public void theFieldFollowsItsObservableAndTypingUpdatesIt() {
		Subscription model = new Subscription();
		// Set before binding, so the first assertion shows that the initial value is copied into
		// the view.
		model.vinCode.set("WVW");
		EditText vin = bind(model);
		assertEquals("WVW", vin.getText().toString());
		model.vinCode.set("WDB2030461A000103");
		assertEquals("WDB2030461A000103", vin.getText().toString());
		vin.setText("WVWZZZ1JZXW000101");
		assertEquals("WVWZZZ1JZXW000101", model.vinCode.get());
	}

	@Test
	public void aModelWithoutTheNamedFieldIsReported() {
		bind(new Key()).setText("WVW");
		assertTrue(ShadowLog.getLogsForTag(AttributeBinder.class.getName()).stream()
				.anyMatch(log -> log.type == Log.WARN && log.msg.contains("vinCode")));
	}

	/** Inflates the app's VIN layout (binding:text="vinCode") through the binding factory and binds the model. */
	private static EditText bind(Object model) {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
		ViewFactory factory = new ViewFactory(inflater);
		// The factory must be in place before inflate so that it records the views it creates;
		// cloneInContext gives an inflater with no factory set yet, because setFactory may be
		// called only once per inflater.
		inflater.setFactory(factory);
		View layout = inflater.inflate(R.layout.create_subscription, null);
		Binder.InflateResult result = new Binder.InflateResult();
		// Binder works only on the views the factory recorded, handed over through InflateResult.
		result.processedViews = factory.getProcessedViews();
		Binder.bindView(activity, result, model);
		return (EditText) layout.findViewById(R.id.vinCodeEditText);
	}
}
