/*
 * Title, subtitle and action bar operations that VersionAwareRootActivity forwards to its
 * version-specific helper.
 */
package md.qsystems.android.commons;

public interface VersionAwareHelper {
	void initialInflate(int rootLayoutId);
	void setTitle(String title);
	void setSubtitle(String text);
	void hideActionBar();
	void showActionBar();
	void hideHomeArrowActionBar();
	void showHomeArrowActionBar();
}
