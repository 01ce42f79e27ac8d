package vips.model;

import java.util.Collection;
import java.util.Iterator;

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
 * @ingroup model
 *
 * ForAnweisung ist eine Zählschleife ähnlich wie in Java oder C++.
 *
 * Dabei wird eine Zählvariable (vom Typ Integer) auf den Wert des Startausdrucks gesetzt
 * und der Rumpf solange ausgeführt, bis die Zählvariable (je nach Schleifenrichtung)
 * den Wert des Endausdrucks überschreiten würde. Danach wird die Verarbeitung hinter
 * der Schleife fortgesetzt.
 *
 * Im Struktogramm wird die Schleife z.B. als "für x := 1 bis 20" angezeigt.
 */
public class ForAnweisung extends SchleifenAnweisung {
	/**
	 * Schleifenrichtung hoch, also Schrittweite positiv.
	 */
	public static final int HOCH = 1;

	/**
	 * Schleifenrichtung runter, also Schrittweite negativ.
	 */
	public static final int RUNTER = -1;
	
	/**
	 * Bezeichner der Zählvariable
	 */
	private String var;

	/**
	 * Startausdruck
	 */
	private Ausdruck startAusdruck;

	/**
	 * Endpunktausdruck
	 */
	private Ausdruck endAusdruck;

	/**
	 * Ausdruck, der die Schrittweite für die Inkrementvariable darstellt.
	 *
	 * Ist er null wird die Schrittweite 1 benutzt.
	 */
	private Ausdruck schrittWeite;

	/**
	 * Legt fest, ob runtergezählt oder hochgezählt werden soll.
	 *
	 * Die Richtung wird angegeben indem die Konstanten aus der Klasse verwendet werden.
	 */
	private int richtung;

	/**
	 * Erzeugt eine neue ForAnweisung im Container 'vater' an der Stelle 'index'.
	 */
	public ForAnweisung(AnweisungsContainer vater, int index, String zaehlVar, Ausdruck startAusdruck,
			int richtung, Ausdruck endAusdruck, Ausdruck schrittWeite) {
		// Each setter fires a change event, so this constructor fires five. Start and end must not
		// be null, the direction must be HOCH or RUNTER, and the step may be null.
		super(vater, index);
		setZaehlVarName(zaehlVar);
		setStartAusdruck(startAusdruck);
		setEndAusdruck(endAusdruck);
		setRichtung(richtung);
		setSchrittweite(schrittWeite);
	}

	/**
	 * Erzeugt ein neues ForAnweisung-Objekt aus XML.
	 * 
	 * @param e Ein XML-Element aus dem die ForAnweisung gelesen werden soll 
	 */
	public ForAnweisung(Element e) throws FalschesDateiFormatException {
		super(null, 0);

		if(!e.getName().equals(getXMLTagName()))
			throw new IllegalArgumentException("Typ von e ist ungültig: " + e.getName());

		// Only schrittweite is optional. A missing variable, start_ausdruck, end_ausdruck or
		// richtung attribute makes getAttribute return null, so getValue fails.
		setZaehlVarName(e.getAttribute("variable").getValue());
		setStartAusdruck(new Ausdruck(e.getAttribute("start_ausdruck").getValue()));
		setEndAusdruck(new Ausdruck(e.getAttribute("end_ausdruck").getValue()));

		String richtungsStr = e.getAttribute("richtung").getValue();
		// Only the two spellings written by toXMLElement are accepted.
		if(richtungsStr.equals("hoch"))
			setRichtung(ForAnweisung.HOCH);
		else if(richtungsStr.equals("runter"))
			setRichtung(ForAnweisung.RUNTER);
		else
			throw new FalschesDateiFormatException("Schleifenrichtungsangabe ist ungültig: \"" + richtungsStr + "\"");

		if(e.getAttribute("schrittweite") != null)
			setSchrittweite(new Ausdruck(e.getAttribute("schrittweite").getValue()));

		// Each child element is appended to the end of the body, which keeps document order.
		// Children for which createFromXMLElement returns null are skipped.
		Iterator it = e.getChildren().iterator();
		while(it.hasNext()) {
			Element einElement = (Element)it.next();
			Anweisung anw = Anweisung.createFromXMLElement(einElement);
			if(anw != null)
				anw.setContainer(getRumpf(), getRumpf().getLaenge());
		}
	}

