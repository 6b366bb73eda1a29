package md.qsystems.android.binding.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import minezo.binding.AttributeBinder;
import minezo.binding.Binder;
import minezo.binding.ViewFactory;

import java.util.ArrayList;

/**
 * 
 *  Helper class, helps to initialize/inflate binding widgets
 *
 */
public class BindableWidgetHelper{
	/**
	 * Method that initializes/inflater a view and returns the inflation results
	 * @param ctx context used for inflation
	 * @param resource layout resource to inflate
	 * @param parent view group the layout is inflated into
	 * @return the views processed by the binding view factory
	 */
	public static Binder.InflateResult loadLayout(Context ctx, int resource, ViewGroup parent){
		// The inflater is cloned so the factory set below stays on this copy and never touches the
		// context's shared inflater.
		LayoutInflater inflater = LayoutInflater.from(ctx).cloneInContext(ctx);
		ViewFactory viewFactory;
		// A FragmentActivity's inflater factory is not a ViewFactory, so casting it would throw; a
		// fresh ViewFactory is made instead.
		if (ctx instanceof FragmentActivity)
			viewFactory = null;
		else
			viewFactory = (ViewFactory)inflater.getFactory();	
		// Without a ViewFactory attached, inflated views would not be recorded as processed and
		// nothing could be bound later.
		if (viewFactory == null){
			viewFactory = new ViewFactory(inflater);
			inflater.setFactory(viewFactory);
		}
		Binder.InflateResult result = new Binder.InflateResult();
		/*Inflate custom control layout */
		inflater.inflate( resource, parent);
		
		// The list is copied and then cleared so a reused factory does not hand these views to the
		// next inflation as well.
		result.processedViews = (ArrayList<View>)viewFactory.getProcessedViews().clone();
		viewFactory.getProcessedViews().clear();
		return result;
	}
	
	/**
	 * Considering the fact that the views are already initialized
	 * @param result - Object that holds all processed views/attributes needed binding
	 * @param ctx context used for binding
	 */
	public static void finishBinding(Binder.InflateResult result, Context ctx, Object contentViewModel){
		// Each processed view is bound to the same view model; an empty list binds nothing.
		for( View v : result.processedViews){
			AttributeBinder.getInstance().bindView(ctx, v, contentViewModel);
		}
	}
	
	/**
	 * Supposed to init the main layout with custom controls
	 * @param currentActivity activity holding the parent layout
	 */
	public static void bindActivity(Activity currentActivity, int parentId, int resourceId, Object... contentViewModel){
		LinearLayout container = new LinearLayout(currentActivity);
		LayoutInflater inflater = LayoutInflater.from(currentActivity).cloneInContext(currentActivity);
		ViewFactory viewFactory;
		LayoutInflater.Factory activityFactory = inflater.getFactory();
		// This tests the factory object itself, not the context, so a FragmentActivity acting as
		// factory is replaced by a new ViewFactory.
		if (activityFactory instanceof FragmentActivity)
			viewFactory = null;
		else
			viewFactory = (ViewFactory)activityFactory;	
		if (viewFactory == null){
			viewFactory = new ViewFactory(inflater);
			inflater.setFactory(viewFactory);
		}
		
		Binder.InflateResult result = new Binder.InflateResult();
		// Inflating into a temporary container gives a root view that can then be added to the
		// activity's own layout.
		View v = inflater.inflate( resourceId, container);
		// The view with parentId must exist and be a LinearLayout, otherwise this throws.
		LinearLayout parentLayout = (LinearLayout)currentActivity.findViewById(parentId);
		parentLayout.addView(v);
		
		result.processedViews = (ArrayList<View>)viewFactory.getProcessedViews().clone();
		viewFactory.getProcessedViews().clear();
	
		
		// Each view model is bound in turn over the same views; with no view models the views stay
		// unbound.
		for(int i = 0; i< contentViewModel.length; ++i)
		Binder.bindView(currentActivity,result,contentViewModel[i]);
	}
}
