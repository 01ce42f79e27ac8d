package vips.model;

/**
 * @ingroup model
 *
 * Wird ausgelöst wenn beim Lesen einer XML-Datei ein Fehler aufgetreten ist.
 */
public class FalschesDateiFormatException extends Exception {
	/**
	 * Erzeugt eine neue FalschesDateiFormatException die den übergebenen String als Nachricht enthält.
	 *
	 * @param message Nachricht, die darauf hinweist worum der Fehler geht
	 */
	public FalschesDateiFormatException(String message) {
		// The message is the only content. ForAnweisung places the offending direction string in
		// it.
		super(message);
	}
}
