/*
 * Single callback with no arguments, used to signal that an event happened.
 */
package md.qsystems.racommon.baseobjects;

public interface INotification {

	void notifyEvent();
}
