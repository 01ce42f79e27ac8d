package vips.model.ausdruck;

/**
 * Diese Exception wird geworfen, wenn ein Ausdruck
 * {@link Ausdruck#auswerten(vips.model.wert.BenamterWertSammlung)}
 * fehlerhaft ist.
 *
 */
public class FehlerhafterAusdruckException extends Exception
{

// ----------------------------------------------------------
// Konstruktor
// ----------------------------------------------------------

	/**
	 * Erzeugt eine neue FehlerhafterAusdruckException mit einer deutschen
	 * Fehlermeldung.
	 *
	 * @param nachricht Die Nachricht auf deutsch
	 */
	public FehlerhafterAusdruckException(String nachricht)
	{
		// Checked exception. The German message goes to Exception, and getMessage returns it
		// unchanged.
		super(nachricht);
	}
}
