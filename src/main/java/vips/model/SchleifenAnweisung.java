package vips.model;

import java.util.Collection;

import org.eclipse.swt.graphics.Point;

import vips.model.wert.BenamterWertSammlung;

/**
 * Basis einer Schleifen-Anweisung, also einer Anweisung, die eine andere
 * Anweisung (den Schleifenrumpf) wiederholt ausf&uuml;hrt.
 *
 */
public abstract class SchleifenAnweisung extends Anweisung {
    /**
     * Der Anweisungs-Container des Schleifenr&uuml;mpfs.
     * Ist niemals null. H&ouml;rt auf Ver&auml;nderungen.
     */
    private AnweisungsContainer rumpf;

    /**
     * Erzeugt eine neue Schleife, die in <code>vater</code> an Position
     * <code>index</code> stehen soll. Dies ist also nicht zwangsweise der
     * R&uuml;mpf von <code>vater</code>.
     */
    public SchleifenAnweisung(AnweisungsContainer vater, int index) {
        super(vater, index);
        // The body is subscribed right away, so any change inside it is reported as a change of
        // this loop.
        rumpf = new AnweisungsContainer(this);
        rumpf.changeListenerHinzufuegen(weiterleitung);
    }
    
    void pruefen(Collection fehler, BenamterWertSammlung variablen) {
        super.pruefen(fehler, variablen);
        // The body is checked together with the statement itself, so errors inside the loop are
        // collected as well.
        rumpf.pruefen(fehler, variablen);
    }

    /**
     * Liefert den R&uuml;mpf dieser Schleife.
     * Kann NICHT ver&auml;ndert werden.
     */
    public AnweisungsContainer getRumpf() {
        return rumpf;
    }


    // Implementation von Anweisung


    void hintergrundZuruecksetzen() {
        super.hintergrundZuruecksetzen();
        rumpf.hintergrundZuruecksetzen();
    }

    Anweisung getAnweisungAnPos(Point pos) {
        // The loop's own bounds are checked first. A point inside the body yields the innermost
        // statement there, otherwise this loop.
        if (super.getAnweisungAnPos(pos) != null) {
            // Ab hier wird entweder eine Anweisung oder this zurueckgegeben
            Anweisung kandidat = getRumpf().getAnweisungAnPos(pos);
            if (kandidat != null)
                return kandidat;
            else
                return this;
        } else
            return null;
    }

                                          }
