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
 * Eine If-Anweisung. Basiert auf dem Muster
 * <code>if Bedingung then Anweisung end if</code>.<br><br>
 * Die if-Anweisung stellt <em>structured event forwarding</em> zur
 * Verf&uuml;gung.
 * D.h. &Auml;nderungen der Bedingung und der Kindanweisungen (also der
 * Anweisungen innerhalb der Zweige) werden durch ein eigenes Change-Event
 * beobachtet und an Listeners dieser If-Anweisung weiter gemeldet.
 *
 */
public class IfAnweisung extends Anweisung implements BedingungsAnweisung {
    /**
     * Der Anweisungs-Container, der die Anweisungen f&uuml;r den true-Zweig
     * enth&auml;t. Ist niemals null. H&ouml;rt auf Ver&auml;nderungen.
     */
    private AnweisungsContainer jaZweig;

    /**
     * Der Anweisungs-Container, der die Anweisungen f&uuml;r den false-Zweig
     * enth&auml;t. Ist niemals null. H&ouml;rt auf Ver&auml;nderungen.
     */
    private AnweisungsContainer neinZweig;

    /**
     * Die Bedingung, die &uuml;ber true oder false entscheidet.
     */
    private Ausdruck bedingung;

    /**
     * Erzeugt eine neue if-Anweisung, die in <code>vater</code> an Position
     * <code>index</code> stehen soll. Dies ist also nicht zwangsweise der
     * true-Zweig oder false-Zweig von <code>vater</code>.
     */
    public IfAnweisung(AnweisungsContainer vater, int index,
                       Ausdruck bedingung)
    {
        // The branch containers are created and subscribed before setBedingung runs, because
        // setBedingung fires a change event and later changes inside either branch must already be
        // forwarded.
        super(vater, index);
        jaZweig = new AnweisungsContainer(this);
        jaZweig.changeListenerHinzufuegen(weiterleitung);
        neinZweig = new AnweisungsContainer(this);
        neinZweig.changeListenerHinzufuegen(weiterleitung);
        setBedingung(bedingung);
    }

    /**
     * Erzeugt eine neue If-Anweisung aus einem JDOM-Element. Das Element ist
     * in der Klasse <code>Anweisung</code> n&auml;her beschrieben.
     *
     * @throws FalschesDateiFormatException wenn das Element nicht im erwarteten
     *                      Format ist.
     * @throws IllegalArgumentexception wenn e kein if_anweisung-Element ist.
     */
    public IfAnweisung(Element e) throws FalschesDateiFormatException {
        // The condition passed here is replaced by the value of the bedingung attribute. A fresh
        // statement has no container until it is attached elsewhere.
        this(null, 0, new Ausdruck(""));

        if (!e.getName().equals(getXMLTagName()))
            throw new IllegalArgumentException("Typ von e ist ungültig: "
                                               + e.getName());

        // The bedingung attribute is required. Missing true_zweig or false_zweig children leave
        // that branch empty.
        setBedingung(new Ausdruck(e.getAttribute("bedingung").getValue()));
        Element trueElement = e.getChild("true_zweig");
        if (trueElement != null) {
            Iterator it = trueElement.getChildren().iterator();
            while (it.hasNext()) {
                Element einElement = (Element) it.next();
                Anweisung anw = Anweisung.createFromXMLElement(einElement);
                // Children for which createFromXMLElement returns null are skipped. Each child is
                // appended at the current length, so the file order is kept.
                if (anw != null)
                    anw.setContainer(getZweig(true),
                                     getZweig(true).getLaenge());
            }
        }
        Element falseElement = e.getChild("false_zweig");
        if (falseElement != null) {
            Iterator it = falseElement.getChildren().iterator();
            while (it.hasNext()) {
                Element einElement = (Element) it.next();
                Anweisung anw = Anweisung.createFromXMLElement(einElement);
                if (anw != null)
                    anw.setContainer(getZweig(false),
                                     getZweig(false).getLaenge());
            }
        }
    }
    
    
    void ausfuehren(Object einzelschrittLock)
        throws BreakException, ContinueException, LaufzeitException, TerminateException
    {
        super.ausfuehren(einzelschrittLock);
        try {
            // The condition is evaluated against the local variables of the owning Struktogramm. A
            // value that is not a Boolean is a runtime error.
            Wert bedingungsWert = bedingung.auswerten(getStruktogramm().
                                                      getLokaleVariablen());
            if (!(bedingungsWert.getWert() instanceof Boolean))
                throw new LaufzeitException(this, "Bedingung ist kein Wahrheitswert");
            // Break and continue exceptions from the chosen branch pass through unchanged to the
            // enclosing statements.
            getZweig((Boolean) bedingungsWert.getWert()).
                ausfuehren(einzelschrittLock);
        } catch (FehlerhafterAusdruckException e) {
            // Expression errors are rewrapped with this statement as the source, so the caller can
            // locate the failing If.
            throw new LaufzeitException(this, "Fehler in Ausdruck: " +
                                        e.getMessage());
        }
    }

