/*
 * Shows one saved notification subscription as a row built from the subscribe_widget layout and
 * bound to this object's public observables. The constructor copies the provider title and owner
 * key into providerName and ownerKey, keeps the subscription, then inflates and binds the layout.
 * A press on the delete button hands the stored subscription to whichever SubscribeDeleteListener
 * was set.
 */
package md.gov.mai.invoicemonitor.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import minezo.binding.Binder;
import minezo.binding.observables.StringObservable;

import md.gov.mai.R;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.qsystems.android.binding.widget.BindableWidgetHelper;

public class SubscribeWidget
    extends LinearLayout {

    @SuppressWarnings("unused")
    private static final String TAG = SubscribeWidget.class.getName();
    private Context context;
    private Binder.InflateResult inflateResult;
	/**
	 * Set in initialize() before the layout is inflated and bound with this widget as the binding
	 * source.
	 */
	public StringObservable providerName = new StringObservable();
	public StringObservable ownerKey = new StringObservable();
	private NotificationSubscribe notificationSubscribe;
	
	public static interface SubscribeDeleteListener {
		public void onSubscribeDelete(NotificationSubscribe subscribe);
	}

	private SubscribeDeleteListener subscribeDeleteListener;

	public SubscribeWidget(Context context,
						   NotificationSubscribe notificationSubscribe) {
		super(context);
		initialize(context, notificationSubscribe);
	}

	public void setSubscribeDeleteListener(SubscribeDeleteListener subscribeDeleteListener) {
		this.subscribeDeleteListener = subscribeDeleteListener;
	}

	private void inflate() {
		inflateResult = BindableWidgetHelper.loadLayout(context, R.layout.subscribe_widget, this);
		BindableWidgetHelper.finishBinding(inflateResult, context, this);
		findViewById(R.id.btn_delete).setOnClickListener(deleteListener);
	}

	private void initialize(Context context,
			NotificationSubscribe notificationSubscribe) {
		this.context = context;
		// If the subscription or its provider is null, the exception is caught and the widget is
		// still inflated; any fields not reached keep their defaults, so notificationSubscribe may
		// stay null.
		try {
			this.providerName.set(notificationSubscribe.getProvider().getTitle());
			this.ownerKey.set(notificationSubscribe.getOwnerKey());
			this.notificationSubscribe = notificationSubscribe;
		} catch (Throwable e) {
		}
		inflate();
	}
	
	View.OnClickListener deleteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no listener set a press does nothing; the listener can receive null when
			// initialize() failed before storing the subscription.
			if(subscribeDeleteListener != null) {
				subscribeDeleteListener.onSubscribeDelete(notificationSubscribe);
			}
		}
	};
}