	void ausfuehren(Object einzelschrittLock) throws BreakException, ContinueException, LaufzeitException, TerminateException {
		super.ausfuehren(einzelschrittLock);
		
		// The checks from pruefen are repeated here because they depend on the variables' current
		// run-time values.
		BenamterWert bw = getStruktogramm().getLokaleVariablen().getWert(var);

		if(bw == null) // Zählvariable ungültig?
			throw new LaufzeitException(this, "Variable unbekannt: \"" + var + "\"");
		
		if(!(bw instanceof Variable)) // Zählvariable handelt es sich um eine Konstante?
			throw new LaufzeitException(this, "\"" + var + "\" ist eine Konstante");
		
		Variable zaehlVar = (Variable)bw;
		
		if(!(zaehlVar.getWert() instanceof Integer)) // Typvergleich der Variable auf ein Integer?
			throw new LaufzeitException(this, "Zählvariable ist nicht vom Typ Integer");
		
		try {
			Wert startWert = startAusdruck.auswerten(getStruktogramm().getLokaleVariablen());
			// Types are compared by exact class, so the start must also evaluate to an Integer.
			if(zaehlVar.getWert().getClass() != startWert.getWert().getClass()) // Typvergleich von Startausdruck und der Variable
				throw new LaufzeitException(this, "Zählvariable und Startausdruck haben einen unterschiedlichen Typ");
			
			// The end is evaluated once; its value is copied, since a bare variable name evaluates
			// to the variable itself.
			Wert endWert = new Wert(endAusdruck.auswerten(getStruktogramm().getLokaleVariablen()).getWert());
			if(zaehlVar.getWert().getClass() != endWert.getWert().getClass()) // Typvergleich von Endausdruck und der Variable
				throw new LaufzeitException(this, "Zählvariable und Endausdruck haben einen unterschiedlichen Typ");
			
			// Startwert in Variable schreiben
			zaehlVar.setWert(startWert.getWert());

			// Abbruchbedingung: Zählvar ist (je nach Richtung) über bzw. unter dem Endwert
			while((richtung != ForAnweisung.HOCH || (Integer)zaehlVar.getWert() <= (Integer)endWert.getWert()) &&
			(richtung != ForAnweisung.RUNTER || (Integer)zaehlVar.getWert() >= (Integer)endWert.getWert())) {
				// A start already past the end skips the body entirely. For example, 5 bis 1 with
				// HOCH runs zero passes and leaves the counter at 5.
				try {
					getRumpf().ausfuehren(einzelschrittLock);
				} catch(BreakException e) {
					// Break ends the whole statement, skipping the step and the increment.
					return;
				} catch(ContinueException e) {
				}

				// The counter is never moved past the end. For example, 1 bis 10 schritt 3 runs 1,
				// 4, 7, 10 and stops at 10, while 1 bis 9 schritt 3 runs 1, 4, 7 and stops at 7.
				int schritt = 1;
				if(schrittWeite != null) { // Schrittweite gegeben?
					// The step is re-evaluated on every pass, so body changes to the variables it
					// uses affect the next step.
					Wert schrittWert = schrittWeite.auswerten(getStruktogramm().getLokaleVariablen());
					// Typprüfung der Schrittweite
					if(!(schrittWert.getWert() instanceof Integer))
						throw new LaufzeitException(this, "Schrittweitenausdruck ist nicht vom Typ Integer");
					
					// The direction comes from richtung, not from the sign. A step of zero or less
					// is refused, since it would never reach the end.
					if(((Integer)schrittWert.getWert()) <= 0)
						throw new LaufzeitException(this, "Schrittweite muss größer als Null sein");
					
					schritt = (Integer)schrittWert.getWert();
				}
				
				// ist nach dem inkrementieren der Zählvariablen um die Schrittweite der Endwert überschritten worden?
				if(richtung == HOCH &&
				   ((Integer)zaehlVar.getWert()) + schritt * richtung > (Integer)endWert.getWert() ||
				   richtung == RUNTER &&
				   ((Integer)zaehlVar.getWert()) + schritt * richtung < (Integer)endWert.getWert())
					
					return;
				
				// Inkrement der Zählvar
				zaehlVar.setWert(new Integer(((Integer)zaehlVar.getWert()) + richtung * schritt));
			}
		} catch(FehlerhafterAusdruckException e) {
			// Expression errors from start, end or step all surface as a LaufzeitException on this
			// statement.
			throw new LaufzeitException(this, "Fehler in Ausdruck: " + e.getMessage());
		}
	}
	
