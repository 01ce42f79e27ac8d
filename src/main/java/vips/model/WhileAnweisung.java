package vips.model;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jdom.Element;

import vips.model.ausdruck.Ausdruck;
import vips.model.ausdruck.FehlerhafterAusdruckException;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Wert;

/**
 * Modelliert eine abweisende Schleife.
 */
public class WhileAnweisung extends SchleifenAnweisung implements BedingungsAnweisung {
    /** Bedingung, unter der der Durchlauf fortgesetzt wird. */
    private Ausdruck bedingung;

    /**
     * Erzeugt eine neue Schleife der Form
     * WHILE "bedingung".
     *
     * @param vater     Der AnweisungsContainer, in dem sich diese
     *                  Anweisung befindet.
     * @param index     Position innerhalb des AnweisungsContainers
     * @param bedingung Die für die Weiterführung erforderliche Bedingung
     */
    public WhileAnweisung(AnweisungsContainer vater, int index, Ausdruck bedingung) {
        // Runs after super(...) so the inherited weiterleitung and listeners fields are
        // initialised before setBedingung registers with them.
        super(vater, index);
        setBedingung(bedingung);
    }

    /**
     * Erzeugt eine WhileAnweisung aus einem im XML-Format übergebenen Element
     *
     * @param e XML-Element zur Erzeugung der WhileAnweisung
     *
     * @throws FalschesDateiFormatException wenn das Element ungültig ist
     */
    public WhileAnweisung(Element e) throws FalschesDateiFormatException {
        // Starts with no container and index 0; the statements read below go into this statement's
        // own body.
        super(null, 0);
        
        // auf richtigen Typ überprüfen
        if (!e.getName().equals(getXMLTagName())) {
            // A wrong tag raises IllegalArgumentException, not FalschesDateiFormatException.
            throw new IllegalArgumentException("Typ von e ist ungültig: " + e.getName());
        }
        
        // Initialisierung
        setBedingung(new Ausdruck(e.getAttribute("bedingung").getValue()));

        // Anweisungen im Rumpf anlegen
        Iterator it = e.getChildren().iterator();
        // Children become body statements in document order, each appended at the current body
        // length; a null from createFromXMLElement is skipped.
        while (it.hasNext()) {
            Element einElement = (Element) it.next();
            Anweisung anw = Anweisung.createFromXMLElement(einElement); 
            if (anw != null)
                anw.setContainer(getRumpf(), getRumpf().getLaenge());
        }
    }
    
