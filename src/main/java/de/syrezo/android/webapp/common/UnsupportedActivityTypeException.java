/*
 * Checked exception that ItemManager throws for an item type mapped to no activity; the message
 * names that type.
 */
package de.syrezo.android.webapp.common;

public class UnsupportedActivityTypeException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public UnsupportedActivityTypeException() {
	    super();
	}
	
	public UnsupportedActivityTypeException(final String message) {
	    super(message);
	}

}