	/**
	 * Prüft ob eine Anzahl von Fehlern der ForAnweisung vorliegen.
	 *
	 * Testet für das ForAnweisungs-Objekt ob die modellhafte Korrektheit auf Basis der zu Grunde
	 * liegenden Informationen gegeben ist oder ob sonstwie Fehler aufgetreten sind.
	 * Dabei wird auf die korrekte Deklaration einer Variablen für die Zählvariable, ihren Typ,
	 * die Typkompatiblität der Attribute des Objekts und auf fehlerhafte
	 * Start-, End- und Schrittweitenausdrücke untersucht.
	 * Sollten Fehler der oben beschriebenen Art erkannt werden, so wird in der übergebenen
	 * Collection ein Fehlereintrag für den analysierten Fehlerfall erzeugt.
	 *
	 * @param fehler Eine Collection, in die gefundene Fehler-Objekte eingetragen werden.
	 */
	void pruefen(Collection fehler, BenamterWertSammlung variablen) {
		super.pruefen(fehler, variablen);

		Class startTyp = null, endTyp = null;
		
		Variable zaehlVar = null;
		BenamterWert bw = variablen.getWert(var);
		if(bw == null) // Zählvariable ungültig?
			fehler.add(new Fehler(this, "Variable unbekannt: \"" + var + "\""));
		else if(!(bw instanceof Variable)) // Zählvariable handelt es sich um eine Konstante?
			fehler.add(new Fehler(this, "\"" + var + "\" ist eine Konstante"));
		else
			zaehlVar = (Variable)bw;
		
		if(zaehlVar != null && !(zaehlVar.getWert() instanceof Integer)) // Typvergleich der Variable auf ein Integer?
			fehler.add(new Fehler(this, "Zählvariable ist nicht vom Typ Integer"));

		// One try covers both expressions. If the start expression fails, endTyp stays null and
		// its type check is skipped.
		try {
			startTyp = startAusdruck.bestimmeTyp(variablen);
			endTyp = endAusdruck.bestimmeTyp(variablen);
		} catch(FehlerhafterAusdruckException e) {
			fehler.add(new Fehler(this, "Fehler in Ausdruck: " + e.getMessage()));
		}

		if(zaehlVar != null) {
			if(startTyp != null && zaehlVar.getWert().getClass() != startTyp) // Typvergleich von Startausdruck und der Variable
				fehler.add(new Fehler(this, "Zählvariable und Startausdruck haben einen unterschiedlichen Typ"));

			if(endTyp != null && zaehlVar.getWert().getClass() != endTyp) // Typvergleich von Endausdruck und der Variable
				fehler.add(new Fehler(this, "Zählvariable und Endausdruck haben einen unterschiedlichen Typ"));
		}

		if(schrittWeite != null) {
			Class schrittTyp = null;
			try {
				schrittTyp = schrittWeite.bestimmeTyp(variablen);
			} catch(FehlerhafterAusdruckException e) {
				fehler.add(new Fehler(this, "Fehler in Ausdruck: " + e.getMessage()));
			}
			// Only the type is checked here. A step of zero or less is caught only at run time.
			if(schrittTyp != null && !(schrittTyp == Integer.class)) // Schrittausdruck-Typ-Vergleich auf Integer
				fehler.add(new Fehler(this, "Schrittweitenausdruck ist nicht vom Typ Integer"));
		}
	}

	/**
	 * Setzen der Richtung (HOCH oder RUNTER).
	 *
	 * @param neueRichtung Neue Richtung, entweder HOCH oder RUNTER
	 */
	public void setRichtung(int neueRichtung) {
		// Any value other than 1 or -1 is rejected.
		if(neueRichtung != HOCH && neueRichtung != RUNTER)
			throw new IllegalArgumentException("neueRichtung ist null");

		richtung = neueRichtung;
		listeners.eventAusloesen(this);
	}

	/**
	 * Herausfinden was die Richtung ist.
	 *
	 * @return Richtung, entweder HOCH oder RUNTER
	 */
	public int getRichtung() {
		return richtung;
	}

	public void setZaehlVarName(String name) {
		if(name == null)
			throw new IllegalArgumentException("name ist null");

		var = name;
		listeners.eventAusloesen(this);
	}

	public String getZaehlVarName() {
		return var;
	}

	public void setStartAusdruck(Ausdruck neuerStartAusdruck) {
		if(neuerStartAusdruck == null)
			throw new IllegalArgumentException("neuerStartAusdruck ist null");

		// The forwarding listener moves from the old expression to the new one, so edits to the
		// replaced expression no longer trigger events.
		if(startAusdruck != null)
			startAusdruck.changeListenerEntfernen(weiterleitung);

		startAusdruck = neuerStartAusdruck;
		startAusdruck.changeListenerHinzufuegen(weiterleitung);
		listeners.eventAusloesen(this);
	}

	public Ausdruck getStartAusdruck() {
		return startAusdruck;
	}

	public void setEndAusdruck(Ausdruck neuerEndAusdruck) {
		if(neuerEndAusdruck == null)
			throw new IllegalArgumentException("neuerEndAusdruck ist null");

		if(endAusdruck != null)
			endAusdruck.changeListenerEntfernen(weiterleitung);

		endAusdruck = neuerEndAusdruck;
		endAusdruck.changeListenerHinzufuegen(weiterleitung);
		listeners.eventAusloesen(this);
	}

