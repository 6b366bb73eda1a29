/*
 * Callback that receives the clicked view, which can be null, and the chosen item.
 */
package md.qsystems.racommon.controls.Spinners;

import android.view.View;

public interface OnRASpinnerItemClickListener<T> {

	void OnRASpinnerItemClick(View aView, T object);

}
