package vips.model;

import java.util.Collection;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jdom.Element;

import vips.model.ausdruck.Ausdruck;
import vips.model.ausdruck.FehlerhafterAusdruckException;
import vips.model.wert.BenamterWert;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Variable;
import vips.model.wert.Wert;

/**
 * Modelliert eine Zuweisung eines Ausdrucks an eine Variable
 */
public class ZuweisungsAnweisung extends Anweisung {
    /** Name der Variablen, die den zuzuweisenden Wert enthalten soll */
    private String variable;
    
    /** Ausdruck, dessen Wert einer Variablen zugewiesen werden soll */
    private Ausdruck ausdruck;

    /**
     * Erzeugt eine neue Zuweisung in der Form
     * variable := ausdruck
     *
     * @param vater     Der AnweisungsContainer, in dem sich diese
     *                  Anweisung befindet.
     * @param index     Position innerhalb des AnweisungsContainers
     * @param variable  Variablenname, der den Wert enthalten soll
     * @param ausdruck  Ausdruck, dessen Wert zugewiesen werden soll 
     */
    public ZuweisungsAnweisung(AnweisungsContainer vater, int index, 
                               String variable, Ausdruck ausdruck) 
    {
        // The name is set before the expression; both setters reject null, so neither field is
        // null after construction.
        super(vater, index);
        setVariablenName(variable);
        setAusdruck(ausdruck);
    }

    /**
     * Erzeugt eine ZuweisungsAnweisung aus einem im XML-Format übergebenen Element
     *
     * @param e XML-Element zur Erzeugung der ZuweisungsAnweisung
     *
     * @throws IllegalArgumentException wenn der übergebene Element-Parameter ungültig ist
     */
    public ZuweisungsAnweisung(Element e) {
        // Starts with no container and index 0.
        super(null, 0);
        
        // auf richtigen Typ überprüfen
        if (!e.getName().equals(getXMLTagName())) {
            // A wrong tag raises IllegalArgumentException; both attributes "variable" and "wert"
            // must be present.
            throw new IllegalArgumentException("Typ von e ist ungültig: " + e.getName());
        }
        
        // Initialisierung
        setVariablenName(e.getAttribute("variable").getValue());
        setAusdruck(new Ausdruck(e.getAttribute("wert").getValue()));
    }

    /**
     * Weist der Variablen den durch den Ausdruck ermittelten Wert zu.
     *
     * @param einzelschrittLock      Sperr-Objekt für den Einzelschrittmodus
     *
     * @throws BreakException        Darf nie geworfen werden
     * @throws ContinueException     Darf nie geworfen werden
     * @throws LaufzeitException     bei Laufzeit-Fehlern
     * @throws TerminateException    beim Abbrechen des Programms
     */
    void ausfuehren(Object einzelschrittLock) 
        throws BreakException, ContinueException, LaufzeitException, TerminateException 
    {
        // Benachrichtige Listener über Beginn der Ausführung
        super.ausfuehren(einzelschrittLock);
        
        // Variable abfragen
        BenamterWert bw = getStruktogramm().getLokaleVariablen().getWert(variable);
        // The name is looked up again on every execution, so a missing variable is only reported
        // when this statement runs.
        if (bw == null)
            throw new LaufzeitException(this, "Variable unbekannt: \"" + variable + "\"");
        // Only a Variable can be assigned; any other BenamterWert is treated as a constant.
        if (!(bw instanceof Variable)) 
            throw new LaufzeitException(this, "\"" + variable + "\" ist eine Konstante");
        Variable v = (Variable) bw;
        
        // Wert abfragen
        Wert neuerWert;
        // The expression is evaluated before the type check, so an evaluation error is reported
        // ahead of a type mismatch.
        try {
            neuerWert = ausdruck.auswerten(getStruktogramm().getLokaleVariablen());
        } catch (FehlerhafterAusdruckException e) {
            throw new LaufzeitException(this, "Fehler in Ausdruck: " + e.getMessage());
        }
                
        // überprüfen, ob die Typen zuweisungskompatibel sind
        if (!Variable.istZuweisbar(v.getWert().getClass(), neuerWert.getWert().getClass()))
            throw new LaufzeitException(this, "Typen sind nicht zuweisungskompatibel: " +
                Wert.typToString(v.getWert().getClass()) + " und " +
                Wert.typToString(neuerWert.getWert().getClass()));
        
        // Zuweisen
        v.setWert(neuerWert.getWert());
    }

