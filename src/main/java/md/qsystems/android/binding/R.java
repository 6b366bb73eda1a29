package md.qsystems.android.binding;

public final class R {
    public static final class id {
        public static final int TableRow01 = 0x7f0c013e;
        public static final int TextView01 = 0x7f0c009c;
        public static final int bindableSpinner1 = 0x7f0c001d;
        public static final int btnDebug = 0x7f0c001c;
        public static final int edtFirstName = 0x7f0c013d;
        public static final int edtLastName = 0x7f0c013f;
        public static final int internalSpinner = 0x7f0c0055;
        public static final int menu_settings = 0x7f0c015a;
        public static final int tableRow1 = 0x7f0c013c;
        public static final int testWidget1 = 0x7f0c001b;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030002;
        public static final int bindable_spinner = 0x7f030010;
        public static final int custom_spinner_adapter = 0x7f030018;
        public static final int test_widget = 0x7f030068;
    }
}
