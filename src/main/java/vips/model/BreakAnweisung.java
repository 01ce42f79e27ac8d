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
 * BreakAnweisung steht für ein Element das innerhalb einer Schleife die Schleife sofort beendet.
 *
 * Beim Ausführen (ausfuehren()) wird eine BreakException ausgelöst die von der SchleifenAnweisung
 * gefangen werden muss.
 */
public class BreakAnweisung extends Anweisung {
	/**
	 * Erzeugt eine neue BreakAnweisung im Container 'vater' an der Stelle 'index'.
	 */
	public BreakAnweisung(AnweisungsContainer vater, int index) {
		super(vater, index);
	}

	/**
	 * Erzeugt ein neues BreakAnweisung-Objekt aus XML.
	 * 
	 * @param e Ein XML-Element aus dem die BreakAnweisung gelesen werden soll 
	 */
	public BreakAnweisung(Element e) {
		// The statement starts with no container. The enclosing loop's XML reader attaches it
		// afterwards through setContainer, as ForAnweisung does for its body.
		super(null, 0);

		// Any other element name is rejected with IllegalArgumentException, not
		// FalschesDateiFormatException.
		if(!e.getName().equals(getXMLTagName()))
			throw new IllegalArgumentException("Typ von e ist ungültig: " + e.getName());
	}
	
	void ausfuehren(Object einzelschrittLock) throws BreakException, ContinueException, LaufzeitException, TerminateException {
		// The base step must run before the throw, because nothing after the throw in this method
		// is reached.
		super.ausfuehren(einzelschrittLock);
		
		// ForAnweisung catches this and returns at once, so the counter keeps the value of the
		// interrupted pass.
		throw new BreakException(this);
	}
	
	/**
	 * Testet eine BreakAnweisung auf Fehler.
	 *
	 * Es darf sich nur innerhalb von SchleifenAnweisungskonstruktionen eine BreakAnweisung befinden.
	 * Diese Funktion prüft, ob die BreakAnweisung diesem Kriterium entspricht. Andernfalls wird ein
	 * Fehler erzeugt, beschrieben und zur übergebenen Collection hinzugefügt.
	 *
	 * @param fehler Eine Collection, in die gefundene Fehler-Objekte eingetragen werden.
	 */
	void pruefen(Collection fehler, BenamterWertSammlung variablen) {
		super.pruefen(fehler, variablen);

		// Testet auf das richtige Vorhandensein von BreakAnweisung innerhalb von Schleifen.
		if(!istInSchleife(this))
			fehler.add(new Fehler(this, "Break muss innerhalb einer Schleife sein"));
	}

	/**
	 * Testet, ob eine Anweisung innerhalb eines SchleifeAnweisung-Objektes sitzt.
	 *
	 * @param anw Die Anweisung, die geprüft werden soll.
	 */
	private boolean istInSchleife(Anweisung anw) {
		if(anw instanceof SchleifenAnweisung)
			return true;

		// This walks outward one enclosing statement at a time. Reaching a container with no
		// parent statement means no loop was found, so the result is false.
		Anweisung neueAnw = anw.getContainer().getVaterAnweisung();
		if(neueAnw == null)
			return false;
		return istInSchleife(neueAnw);
	}

	/**
	 * @see vips.model.Anweisung.toXMLElement()
     */
	public Element toXMLElement() {
		// The tag name alone is enough to rebuild this statement, so no attributes or children are
		// written.
		Element e = new Element(getXMLTagName());

		return e;
	}

	/**
	 * Erzeugt den XML-Tag-String für die BreakAnweisung zurück.
	 *
	 * @return String mit dem XML-Tag-Namen der BreakAnweisung
	 */
	public static String getXMLTagName() {
		return "break_anweisung";
	}

	Point berechneBevorzugteGroesse(GC gc) {
		Point textGr = gc.textExtent(anzeigeText());

		// For example, a 30x14 text gives width 50 and height hoeheAnpassen(24). The extra width
		// leaves room for the 10 px wedge drawn at the left edge.
		return new Point(textGr.x + 20, UIElement.hoeheAnpassen(textGr.y + 10));
	}

	void zeichne(GC gc) {
		// Hintergrund zeichnen
		Color alterHintergrund = gc.getBackground();
		if(getHintergrund() != null)
			gc.setBackground(getHintergrund());
		gc.fillRectangle(getX(), getY(), getBreite(), getHoehe());
		// Restoring the background keeps the fill colour from leaking into later drawing on the
		// shared GC.
		gc.setBackground(alterHintergrund);

		// Text zeichenen
		Point textGr = gc.textExtent(anzeigeText());
		// The +5 shifts the text right, away from the wedge.
		gc.drawText(anzeigeText(), getX()+getBreite()/2-textGr.x/2+5,
				getY()+getHoehe()/2-textGr.y/2, true);

		// Linien zeichnen
		gc.drawLine(getX()+10, getY(), getX(), getY()+getHoehe()/2);
		// Together with the previous line, this draws a wedge that opens toward the left edge.
		gc.drawLine(getX(), getY()+getHoehe()/2, getX() +10,
				getY() + getHoehe());
		gc.drawRectangle(getX(), getY(), getBreite(), getHoehe());
	}

	/**
	 * Erzeugt den Text der angezeigt werden soll
	 *
	 * @return Anzuzeigender String
	 */
	private String anzeigeText() {
		return "break";
	}
}
