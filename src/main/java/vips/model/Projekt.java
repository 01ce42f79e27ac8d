package vips.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import vips.model.events.Beobachtbar;
import vips.model.events.ChangeListener;
import vips.model.events.ChangeListenerSammlung;
import vips.model.wert.BenamterWertSammlung;

/**
 * Verwaltet ein Projekt-Modell.
 * Bildet das oberste Element eines Programmes.
 * Hauptaufgabe ist, dargestellte Struktogramme zu verwalten.
 *
 */
public class Projekt implements Beobachtbar {
    public Projekt() {
        struktos = new HashMap();
        globaleVars = new BenamterWertSammlung(null);
    }

    /**
     * Erzeugt ein Projekt, das in e gespeichert wurde.
     * Die Strukogramme sind voll funktionsfaehig, ihr Projekt ist gesetzt.
     *
     * @throws FalschesDateiFormatException  wenn das projekt_element nicht im
     *                                       erwarteten Format ist
     * @throws IllegalArgumentException wenn e kein projekt-Element ist.
     */
    public Projekt(Element e) throws FalschesDateiFormatException {
        if (!e.getName().equals("projekt"))
            throw new IllegalArgumentException("e ist kein projekt-Element");
        Element varElement = e.getChild("variablen");
        if (varElement != null)
            globaleVars = new BenamterWertSammlung(varElement, null);
        else
            globaleVars = new BenamterWertSammlung(null);

        // die Struktogramme werden erst nach den globalen Variablen eingelesen
        struktos = new HashMap();
        // The map is created empty before the loop. Each Struktogramm is built first and only then
        // linked to this project.
        List struktoElemente = e.getChildren("struktogramm");
        Iterator it = struktoElemente.iterator();
        while (it.hasNext()) {
            Element struktoElement = (Element) it.next();
            Struktogramm s = new Struktogramm(struktoElement);
            s.setProjekt(this);
        }
    }

    /**
     * Führt das Programm aus, d.h. startet das Struktogramm main
     *
     * @throws LaufzeitException wenn es kein Main-Struktogramm gibt
     *                                   oder das Main-Struktogramm Parameter
     *                                   verlangt
     */
    public void ausfuehren(Object einzelschrittLock) throws LaufzeitException {
        // The lookup is case-insensitive, so "Main" or "MAIN" are found as well.
        Struktogramm main = getStruktogramm("main");
        if (main == null)
            throw new LaufzeitException(null, "Es wurde kein Struktogramm mit " +
                                              "dem Namen \"main\" gefunden");

        Iterator it = main.parameterIterator();
        // A main that expects parameters is rejected, because the run passes an empty parameter
        // map.
        if (it.hasNext())
            throw new LaufzeitException(null, "Das Main-Struktogramm darf " +
                                                           "keine Parameter erwarten");
        try {
			main.aufrufen(new HashMap(), einzelschrittLock);
		} catch (TerminateException e) {
			// A TerminateException ends the run normally and is not reported to the caller.
			;
		}
    }

    public BenamterWertSammlung getGlobaleVariablen() {
        return globaleVars;
	}
	

	public Struktogramm getStruktogramm(String name) {
        if (name == null)
            throw new IllegalArgumentException("name ist null");
		// Keys are stored in upper case, so names match regardless of case.
		return (Struktogramm) struktos.get(name.toUpperCase());
	}

    /**
     * Erzeugt einen Iterator &uuml;ber alle Struktogramme,
     * (also Objekte der Klasse Struktogramm) dieses Projektes.
     * Entfernen darf man &uuml;ber diesen Iterator nicht.
     */
    public Iterator iterator() {
        return struktos.values().iterator();
    }

    /**
     * Liefert ein Array mit allen Struktogrammen dieses Projektes. Die
     * Ergebnisse stimmen mit den Ergebnissen von
     * <code>Projekt.iterator()</code> &uuml;berein.
     */
    public Struktogramm[] getStruktogramme() {
        // This returns a new array. Later changes to the project do not affect it.
        return (Struktogramm[]) struktos.values().toArray(new Struktogramm[0]);
    }


