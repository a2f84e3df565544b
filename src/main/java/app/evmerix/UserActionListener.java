/*
 * Callback taking a user event named by a plain string.
 */
package app.evmerix;

public interface UserActionListener {
	public void UserAction(String Event);
}