    void pruefen(Collection fehler, BenamterWertSammlung variablen) {
        super.pruefen(fehler, variablen);
        // Both branches are checked even when the condition itself is faulty, so one run reports
        // every error.
        jaZweig.pruefen(fehler, variablen);
        neinZweig.pruefen(fehler, variablen);

        try {
            Class typ = bedingung.bestimmeTyp(variablen);
            // The type is compared by identity, so only exactly Boolean.class counts as valid.
            if (typ != Boolean.class) {
                fehler.add(new Fehler(this, "Bedingung ist kein Wahrheitswert"));
            }
        } catch (FehlerhafterAusdruckException e) {
            fehler.add(new Fehler(this, "Fehler in Ausdruck: " + e.getMessage()));
        }
    }


    // Implementation von BedingungsAnweisung


    public AnweisungsContainer getZweig(boolean bedingungsWert) {
        if (bedingungsWert)
            return jaZweig;
        else
            return neinZweig;
    }


    public void setBedingung(Ausdruck neueBedingung) {
        if (neueBedingung == null)
            throw new IllegalArgumentException("neueBedingung ist null");
        // The old expression is unsubscribed first. Otherwise its later changes would still be
        // forwarded as changes of this statement. On the first call from the constructor bedingung
        // is still null.
        if (bedingung != null)
            bedingung.changeListenerEntfernen(weiterleitung);

        bedingung = neueBedingung;
        bedingung.changeListenerHinzufuegen(weiterleitung);
        listeners.eventAusloesen(this);
    }

    public Ausdruck getBedingung() {
        return bedingung;
    }

    // Implementation von Speicherbar


    public Element toXMLElement() {
        Element e = new Element(getXMLTagName());
        e.setAttribute("bedingung", bedingung.getAusdruck());

        // Both branch elements are always written, even when a branch is empty. Children whose
        // toXMLElement returns null are left out.
        Element trueElement = new Element("true_zweig");
        Iterator it = getZweig(true).iterator();
        while (it.hasNext()) {
            Anweisung anw = (Anweisung) it.next();
            Element anwElement = anw.toXMLElement();
            if (anwElement != null)
                trueElement.addContent(anwElement);
        }
        e.addContent(trueElement);

        Element falseElement = new Element("false_zweig");
        it = getZweig(false).iterator();
        while (it.hasNext()) {
            Anweisung anw = (Anweisung) it.next();
            Element anwElement = anw.toXMLElement();
            if (anwElement != null)
                falseElement.addContent(anwElement);
        }
        e.addContent(falseElement);

        return e;
    }

    /**
     * Gibt den Namen des Tags des XML-Elements zur&uuml;ck, das von dieser
     * Anweisung erzeugt wird.
     */
    public static String getXMLTagName() {
        return "if_anweisung";
    }


    // Implementation von Anweisung


    void hintergrundZuruecksetzen() {
        super.hintergrundZuruecksetzen();
        jaZweig.hintergrundZuruecksetzen();
        neinZweig.hintergrundZuruecksetzen();
    }

    Anweisung getAnweisungAnPos(Point pos) {
        // The outer bounds are checked first. Inside them the true branch wins over the false
        // branch. A point in the condition header yields this statement.
        if (super.getAnweisungAnPos(pos) != null) {
            // Ab hier wird entweder eine Anweisung oder this zurueckgegeben
            Anweisung kandidat = jaZweig.getAnweisungAnPos(pos);
            if (kandidat != null)
                return kandidat;
            else {
                kandidat = neinZweig.getAnweisungAnPos(pos);
                if (kandidat != null)
                    return kandidat;
                else
                    return this;
            }
        } else
            return null;
    }

    /**
     * Die H&ouml;he des Teils, wo true bzw. false draufsteht. Muss sogar zum
     * H&ouml;he der Anzeige des Bedingungswertes hinzuaddiert werden.
     */
    private final int JA_NEIN_TEIL_HOEHE = 30;

    /**
     * &Uuml;berlagert
     * {@link vips.model.Anweisung#berechneBevorzugteGroesse(GC) berechneBevorzugteGroesse} der superklasse.
     * 
     * Die bevorzugte Breite ist entweder die Breite des Textes plus 5 Pixel
     * linker und 5 pixel rechter Abstand oder die Summe beider bevorzugten
     * Breiten der beiden Zweige minus ein, je nachdem, was gr&ouml;&szlig;er ist.<br><br>
     * Die bevorzugte H&ouml;he ist die H&ouml;he des Textes plus f&uuml;nf Pixel
     * Abstand plus der H&ouml;he des wahr/falsch-Teils plus der bevorzugten
     * H&ouml;he des gr&ouml;&szlig;eren Seitenzweiges.
     */
    Point berechneBevorzugteGroesse(GC gc) {
        Point textGr = gc.textExtent(anzeigeText());
        // This adds 5 pixels of margin on each side of the condition text.
        textGr.x += 10;
        textGr.y = hoeheAnpassen(textGr.y + 5 + JA_NEIN_TEIL_HOEHE);

        Point jaGr = jaZweig.berechneBevorzugteGroesse(gc);
        Point neinGr = neinZweig.berechneBevorzugteGroesse(gc);

        // The minus one makes the two branches share their common border line. For example,
        // branches 50 and 60 wide with text 80 wide give max(50 + 60 - 1, 90) = 109.
        return new Point(Math.max(jaGr.x + neinGr.x - 1, textGr.x),
                         textGr.y + Math.max(jaGr.y, neinGr.y));
    }

