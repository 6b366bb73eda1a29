package md.qsystems.android.fointeraction;

public final class R {
	
	public static final class string {
		public static final int fo_url = 2131165184;
		public static final int no_connection_message;
		public static final int out_of_service_message;
		static {
			no_connection_message = 2131165185;
			out_of_service_message = 2131165186;
		}
	}

}
