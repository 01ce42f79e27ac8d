package vips.model;

/**
 * @ingroup model
 *
 * Zur Darstellung eines Fehlers, der in einem Element aufgetreten ist.
 */
public class Fehler {
	/**
	 * Quelle des Fehlers
	 */
	private Object quelle;
	
	/**
	 * Enthält die Beschreibung des Fehlers
	 */
	private String beschreibung;
	
	/**
	 * Erzeugt ein neues Fehler-Objekt.
	 * 
	 * @param quelle Objekt in dem der Fehler liegt
	 * @param beschreibung Zeichenkette, die den Fehler näher beschreibt
	 */
	public Fehler(Object quelle, String beschreibung) {
		// The description is checked first, so when both arguments are null the message names
		// beschreibung.
		if(beschreibung == null) {
			throw new IllegalArgumentException("beschreibung ist null");
		}
		if(quelle == null) {
			throw new IllegalArgumentException("quelle ist null");
		}
		// Both fields are set only here and have no setters, so a Fehler stays unchanged after
		// construction.
		this.quelle = quelle;
		this.beschreibung = beschreibung;
	}
	
	/**
	 * Liefert die Quelle des Fehlers zurück.
	 * @return Fehlerquelle
	 */
	public Object getQuelle() {
		return quelle;
	}
	
	/**
	 * Gibt die Beschreibung des Fehlers zurück.
	 * @return Beschreibung des Fehlers
	 */
	public String getBeschreibung() {
		return beschreibung;
	}
}
