/*
 * Action bar version of VersionAwareHelper that writes title, subtitle and home-arrow state into
 * fields of the owning VersionAwareRootActivity and, when getActionBar() returns a bar, onto that
 * bar. When there is no bar, only the activity fields change. It also handles action bar list
 * navigation. It skips the first selection callback. For each later one it takes the chosen
 * DateFilter from the adapter given to setDateArrayAdapter, saves it as JSON in CommonSettings
 * under the activity's class name, and passes it to the activity's onDateAdapterItemChange.
 */
package md.qsystems.android.commons;

import android.app.ActionBar;

import md.qsystems.android.fointeraction.domain.date.DateFilter;
import md.qsystems.android.fointeraction.util.JSONUtil;
import md.qsystems.racommon.controls.DateArrayAdapter;
import md.qsystems.racommon.utils.CommonSettings;

public class V4Helper implements ActionBar.OnNavigationListener, VersionAwareHelper {
	protected VersionAwareRootActivity mContext;
	/**
	 * Set to false after the first navigation callback and never reset, so only one selection per
	 * helper instance is ignored.
	 */
	private boolean isFirstCallOnNavigationItemSelected = true;
	private DateArrayAdapter dateArrayAdapter;
	
	public String TAG;
	
	public V4Helper(VersionAwareRootActivity context) {
		mContext = context;
		TAG = getClass().getName();
	}
	
	@Override
	public void initialInflate(int rootLayoutId) {
	}

	@Override
	public void setTitle(String title) {
		// The title is stored on the activity even without a bar, so
		// VersionAwareRootActivity.buildContent can apply it again later.
		mContext.title = title;
		ActionBar ab = mContext.getActionBar();
		
		if(ab != null) {
			mContext.getActionBar().setTitle(title);
		}
	}

	@Override
	public void setSubtitle(String text) {
		mContext.subTitle = text;
		ActionBar ab = mContext.getActionBar();
		
		if(ab != null) {
			mContext.getActionBar().setSubtitle(text);
		}
	}

	@Override
	public void hideActionBar() {
		ActionBar ab = mContext.getActionBar();
		
		if(ab != null) {
			ab.hide();
		}
	}

	@Override
	public void showActionBar() {
		ActionBar ab = mContext.getActionBar();
		
		if(ab != null) {
			mContext.getActionBar().show();
		}
	}

	@Override
	public void hideHomeArrowActionBar() {
		mContext.isShowHomeArrowActionBar = false;
		
		ActionBar ab = mContext.getActionBar();
		
		if(ab != null) {
			// Both the up arrow display and the home button flag are switched off together here.
			ab.setDisplayHomeAsUpEnabled(mContext.isShowHomeArrowActionBar);
			ab.setHomeButtonEnabled(mContext.isShowHomeArrowActionBar);
		}
	}

	@Override
	public void showHomeArrowActionBar() {
		mContext.isShowHomeArrowActionBar = true;
		
		ActionBar ab = mContext.getActionBar();
		
		if(ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	
	public void onDateAdapterItemChange(DateFilter dateFilter) {
		mContext.onDateAdapterItemChange(dateFilter);
	}

	/** The adapter given to the action bar's list navigation along with this helper. */
	public void setDateArrayAdapter(DateArrayAdapter dateArrayAdapter) {
		this.dateArrayAdapter = dateArrayAdapter;
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// the first call comes from the initial selection, not from the user
		if(isFirstCallOnNavigationItemSelected) {
			isFirstCallOnNavigationItemSelected = false;
		} else {
			// dateArrayAdapter is the one set with setDateArrayAdapter for the navigation list.
			DateFilter selectedDateFilter = dateArrayAdapter.getItem(position);
			// The key is the runtime class name of the activity, so each activity subclass keeps
			// its own saved filter, and a new selection overwrites the previous one.
			CommonSettings.setSetting(mContext.getClass().getName(), JSONUtil.gsonFO.toJson(selectedDateFilter, DateFilter.class));
			
			onDateAdapterItemChange(selectedDateFilter);
		}
		// Returns true for every call, so the first skipped call is also reported as handled.
		return true;
	}
}