	public Ausdruck getEndAusdruck() {
		return endAusdruck;
	}

	/**
	 * Null means step 1. In that case no schrittweite attribute is written.
	 */
	public void setSchrittweite(Ausdruck neueSchrittweite) {
		if(schrittWeite != null)
			schrittWeite.changeListenerEntfernen(weiterleitung);
		
		schrittWeite = neueSchrittweite;
		if(schrittWeite != null)
			schrittWeite.changeListenerHinzufuegen(weiterleitung);
		
		listeners.eventAusloesen(this);
	}
	
	public Ausdruck getSchrittweite() {
		return schrittWeite;
	}

	/**
	 * @see vips.model.Anweisung.toXMLElement()
     */
	public Element toXMLElement() {
		Element e = new Element(getXMLTagName());

		e.setAttribute("variable", var);
		e.setAttribute("start_ausdruck", startAusdruck.getAusdruck());
		e.setAttribute("end_ausdruck", endAusdruck.getAusdruck());
		if(schrittWeite != null)
			e.setAttribute("schrittweite", schrittWeite.getAusdruck());
		// setRichtung admits only HOCH and RUNTER, so every other value here is RUNTER.
		if(richtung == HOCH)
			e.setAttribute("richtung", "hoch");
		else
			e.setAttribute("richtung", "runter");

		Iterator it = getRumpf().iterator();
		while(it.hasNext()) {
			Anweisung anw = (Anweisung)it.next();
			Element anwElement = anw.toXMLElement();
			// Body statements whose toXMLElement returns null are left out of the file.
			if(anwElement != null)
				e.addContent(anwElement);
		}

		return e;
	}

	/**
	 * Erzeugt den XML-Tag-String für die ForAnweisung zurück.
	 * 
	 * @return String mit dem XML-Tag-Namen der ForAnweisung
	 */
	public static String getXMLTagName() {
		return "for_anweisung";
	}

	Point berechneBevorzugteGroesse(GC gc) {
		// Größe des Rumpfs
		Point rumpfGr = getRumpf().berechneBevorzugteGroesse(gc);
		// The 15 px is the left indent of the body and must match the offset used in zeichne.
		rumpfGr.x += 15;
		rumpfGr.y = hoeheAnpassen(rumpfGr.y);

		// Größe der Text ausgabe 'für x := ...'
		Point textGr = gc.textExtent(anzeigeText());
		textGr.x += 10;
		// For example, a header 14 px high becomes hoeheAnpassen(24).
		textGr.y = hoeheAnpassen(textGr.y+10);
		return new Point(Math.max(rumpfGr.x, textGr.x),
				textGr.y + rumpfGr.y);
	}

	void zeichne(GC gc) {
		// Hintergrund zeichnen
		Color alterHintergrund = gc.getBackground();
		if(getHintergrund() != null)
			gc.setBackground(getHintergrund());
		gc.fillRectangle(getX(), getY(), getBreite(), getHoehe());
		gc.setBackground(alterHintergrund);

		// Text zeichenen
		Point textGr = gc.textExtent(anzeigeText());
		gc.drawText(anzeigeText(), getX()+(getBreite()/2-textGr.x/2),
				getY()+5, true);

		// This must equal the header height from berechneBevorzugteGroesse, or the body would not
		// fit the reserved area.
		int bedingungsHoehe = hoeheAnpassen(textGr.y + 10);

		Point rumpfGr = new Point(getBreite() - 15,
				getHoehe() - bedingungsHoehe);
		// Rumpf zeichnen
		getRumpf().setGroesse(rumpfGr);
		getRumpf().setPos(new Point(getX() + 15, getY() + bedingungsHoehe));
		getRumpf().layout(gc);
		getRumpf().zeichne(gc);
		gc.drawRectangle(getX(), getY(), getBreite(), getHoehe());
	}

	/**
	 * Zusammensetzen des Anzeigetextes
	 * 
	 * @return Anzuzeigender String
	 */
	private String anzeigeText() {
		// For example, this produces "für i := 10 runter bis 1 schritt 2".
		String s = "für " + var + " := " + startAusdruck.getAusdruck();
		if(richtung == HOCH)
			s += " bis ";
		else if(richtung == RUNTER)
			s += " runter bis ";
		else
			throw new RuntimeException("Unbekannte richtung: " + richtung);
		s += endAusdruck.getAusdruck();
		if(schrittWeite != null)
			s += " schritt " + schrittWeite.getAusdruck();
		return s;
	}
}