    /**
     * {@inheritDoc}
     * Prüft, ob die Variable existiert und der Ausdruck
     * verträgliche Typen besitzt.
     */
    void pruefen(Collection fehler, BenamterWertSammlung variablen) {
        // All problems are collected rather than stopping at the first, so one call can add both a
        // variable error and an expression error.
        super.pruefen(fehler, variablen);

        Variable v = null;
        // Variable überprüfen
        BenamterWert bw = variablen.getWert(variable);
        // v stays null for an unknown name or a constant, which skips the type check below.
        if (bw == null)
            fehler.add(new Fehler(this, "Variable unbekannt: \"" + variable + "\""));
        else if (!(bw instanceof Variable)) 
            fehler.add(new Fehler(this, "\"" + variable + "\" ist eine Konstante"));
        else
            v = (Variable) bw;

        // Ausdruck überprüfen
        Class ausdruckTyp = null;
        try {
            ausdruckTyp = ausdruck.bestimmeTyp(variablen);
        } catch (FehlerhafterAusdruckException e) {
            fehler.add(new Fehler(this, "Fehler in Ausdruck: " + e.getMessage()));
        }
        
        // Typen überprüfen
        if (ausdruckTyp != null && v != null)
            if (!Variable.istZuweisbar(v.getWert().getClass(), ausdruckTyp)) {
                fehler.add(new Fehler(this, "Typen sind nicht zuweisungskompatibel: " + 
                    Wert.typToString(v.getWert().getClass()) + " und " +
                    Wert.typToString(ausdruckTyp)));
            }
    }

    /**
     * Legt den Namen der Variablen fest, die den berechneten neuen Wert
     * enthalten soll.
     * 
     * @param varName Variablenname
     * 
     * @throws IllegalArgumentException falls <code>varName</code>
     *                                  <code>null</code> ist.
     */
    public void setVariablenName(String varName) {
        // Only null is rejected; whether the name exists is checked in pruefen and ausfuehren.
        if (varName == null) 
            throw new IllegalArgumentException("varName ist null");
        
        variable = varName;
        
        listeners.eventAusloesen(this);
    }
    
    /**
     * Liefert den Namen der Variablen, die den resultierenden Wert enthalten soll
     */
    public String getVariablenName() {
        return variable;
    }
        
    /**
     * Weist dem Zuweisungsausdruck einen neuen Ausdruck zu.
     * 
     * @param neuerAusdruck Zuzuweisender Ausdruck
     * 
     * @throws IllegalArgumentException falls <code>neuerAusdruck</code>
     *                                  <code>null</code> ist.
     */
    public void setAusdruck(Ausdruck neuerAusdruck) {
        if (neuerAusdruck == null) 
            throw new IllegalArgumentException("neuerAusdruck ist null");
        
        // The old expression is detached first so its changes are no longer forwarded; on the
        // first call the field is still null.
        if (ausdruck != null)
            ausdruck.changeListenerEntfernen(weiterleitung);
        ausdruck = neuerAusdruck;
        ausdruck.changeListenerHinzufuegen(weiterleitung);
        
        listeners.eventAusloesen(this);
    }
    
    /**
     * Liefert den Ausdruck zur Berechnung des Zuweisungswertes
     */
    public Ausdruck getAusdruck() {
        return ausdruck;
    }

    /** {@inheritDoc} */
    public Element toXMLElement() {
        Element e = new Element(getXMLTagName());
        
        // These attribute names must match those read by the XML constructor.
        e.setAttribute("variable", variable);
        e.setAttribute("wert", ausdruck.getAusdruck());
        
        return e;
    }
    
    /**
     * Liefert den Tag-Namen, der verwendet wird, wenn dieses
     * Objekt als XML gespeichert oder geladen wird.
     */
    public static String getXMLTagName() {
        return "zuweisungs_anweisung";
    }
        
    /**
     * {@inheritDoc}
     * Ein Zuweisungsblock erhält eine Breite, die dem Text
     * entspricht. Die Höhe wird anhand der Standardhöhe
     * festgelegt.
     */
    Point berechneBevorzugteGroesse(GC gc) {
        Point textGr = gc.textExtent(anzeigeText());
        // For text 50x14 the block is 60 wide and hoeheAnpassen(24) high, leaving a 5-pixel margin
        // on each side.
        return new Point(textGr.x+10, hoeheAnpassen(textGr.y+10));
    }
    
    /**
     * {@inheritDoc}
     * Die Anweisung wird danach auf den
     * <code>gc</code> gezeichnet. Die Beschriftung wird in der Mitte
     * der Anweisung ausgegeben.
     */
    void zeichne(GC gc) {
        Color alterHintergrund = gc.getBackground();
        if (getHintergrund() != null)
            gc.setBackground(getHintergrund());
        gc.fillRectangle(getX(), getY(), getBreite(), getHoehe());
        gc.setBackground(alterHintergrund);

        
        Point textGr = gc.textExtent(anzeigeText());
        // The label is centred in both directions; with width 120 and text width 60 it starts at
        // getX() + 30.
        gc.drawText(anzeigeText(), getX() + getBreite()/2 - textGr.x/2, 
            getY() + getHoehe()/2 - textGr.y/2, true);

        // Rahmen zeichnen
        gc.drawRectangle(getX(), getY(), getBreite(), getHoehe());
    }
    
    /**
     * Liefert den auf dem Zuweisungsblock anzuzeigenden Text 
     */
    private String anzeigeText() {
        return variable + " := " + ausdruck.getAusdruck();
    }
}