    /**
     * &Uuml;berlagert
     * {@link vips.model.Anweisung#zeichne(GC) zeichne} der Superklasse.
     */
    void zeichne(GC gc) {
        Color alterHintergrund = gc.getBackground();
        if (getHintergrund() != null)
            gc.setBackground(getHintergrund());
        // The fill uses the highlight colour when one is set. The previous background is restored
        // so the text and the branches are drawn with the unchanged colour.
        gc.fillRectangle(getX(), getY(), getBreite(), getHoehe());
        gc.setBackground(alterHintergrund);

        Point textGr = gc.textExtent(anzeigeText());
        gc.drawText(anzeigeText(), getX() + getBreite()/2 - textGr.x/2,
                    getY() + 5, true);

        int jaBreite = jaZweig.berechneBevorzugteGroesse(gc).x;
        int neinBreite = neinZweig.berechneBevorzugteGroesse(gc).x;

        // Wieviel der Innenraum breiter ist als sein bevorzugter Platz.
        // Kann negativ sein.
        int wievielMehrDa = getBreite() - (jaBreite + neinBreite - 1);
        // Wieviel eigentlich jeder Teil breiter sein sollte.
        int mehrProZweig = wievielMehrDa/2;
        /*
         * Wegen Rundungsfehlern geht manchmal noch ein Pixel verloren.
         * Dieser Pixel wird hinzugefuegt.
         */
        if (wievielMehrDa % 2 != 0) {
            // Java division truncates toward zero, so an odd difference loses a pixel, which goes
            // to the true branch. For example, width 120 with branches 50 and 60 gives a
            // difference of 11: each branch gets 5 and the true branch 1 more, so 56 + 65 - 1 =
            // 120. A difference of -3 gives -1 each and -1 more: 48 + 59 - 1 = 106.
            if (wievielMehrDa > 0)
                jaBreite++;
            else
                jaBreite--;
        }
        // Nur jetzt wird die breite veraendert.
        jaBreite += mehrProZweig;
        neinBreite += mehrProZweig;
        
        // sicherstellen, dass es genug Platz fuer den Text gibt
        int bedingungsHoehe = hoeheAnpassen(textGr.y + 5 +
                                                     JA_NEIN_TEIL_HOEHE);
        
        // This header height must match the one used in berechneBevorzugteGroesse, or the branches
        // would overlap the header or leave a gap.
        jaZweig.setGroesse(new Point(jaBreite,
                                     getHoehe() - bedingungsHoehe));
        jaZweig.setPos(new Point(getX(), getY() + bedingungsHoehe));
        jaZweig.layout(gc);
        jaZweig.zeichne(gc);
        
        neinZweig.setGroesse(new Point(neinBreite,
                                       getHoehe() - bedingungsHoehe));
        // The false branch starts one pixel left of the true branch's right edge, so the shared
        // border is drawn only once.
        neinZweig.setPos(new Point(getX() + jaBreite - 1,
                                   getY() + bedingungsHoehe));
        neinZweig.layout(gc);
        neinZweig.zeichne(gc);

        // The two diagonals run from the left and right edges just below the text down to the
        // point where the branches meet.
        gc.drawLine(getX(), getY() + textGr.y + 5,
                    getX() + jaBreite, getY() + bedingungsHoehe);
        gc.drawLine(getX() + jaBreite, getY() + bedingungsHoehe,
                    getX() + getBreite(), getY() + textGr.y + 5);

        Point jaTextGr = gc.textExtent("wahr");
        // The labels sit 3 pixels in from the left and right edges and 3 pixels above the header
        // bottom.
        gc.drawText("wahr", getX() + 3,
                    getY() + bedingungsHoehe - (jaTextGr.y + 3),
                    true);
        Point neinTextGr = gc.textExtent("falsch");
        gc.drawText("falsch",
                    getX() + getBreite() - (neinTextGr.x + 3),
                    getY() + bedingungsHoehe -
                    (neinTextGr.y + 3),
                    true);
        
        // The frame is drawn last so the children's fills cannot cover it.
        gc.drawRectangle(getX(), getY(), getBreite(), getHoehe());
    }


    /**
     * Liefert den Text, der in dieser If-Anweisung angezeigt werden soll.
     */
    private String anzeigeText() {
        return bedingung.getAusdruck();
    }
}
