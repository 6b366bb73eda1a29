package md.qsystems.racommon.application;

import md.qsystems.android.fointeraction.services.CacheService;

/**
 * Application-wide state of the racommon code: its strings come from the context given to
 * CacheService at start, and the id of the draft being worked on is kept here.
 */
public class ApplicationContext {

	/**
	 * Static, so there is one draft id per process, shared by every screen and changed only
	 * through setDraftId.
	 */
	private static String draftId;

	public static String getStringResource(int resId) {
		// CacheService must already hold a context before the first call.
		return CacheService.getInstance().getContext().getString(resId);
	}

	public static void setDraftId(String draftId) {
		ApplicationContext.draftId = draftId;
	}

	public static String getDraftId() {
		return draftId;
	}
}
