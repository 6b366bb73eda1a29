/*
 * Holds a criminal record request as bindable observables with a toString listing every field; all
 * fields start null and nothing here creates them.
 */
package md.gov.mai.model;

import minezo.binding.observables.ObjectObservable;
import minezo.binding.observables.StringObservable;

public class CriminalRecordModel {

	public StringObservable nrCerere;
	public StringObservable dataCompletarii;
	public StringObservable codulPersonal;
	public ObjectObservable tipulCererii;
	public ObjectObservable limbaPentruEmiterea;
	public ObjectObservable punctulElibirarii;

	@Override
	public String toString() {
		return "CriminalRecordModel [nrCerere=" + nrCerere + ", dataCompletarii=" + dataCompletarii
			+ ", codulPersonal=" + codulPersonal + ", tipulCererii=" + tipulCererii
			+ ", limbaPentruEmiterea=" + limbaPentruEmiterea + ", punctulElibirarii="
			+ punctulElibirarii + "]";
	}
}