    /**
     * Führt die Anweisung und alle untergeordneten Anweisungen aus.<br/>
     * Bevor die Anweisungen im Schleifenkörper zum ersten Mal ausgeführt
     * werden, wird die Bedingung ausgewertet.
     *
     * @param einzelschrittLock      Sperr-Objekt für den Einzelschrittmodus
     *
     * @throws BreakException        break innerhalb der Schleife
     * @throws ContinueException     continue innerhalb der Schleife
     * @throws LaufzeitException     bei Laufzeit-Fehlern
     * @throws TerminateException    beim Abbrechen des Programms
     */
    void ausfuehren(Object einzelschrittLock)
        throws BreakException, ContinueException, LaufzeitException, TerminateException
    {
        // Benachrichtige Listener über Beginn der Ausführung
        super.ausfuehren(einzelschrittLock);
                
        // One try covers the first evaluation and every later one, so any expression error ends
        // the loop as a LaufzeitException.
        try {
            // Bedingung vor ersten Schleifendurchlauf überprüfen
            Wert bedingungsWert = bedingung.auswerten(getStruktogramm().getLokaleVariablen());
            // If the condition is false at the start, the body never runs, which is the difference
            // from UntilAnweisung.
            if (!(bedingungsWert.getWert() instanceof Boolean)) {
                throw new LaufzeitException(this, "Bedingung ist kein Wahrheitswert");
            }
            
            // Schleife ausführen, solange die Bedingung erfüllt ist
            while ((Boolean) bedingungsWert.getWert()) {
                // Anweisungen im Rumpf ausführen
                try {
                    getRumpf().ausfuehren(einzelschrittLock);
                } catch (BreakException e) {
                    // break leaves the loop without evaluating the condition again; the empty
                    // ContinueException catch only ends the current pass, so the condition is
                    // still evaluated.
                    break;
                } catch (ContinueException e) {
                }
                
                // Bedingung erneut überprüfen
                bedingungsWert = bedingung.auswerten(getStruktogramm().getLokaleVariablen());
            }
        } catch (FehlerhafterAusdruckException e) {
            throw new LaufzeitException(this, "Fehler in Ausdruck: " + e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     * Es wird geprüft, ob die Bedingung einen Wahrheitswert
     * liefert.
     */
    void pruefen(Collection fehler, BenamterWertSammlung variablen) {
        super.pruefen(fehler, variablen);

        // Bedingung der Schleife überprüfen
        try {
            // This is a static check against the given variables; errors are added to fehler and
            // nothing is thrown.
            Class typ = bedingung.bestimmeTyp(variablen);
            // Bedingung muss logischen Wert haben
            if (typ != Boolean.class) {
                fehler.add(new Fehler(this, "Bedingung ist kein Wahrheitswert"));
            }
        } catch (FehlerhafterAusdruckException e) {
            fehler.add(new Fehler(this, "Fehler in Ausdruck: " + e.getMessage()));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setBedingung(Ausdruck b) {
        if (b == null) {
            throw new IllegalArgumentException("b ist null");
        }
            
        // The old expression is detached first so its later changes are no longer forwarded; on
        // the first call from a constructor the field is still null.
        if (bedingung != null)
            bedingung.changeListenerEntfernen(weiterleitung);
        bedingung = b;
        bedingung.changeListenerHinzufuegen(weiterleitung);
        listeners.eventAusloesen(this);
    }
    
    /**
     * {@inheritDoc}
     */
    public Ausdruck getBedingung() {
        return bedingung;
    }
    
    /** {@inheritDoc} */
    public Element toXMLElement() {
        Element e = new Element(getXMLTagName());
        
        // The attribute name must match the one read by the XML constructor.
        e.setAttribute("bedingung", bedingung.getAusdruck());
        
        // Inhalte des Rumpfes hinzufügen
        Iterator it = getRumpf().iterator();
        while (it.hasNext()) {
            Anweisung anw = (Anweisung) it.next();
            
            Element anwElement = anw.toXMLElement();
            // Statements whose toXMLElement returns null are left out of the saved element.
            if (anwElement != null)
                e.addContent(anwElement);
        }
        
        return e;
    }
    
    /**
     * Liefert den Tag-Namen, der verwendet wird, wenn dieses
     * Objekt als XML gespeichert oder geladen wird.
     */
    public static String getXMLTagName() {
        return "while_anweisung";
    }
        
        
    /**
     * {@inheritDoc}
     * Zusätzlich wird genug Platz für die Schleifenbedingung reserviert.
     */
    Point berechneBevorzugteGroesse(GC gc) {
        Point rumpfGr = getRumpf().berechneBevorzugteGroesse(gc);
        // 15 pixels on the left for the loop bar; with a 100x40 body and 80x14 text the result is
        // max(115, 90) = 115 wide and hoeheAnpassen(24) + hoeheAnpassen(40) high.
        rumpfGr.x += 15;
        rumpfGr.y = hoeheAnpassen(rumpfGr.y);
        
        Point textGr = gc.textExtent(anzeigeText());
        textGr.x += 10; // 10 Pixel Platz für Beschriftung
        textGr.y = hoeheAnpassen(textGr.y + 10);        
        
        return new Point(Math.max(rumpfGr.x, textGr.x), textGr.y + rumpfGr.y);
    }

    /**
     * {@inheritDoc}
     * Die Darstellung der Anweisung wird danach auf den
     * <code>gc</code> gezeichnet. Die Beschriftung wird 5 Punkte unter
     * der Oberkante ausgegeben.
     */
    void zeichne(GC gc) {
        Color alterHintergrund = gc.getBackground();
        if (getHintergrund() != null)
            gc.setBackground(getHintergrund());
        gc.fillRectangle(getX(), getY(), getBreite(), getHoehe());
        gc.setBackground(alterHintergrund);

        // Beschriftung (bezogen auf die bedingung)
        Point textGr = gc.textExtent(anzeigeText());
        // The label is centred horizontally, 5 pixels below the upper edge, because the condition
        // strip sits above the body.
        gc.drawText(anzeigeText(), getX() + getBreite()/2 - textGr.x/2, getY()+5, true);
        
        // Anpassen der Breite und Position des Rumpfes
        int bedingungsHoehe = hoeheAnpassen(textGr.y + 10);
        // This must use the same strip height as berechneBevorzugteGroesse; for a width of 200 the
        // body gets 185 and the height left under the strip.
        Point rumpfGr = new Point(getBreite()-15, getHoehe()-bedingungsHoehe);
        getRumpf().setGroesse(rumpfGr);
        // The body starts below the condition strip, unlike UntilAnweisung where it starts at the
        // top.
        getRumpf().setPos(new Point(getX()+15, getY()+bedingungsHoehe));
        
        // Rumpf zeichnen
        getRumpf().layout(gc);
        getRumpf().zeichne(gc);

        // Rahmen zeichnen
        gc.drawRectangle(getX(), getY(), getBreite(), getHoehe());
    }
    
    /**
     * Erzeugt den Text, der oben in der WhileAnweisung angezeigt
     * wird.
     */
    private String anzeigeText() {
        return "während " + bedingung.getAusdruck(); 
    }
}
