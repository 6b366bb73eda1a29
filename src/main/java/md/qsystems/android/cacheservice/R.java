package md.qsystems.android.cacheservice;

public final class R {

    public static final class string {
        public static final int no_connection_message=0x7f070001;
        public static final int out_of_service_message=0x7f070002;
        public static final int fo_local_url=0x7f070003;
        public static final int fo_url=0x7f070000;
    }
}
