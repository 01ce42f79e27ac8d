package vips.model;

/**
 * @ingroup model
 *
 * Wird ausgelöst wenn in einer ContinueAnweisung ein Continue ausgeführt wird.
 *
 * Muss innerhalb von einer SchleifenAnweisung gefangen werden.
 */
public class ContinueException extends Exception {
	/**
	 * Anweisung, die den Continue-Befehl ausgelöst hat
	 */
	public Anweisung ausloeser;

	/**
	 * Erzeugt eine neue ContinueException, die vom 'ausloeser' ausgelöst wurde.
	 *
	 * @param ausloeser Der Auslöser der ContinueException
	 */
	public ContinueException(Anweisung ausloeser) {
		// Null is refused, so a catching loop can always read ausloeser.
		if(ausloeser == null)
			throw new IllegalArgumentException("ausloeser ist null");

		this.ausloeser = ausloeser;
	}
}
