package md.qsystems.android.binding.widget.bindableSpinner.data;

/**
 * Source of the values a BindableSpinner offers.
 */
public interface DataSource {

}
