/*
 * Builds the version-2 action bar for a VersionAwareRootActivity. It adds the header layout, wires
 * the home arrow and home icon to finish the activity, and updates the title, subtitle and
 * visibility both in the views and in matching fields on the activity. initialInflate must run
 * first, since every other method looks up its views by id and casts them.
 */
package md.qsystems.android.commons;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import md.qsystems.racommon.R;

public class V2Helper implements VersionAwareHelper {

	private VersionAwareRootActivity mContext;

	private static int V2AB_HOME_ARROW = R.id.v2ABHomeArrow;
	private static int V2AB_HOME_ICON = R.id.v2ABHomeIcon;

	public V2Helper(VersionAwareRootActivity context) {
		mContext = context;
	}

	@Override
	public void initialInflate(int rootLayoutId) {
		// Adds the header before the lookups below; without it findViewById would return null for
		// both buttons.
		mContext.addHeader(R.layout.v2_action_bar, mContext);

		ImageButton abHomeButton = ((ImageButton) mContext.findViewById(V2AB_HOME_ARROW));
		abHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		ImageButton abHomeIcon = ((ImageButton) mContext.findViewById(V2AB_HOME_ICON));
		abHomeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}

	@Override
	public void setTitle(String title) {
		mContext.title = title;
		TextView titleTextView = ((TextView) mContext.findViewById(R.id.title));
		titleTextView.setText(title);
	}

	@Override
	public void setSubtitle(String text) {
		// Makes the subtitle visible and gives the title new WRAP_CONTENT layout params, replacing
		// whatever the layout had set.
		mContext.subTitle = text;
		TextView subTitleTextView = ((TextView) mContext.findViewById(R.id.subTitle));
		subTitleTextView.setVisibility(View.VISIBLE);
		subTitleTextView.setText(text);

		TextView titleTextView = ((TextView) mContext.findViewById(R.id.title));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTextView.setLayoutParams(layoutParams);
	}

	@Override
	public void hideActionBar() {
		((LinearLayout) mContext.findViewById(R.id.v2ActionBar)).setVisibility(View.GONE);
	}

	@Override
	public void showActionBar() {
		((LinearLayout) mContext.findViewById(R.id.v2ActionBar)).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideHomeArrowActionBar() {
		((ImageButton) mContext.findViewById(V2AB_HOME_ARROW)).setVisibility(View.GONE);
		// The activity's flag mirrors the arrow's visibility, so it can tell how the arrow was
		// last set.
		mContext.isShowHomeArrowActionBar = false;
	}

	@Override
	public void showHomeArrowActionBar() {
		((ImageButton) mContext.findViewById(V2AB_HOME_ARROW)).setVisibility(View.VISIBLE);
		mContext.isShowHomeArrowActionBar = true;
	}

}
