package vips.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vips.model.events.Beobachtbar;
import vips.model.events.ChangeListener;
import vips.model.events.ChangeListenerSammlung;

/**
 * Singleton, das alle Funktionen enthält, die in allen Struktogrammen
 * aufgerufen werden k&ouml;nnen.
 * Siehe dazu {@link vips.model.Operation Operation}.
 *
 */
public class Lib implements Beobachtbar {
    /**
     * Erzeugt eine neue Lib.
     */
    private Lib() {
    }

    /**
     * Die einzige Instanz dieser Klasse (Singleton). Wird beim ersten Aufruf
     * von {@link #getSingleton() getSingleton} erzeugt.
     */
    private static Lib singleton = null;

    /**
     * Alle registrierten Operationen. Dies ist eine Map von String nach
     * {@link vips.model.Operation Operation}. Nimmt nie <code>null</code>-Werte auf.
     * Die Namen der Operationen (also die Schl&uuml;ssel der Map) sind immer
     * in Gro&szlig;buchstaben.
     */
    private Map operationen = new HashMap();

    /**
     * Verwaltet die Listeners, die sich f&uuml;r Ver&auml;nderungen des
     * Singletons interessieren (also im Wesentlichen f&uuml;r Änderungen der
     * Liste der operationen).
     */
    private ChangeListenerSammlung listeners = new ChangeListenerSammlung();

    /**
     * Liefert die einzige Instanz dieser Klasse
     * ({@link #singleton Singleton}).
     */
    public static Lib getSingleton() {
        // The instance is created lazily on the first call and reused afterwards.
        if (singleton == null)
            singleton = new Lib();
        return singleton;
    }

    /**
     * Liefert einen Iterator &uuml;ber alle registrierten Operationen.
     * Die Reihenfolge kann nicht vorhergesagt werden.
     */
    public Iterator iterator() {
        return operationen.values().iterator();
    }

    /**
     * Registriert eine neue Operation <code>o</code>.
     * Es kann keine zwei Operationen mit gleichem Namen geben.
     *
     * @throws IllegalArgumentException wenn bereits eine Funktion mit dem
     *                                  Namen <code>o.getName()</code>
     *                                  registriert wurde
     */
    public void operationRegistrieren(Operation o) {
        if (o == null)
            throw new IllegalArgumentException("o ist null");
        // This lookup upper-cases the name, so "max" and "MAX" count as duplicates. A null name is
        // rejected inside getOperation.
        if (getOperation(o.getName()) != null)
            throw new IllegalArgumentException(
                                "Es ist bereits eine Operation " +
                                "mit diesem Namen registriert: " + o.getName());
        // The key is stored in upper case so that getOperation can match any spelling. The event
        // is fired only after the map has changed.
        operationen.put(o.getName().toUpperCase(), o);
        listeners.eventAusloesen(this);
    }

    /**
     * Liefert die Operation, die <code>name</code> heisst. Sollte es keine
     * Operation mit dem Namen geben, wird <code>null</code> geliefert.
     *
     * @throws IllegalArgumentException wenn <code>name</code> <code>null</code> ist.
     */
    public Operation getOperation(String name) {
        if (name == null)
            throw new IllegalArgumentException("name ist null");
        return (Operation) operationen.get(name.toUpperCase());
    }

    /**
     * Liefert die Anzahl der registrierten Operationen.
     */
    public int getSize() {
        return operationen.size();
    }


    // Implementation von Beobachtbar


    public void changeListenerHinzufuegen(ChangeListener l) {
        listeners.changeListenerHinzufuegen(l);
    }

    public void changeListenerEntfernen(ChangeListener l) {
        listeners.changeListenerEntfernen(l);
    }
}
