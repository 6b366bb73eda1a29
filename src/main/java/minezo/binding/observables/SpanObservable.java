/*
 * Observable holding a Span (target object, start, end, flags); its constructor passes null to the
 * base.
 */
package minezo.binding.observables;

import minezo.binding.Observable;

public class SpanObservable extends Observable<SpanObservable.Span> {

	protected SpanObservable() {
		super(null);
	}
	
	public static class Span {
		
		public Object What = null;
		public int Start = 0;
		public int End = 0;
		public int Flags = 0;
	}
}
