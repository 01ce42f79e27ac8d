package vips.model;

import java.util.EventListener;

/**
 * @ingroup model
 *
 * Wird von Anweisung-Objekten ausgelöst, wenn sie
 * die Anweisung vor dem Ausführen an den Einzelschrittlistener melden.
 *
 * Der Einzelschrittlistener wird daraufhin die Anweisung hervorheben,
 * damit diese wiedererkennbar wird.
 *
 * Die Anweisung legt sich dann auf ein Einzelschritt-Lock fest,
 * welches erst benachrichtigt wird, wenn der Benutzer einen Schritt
 * weiter gehen will. Solange wird an der Stelle der Thread
 * der Ausführung gewartet, sofern die Ausführung nicht abgebrochen wird.
 */
public interface EinzelschrittListener extends EventListener {
	/**
	 * Wird aufgerufen, wenn eine Anweisung ausgeführt wird.
	 *
	 * @param anw Die auszuführende Anweisung
	 */
	public void naechsteAnweisung(Anweisung anw);
}
