package vips.model;

/**
 * @ingroup model
 *
 * Wird ausgelöst wenn in einer BreakAnweisung ein Break ausgeführt wird.
 *
 * Muss innerhalb von einer SchleifenAnweisung gefangen werden.
 */
public class BreakException extends Exception {
	/**
	 * Anweisung, die den Break-Befehl ausgelöst hat
	 */
	public Anweisung ausloeser;

	/**
	 * Erzeugt eine neue BreakException, die vom 'ausloeser' ausgelöst wurde.
	 *
	 * @param ausloeser Der Auslöser der BreakException
	 */
	public BreakException(Anweisung ausloeser) {
		// Null is refused, so a catching loop can always read ausloeser.
		if(ausloeser == null)
			throw new IllegalArgumentException("ausloeser ist null");

		this.ausloeser = ausloeser;
	}
}
