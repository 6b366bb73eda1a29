// Stand-in for the third-party uk.co.jasonfry.android.tools.ui.SwipeView pager view (not on any served registry).
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager: the views added to it are pages, each as wide as the view itself, held in one
 * row; a swipe settles on the nearest page, a fling on the next or previous one.
 */
public class SwipeView extends HorizontalScrollView {

	private LinearLayout container;
	private int currentPage;
	private boolean flung;

	public SwipeView(Context context) {
		this(context, null);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(container, -1, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void addView(View child) {
		addView(child, -1, null);
	}

	@Override
	public void addView(View child, int index) {
		addView(child, index, null);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		addView(child, -1, params);
	}

	/**
	 * Adds a page; the width it asks for is replaced by the view's own width.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		int height = params != null ? params.height : LayoutParams.MATCH_PARENT;
		container.addView(child, index, new LinearLayout.LayoutParams(getWidth(), height));
	}

	public void scrollToPage(int page) {
		currentPage = clampPage(page);
		scrollTo(currentPage * getWidth(), 0);
	}

	public void smoothScrollToPage(int page) {
		currentPage = clampPage(page);
		smoothScrollTo(currentPage * getWidth(), 0);
	}

	private int clampPage(int page) {
		return Math.max(0, Math.min(page, container.getChildCount() - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollTo(currentPage * getWidth(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		flung = false;
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung && getWidth() > 0) {
			smoothScrollToPage(Math.round((float) getScrollX() / getWidth()));
		}
		return handled;
	}

	@Override
	public void fling(int velocityX) {
		flung = true;
		smoothScrollToPage(currentPage + (velocityX > 0 ? 1 : velocityX < 0 ? -1 : 0));
	}
}
