package vips.model;

import java.util.Collection;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jdom.Element;

import vips.model.wert.BenamterWertSammlung;

/**
 * @ingroup model
 *
 * ContinueAnweisung steht für ein Element das innerhalb einer Schleife zum nächsten Schleifendurchlauf
 * springt. Im Fall von einer ForAnweisung wird die Zählvariable noch inkrementiert.
 *
 * Beim Ausführen (ausfuehren()) wird eine ContinueException ausgelöst.
 */
public class ContinueAnweisung extends Anweisung {
	/**
	 * Erzeugt eine neue ContinueAnweisung im Container 'vater' an der Stelle 'index'.
	 */
	public ContinueAnweisung(AnweisungsContainer vater, int index) {
		// This constructor places the statement directly in 'vater'. The XML constructor instead
		// leaves it detached.
		super(vater, index);
	}

	/**
	 * Erzeugt ein neues ContinueAnweisung-Objekt aus XML.
	 *
	 * @param e Ein XML-Element aus dem die ContinueAnweisung gelesen werden soll
	 */
	public ContinueAnweisung(Element e) {
		super(null, 0);

		// Any other element name is rejected with IllegalArgumentException, not
		// FalschesDateiFormatException.
		if(!e.getName().equals(getXMLTagName()))
			throw new IllegalArgumentException("Typ von e ist ungültig: " + e.getName());
	}

	void ausfuehren(Object einzelschrittLock) throws BreakException, ContinueException, LaufzeitException, TerminateException {
		// The base step must run first, because the throw ends this method.
		super.ausfuehren(einzelschrittLock);

		// ForAnweisung swallows this exception. The step evaluation, the end check and the
		// increment still run, so the loop moves on to its next value.
		throw new ContinueException(this);
	}

	/**
	 * Prüft ob sich die ContinueAnweisung innerhalb einer SchleifenAnweisungskonstruktion befindet.
	 *
	 * Es darf sich nur innerhalb von SchleifenAnweisungskonstruktionen eine ContinueAnweisung befinden.
	 *
	 * @param fehler Eine Collection, in die gefundene Fehler-Objekte eingetragen werden.
	 */
	void pruefen(Collection fehler, BenamterWertSammlung variablen) {
		super.pruefen(fehler, variablen);

		// Testet auf das richtige Vorhandensein von ContinueAnweisungen innerhalb von Schleifen.
		if(!istInSchleife(this))
			fehler.add(new Fehler(this, "Continue muss innerhalb einer Schleife sein"));
	}

	/**
	 * Testet, ob eine Anweisung innerhalb einer SchleifenAnweisungs-Konstruktion sitzt
	 *
	 * @param anw Die Anweisung, die geprüft werden soll
	 */
	private boolean istInSchleife(Anweisung anw) {
		if(anw instanceof SchleifenAnweisung)
			return true;

		// This walks outward through enclosing statements. A container with no parent statement
		// ends the search with false.
		Anweisung neueAnw = anw.getContainer().getVaterAnweisung();
		if(neueAnw == null)
			return false;
		return istInSchleife(neueAnw);
	}

	/**
	 * @see vips.model.Anweisung.toXMLElement()
     */
	public Element toXMLElement() {
		// No attributes or children are needed, because the tag name alone restores the statement.
		Element e = new Element(getXMLTagName());

		return e;
	}

	/**
	 * Erzeugt den XML-Tag-String für die ContinueAnweisung zurück.
	 *
	 * @return String mit dem XML-Tag-Namen der ContinueAnweisung
	 */
	public static String getXMLTagName() {
		return "continue_anweisung";
	}

	Point berechneBevorzugteGroesse(GC gc) {
		Point textGr = gc.textExtent(anzeigeText());

		// For example, a 50x14 text gives width 70 and height hoeheAnpassen(24).
		return new Point(textGr.x + 20, UIElement.hoeheAnpassen(textGr.y + 10));
	}

	void zeichne(GC gc) {
		// Hintergrund zeichnen
		Color alterHintergrund = gc.getBackground();
		if(getHintergrund() != null)
			gc.setBackground(getHintergrund());
		gc.fillRectangle(getX(), getY(), getBreite(), getHoehe());
		// Restoring the background keeps the fill colour away from later drawing.
		gc.setBackground(alterHintergrund);

		// Text zeichenen
		Point textGr = gc.textExtent(anzeigeText());
		// The +5 keeps the text clear of the wedge at the left edge.
		gc.drawText(anzeigeText(), getX()+getBreite()/2-textGr.x/2+5,
				getY()+getHoehe()/2-textGr.y/2, true);

		// Linien zeichnen
		gc.drawLine(getX()+10, getY(), getX(), getY()+getHoehe()/2);
		gc.drawLine(getX(), getY()+getHoehe()/2, getX() +10,
				getY() + getHoehe());
		gc.drawRectangle(getX(), getY(), getBreite(), getHoehe());
	}

	/**
	 * Erzeugt den Text für die Anzeige
	 *
	 * @return Anzuzeigender String
	 */
	private String anzeigeText() {
		return "continue";
	}
}
