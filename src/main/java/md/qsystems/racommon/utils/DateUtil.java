/*
 * Formats dates as text, either with an explicit pattern or with the device user's short date
 * format. That format is read through a Context copied from CommonSettings when this class
 * initialises, so CommonSettings.getInstance must have run before DateUtil is first used.
 */
package md.qsystems.racommon.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static String DEFAILT_DATE_FORMAT = "dd.MM.yyyy";
    private static String DEFAULT_DATETIME_FORMAT = "dd.MM.yyyy HH:mm:ss.SSS";
    private static String DEFAULT_DATE_TIME_SEPARATOR = " ";

    /**
     * Copied once at class initialisation; a context set in CommonSettings afterwards is not seen
     * here.
     */
    private static Context context = CommonSettings.getAppContext();


    public static String getDateAsString(Date date, String target_format) {

        // A null date yields the literal text "null". An invalid pattern makes SimpleDateFormat
        // throw IllegalArgumentException, and the date is then formatted as yyyy-MM-dd instead.
        String dateAsString = "null";

        try {

            if (date == null) {

                dateAsString = "null";

            } else {

                SimpleDateFormat sdf = new SimpleDateFormat(target_format);

                dateAsString = sdf.format(date);

            }

        } catch (IllegalArgumentException e) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            dateAsString = sdf.format(date);

        }

        return dateAsString;

    }

    private static DateFormat getCustomerDateFormat() {

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);

        return dateFormat;

    }

    public static String getCustomerDateFormatPattern() {

        // Relies on the platform returning a SimpleDateFormat, so that its pattern can be read
        // back as text.
        SimpleDateFormat sdf = (SimpleDateFormat) getCustomerDateFormat();

        return sdf.toPattern();

    }

    public static String getDateCustomerAsString(Date date) {

        DateFormat dateFormat = getCustomerDateFormat();

        return dateFormat.format(date);

    }

}
