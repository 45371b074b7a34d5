/*
 * Abstracts a key-value store of string and integer settings, with separate edit and commit calls.
 */
package net.garvavex.solitaire.game;

public interface Preferences {

	String getString(String key, String defValue);
	void putString(String key, String value);
	public int getInt(String key, int defValue);
	public void putInt(String key, int value);

	public void edit();
	public void commit();
}
