package vips.model;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * enthält alle Methoden und Konstanten, die jedes Anweisungselement, das auf der UI (AnweisungsEbene) dargestellt wird, haben muss
 */
public abstract class UIElement {

	/**
	 * The margin in pixels kept around text inside an element.
	 */
	public final static int RAND = 5;
	
	/**
	 * gibt angepasste Höhe der Anweisungen zurück: Vielfache von KLEINSTER_GEMEINSAMER_NENNER,
	 * aufgerundet auf Vielfache von KLEINSTER_GEMEINSAMER_NENNER
	 */
	public static int hoeheAnpassen(int hoehe) {
		// Heights are rounded up to a multiple of 25, which keeps rows of neighbouring elements
		// aligned. For example, 1 gives 25, 50 gives 50 and 51 gives 75.
		final int KLEINSTER_GEMEINSAMER_NENNER = 25;
		
		if (hoehe == 0) {
			// A height of 0 gives 25, not 0, so no element is drawn with zero height.
			return KLEINSTER_GEMEINSAMER_NENNER;
		}
		
		int wieoft = hoehe / KLEINSTER_GEMEINSAMER_NENNER;
		if (hoehe % KLEINSTER_GEMEINSAMER_NENNER == 0) {
			return wieoft * KLEINSTER_GEMEINSAMER_NENNER;
		}
		return (wieoft + 1) * KLEINSTER_GEMEINSAMER_NENNER;
	}
	
	
	/**
	 * Hintergrundfarbe von dieser Anweisung
	 */
	private Color hintergrund = null;

	
	/**
	 * gibt Hintergrundfarbe der Anweisung zurück
	 * @return die Hintergrundfarbe der Anweisung null, wenn keine Hintergrundfarbe gesetzt wurde
	 */
	public Color getHintergrund() {
		return hintergrund;
	}	

	
	/**
	 * setzt die Hintergrundfarbe der Anweisung 
	 * @param neuerHintergrund die neue Hintergrundfarbe
	 */
	public void setHintergrund(Color neuerHintergrund) {
		hintergrund = neuerHintergrund;
	}
	
	
	/**
	 * der Nullpunkt dessen Koordinatensystems dieses Element gezeichnet wird 
	 */
	private int left = 0, top = 0;
	
	
	/**
	 * Größe dieses Elements
	 */
	private int breite = 0, hoehe = 0;
	
	
	/**
	 * gibt die Position des Nullpunktes dessen Koordinatensystems dieses Element gezeichnet wird zurück
	 * @return Position, die notwendig ist um dieses Element richtig zu zeichnen 
	 */
	public Point getPos() {
		// The method returns a new Point each time, so changing the result does not move the
		// element.
		return new Point(left, top);
	}
	
	
	/**
	 * setzt die Position des Nullpunktes dessen Koordinatensystems dieses Element gezeichnet wird
	 * @param p der neue Pos-Punkt
	 */
	void setPos(Point p) {
		if (p == null) {
			throw new IllegalArgumentException("position ist null");
		}
		left = p.x;
		top = p.y;
	}
	
	
	/**
	 * gibt die Größe von diesem Element zurück
	 * @return die Größe von diesem Element
	 */
	Point getGroesse() {
		// The method returns a new Point, so changing the result does not resize the element.
		return new Point(breite, hoehe);	
	}
	
	
	/**
	 * setzt die Größe von diesem Element
	 * @param g die neue Größe des Elements
	 */
	void setGroesse(Point g) {
		if (g == null) {
			throw new IllegalArgumentException("größe ist null");
		}
		breite = g.x;
		hoehe = g.y;
	}
	

	/**
	 * gibt die Breite von diesem Element zurück
	 * @return die Breite von diesem Element
	 */
	int getBreite() {
		return breite;	
	}
	
	
	/**
	 * gibt die Höhe von diesem Element zurück
	 * @return die Höhe von diesem Element
	 */
	int getHoehe() {
		return hoehe;	
	}
	
	
	/**
	 * setzt die Breite von diesem Element
	 * @param b die neue Breite des Elements
	 */
	void setBreite(int b) {
		// The width is not checked. Zero or negative widths are stored as given.
		breite = b;
	}
	
	
	/**
	 * setzt die Höhe von diesem Element
	 * @param h die neue Höhe des Elements
	 */
	void setHoehe(int h) {
		hoehe = h;	
	}

	
	/**
	 * gibt die X-Position von diesem Element zurück
	 * @return die X-Position des Elements
	 */
	int getX() {
		return left;
	}
	
	
	/**
	 * gibt die Y-Position von diesem Element zurück
	 * @return die Y-Position des Elements
	 */
	int getY() {
		return top;
	}
	
	
	/**
	 * setzt Hintergrundfarbe der Anweisung zurück
	 */
	void hintergrundZuruecksetzen() {
		setHintergrund(null);
	}
	
	
	/**
	 * gibt diejenige Anweisung zurück, die sich an der übergebenen
	 * X-/Y-Koordinate befindet
	 * @param p Punkt, für den das unterste Element, das unter diesen Koordinaten zu
	 * finden ist, bestimmt werden soll
	 * @return das unterste Element, das unter diesen Koordinaten zu
	 * finden ist
	 */
	abstract Anweisung getAnweisungAnPos(Point p);
	
	
	/**
	 * berechnet die bevorzugte Größe dieses Elements
	 * @param gc GC zum Berechnen
	 * @return die bevorzugte Größe dieses Elements
	 */
	abstract Point berechneBevorzugteGroesse(GC gc);
	
	
	/**
	 * zeichnet die Anweisung mit Hilfe des übergebenen GC
	 * @param gc der GC, mit dem alles gezeichnet werden soll
	 */
	abstract void zeichne(GC gc);
}