    /**
     * Klasse Projekt verwaltet eine Liste mit allen dargestellten
     * Struktogrammen. Map von String (Name) nach Struktogramm.
     */
    private Map struktos;

    private BenamterWertSammlung globaleVars;


    /*
     * Fuegt ein neues Struktogramm in diesem Projekt ein.
     * Das Struktogramm muss einen Namen besitzen, der noch nicht existiert.
     */
    void struktogrammHinzufuegen(Struktogramm s) {
        if (s == null)
            throw new IllegalArgumentException("s ist null");
        // The duplicate check is case-insensitive, just like the key that is stored.
        if (getStruktogramm(s.getName()) != null)
            throw new RuntimeException("Es existiert bereits ein " +
                                       "Struktogramm mit Namen " + s.getName());
        struktos.put(s.getName().toUpperCase(), s);
        listeners.eventAusloesen(this);
    }

    /*
     * Entfernt ein Struktogramm aus diesem Projekt.
     */
    void struktogrammEntfernen(Struktogramm s) {
        if (s == null)
            throw new IllegalArgumentException("s ist null");
        // Removal goes by the upper-cased name. An unknown name is an error and fires no event.
        if (struktos.remove(s.getName().toUpperCase()) == null)
            throw new RuntimeException("Es existiert kein " +
                                       "Struktogramm mit Namen " + s.getName());
        listeners.eventAusloesen(this);
    }


    // Listeners Verwaltung


    /**
     * Verwaltet, welche {@link vips.model.events.ChangeListener ChangeListener}s
     * von diesem {@link vips.model.events.Beobachtbar Beobachtbar} wissen und
     * benachrichtigt diese, wenn es notwendig ist.
     */
    private ChangeListenerSammlung listeners = new ChangeListenerSammlung();

    public void changeListenerHinzufuegen(ChangeListener l) {
        listeners.changeListenerHinzufuegen(l);
    }

    public void changeListenerEntfernen(ChangeListener l) {
        listeners.changeListenerEntfernen(l);
    }

    
    // Einzelschrittmodus

    
    /**
     * Liste aller EinzelschrittListener.
     */
    private List einzelschrittListeners = new ArrayList();
    
    /**
     * Registriert einen EinzelschrittListener.
     */
    public void einzelschrittListenerHinzufuegen(EinzelschrittListener l) {
        if (l == null)
            throw new IllegalArgumentException("l ist null");
        // The list allows duplicates. A listener added twice is notified twice, and each remove
        // call takes out one entry.
        einzelschrittListeners.add(l);
    }

    /**
     * Entfernt einen EinzelschrittListener.
     */
    public void einzelschrittListenerEntfernen(EinzelschrittListener l) {
        if (l == null)
            throw new IllegalArgumentException("l ist null");
        einzelschrittListeners.remove(l);
    }

    /**
     * L&ouml;st ein Event aus, das &uuml;ber die n&auml;chste auszuf&uuml;hrende
     * Anweisung informiert.
     */
    protected void einzelschrittEventAusloesen(Anweisung a) {
        if (a == null)
            throw new IllegalArgumentException("a ist null");
        Iterator it = einzelschrittListeners.iterator();
        // Listeners are notified in the order they were registered.
        while (it.hasNext()) {
            EinzelschrittListener l = (EinzelschrittListener) it.next();
            l.naechsteAnweisung(a);
        }
    }


    // Speicherbar


    /**
     * Erzeugt ein JDOM-Element, das die Daten dieses Projekts speichert.
     * Dieses Element kann und soll nicht ver&auml;nder werden.
     */
    public Element toXMLElement() {
        Element e = new Element("projekt");
        // The variables are written before the Struktogramme, in the order the constructor reads
        // them. The Struktogramm order follows the map and is unpredictable.
        Element variablenElement = globaleVars.toXMLElement();
        e.addContent(variablenElement);
        Iterator it = iterator();
        while (it.hasNext()) {
            Struktogramm strukto = (Struktogramm) it.next();
            Element struktoElement = strukto.toXMLElement();
            e.addContent(struktoElement);
        }
        return e;
	}
}
