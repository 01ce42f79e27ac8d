package vips.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jdom.Element;

import vips.model.ausdruck.Ausdruck;
import vips.model.ausdruck.FehlerhafterAusdruckException;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Wert;

/**
 * A switch block in the diagram: its branches are tested in list order, the first branch whose
 * value equals the switch expression runs, and the optional else branch runs only when no branch
 * matches.
 */
public class SwitchAnweisung extends Anweisung {
	
	/**
	 * Der Wert, auf den alle Zweige geprüft werden sollen
	 */
	private Ausdruck ausdruck;

	
	/**
	 * Liste aller Zweige in ausdruck == ... : ...[];
	 */
    private List zweige = new ArrayList();

	
	/**
	 * Container für den sonst-Zweig
	 */
	private AnweisungsContainer elseZweig = null;
	

	/**
	 * erstellt eine Switch-Anweisung gemäß dem Parameter
	 * Der Parameter mitElse gibt an, ob ein Else-Zweig vorhanden sein soll
	 * Mit dem Parameter ausdruck wird der zu prüfende Wert angegeben
	 */
	public SwitchAnweisung(AnweisungsContainer vater, int position, Ausdruck ausdruck, boolean mitElse) {
		super(vater, position);
			
		setAusdruck(ausdruck);
		setMitElse(mitElse);
	}


	/**
	 * erstellt eine SwitchAnweisung aus dem übergebenen XML-KnotenElement
	 * @param e das KnotenElement, aus dem die Anweisung erzeugt werden
	 * soll
	 */
	public SwitchAnweisung(Element e) throws FalschesDateiFormatException {
		// The statement starts with no parent container and position 0.
		super(null, 0);
		
		// A wrong tag is rejected with IllegalArgumentException, not FalschesDateiFormatException.
		if (!e.getName().equals(getXMLTagName())) {
			throw new IllegalArgumentException("Typ von e ist ungültig: " + e.getName());
		}
	
		// ausdruck
		setAusdruck(new Ausdruck(e.getAttribute("ausdruck").getValue()));

		// Branches are read in document order, and ausfuehren tests them in that order.
		Iterator zweigIt = e.getChildren("zweig").iterator();
		while (zweigIt.hasNext()) {
			Element zweigElement = (Element)zweigIt.next();
			zweigHinzufuegen(new Ausdruck(zweigElement.getAttribute("wert").getValue()));	
			// The statements go into the branch just added, which is the last one.
			AnweisungsContainer zweigContainer = ((Zweig)zweige.get(zweige.size() - 1)).getAnweisungsContainer();
			
			Iterator anwIt = zweigElement.getChildren().iterator();
			while (anwIt.hasNext()) {	
				Element einElement = (Element)anwIt.next();
				
				// A child element that createFromXMLElement cannot turn into a statement yields
				// null and is skipped.
				Anweisung anw = Anweisung.createFromXMLElement(einElement);
				if (anw != null) {
					// Passing the current length appends, so the statements keep their document
					// order.
					anw.setContainer(zweigContainer, zweigContainer.getLaenge());	
				}
			}
		}
				
		//sonst-Zweig
		if (e.getChild("else_zweig") != null) {
			// This must run before the loop so that elseZweig exists when statements are appended
			// to it.
			setMitElse(true);
			Iterator it = e.getChild("else_zweig").getChildren().iterator();
			while (it.hasNext()) {
				Element einElement = (Element)it.next();

				Anweisung anw = Anweisung.createFromXMLElement(einElement);
				if (anw != null) {
					anw.setContainer(elseZweig, elseZweig.getLaenge());
				}
			}	
		} else {
			// An empty else_zweig element still produces an else branch; only a missing element
			// produces none.
			setMitElse(false);
		}			

	}
	

	/**
	 * führt die SwitchAnweisung aus, das heißt der Teil zum passenden Ausdruck wird ausgeführt
	 * wenn kein passender Ausdruck vorhanden ist, wird der else-Zweig ausgeführt
	 */
	void ausfuehren(Object einzelschrittLock) throws BreakException, ContinueException, 
			LaufzeitException, TerminateException {
		
		super.ausfuehren(einzelschrittLock);
		
		// Ausdruck von Switch ermitteln
		Wert wert;
		try {
			// The switch expression is evaluated once, before any branch value.
			wert = ausdruck.auswerten(getStruktogramm().getLokaleVariablen());
		} catch (FehlerhafterAusdruckException e) {
			throw new LaufzeitException(this, "Fehler in Ausdruck: "+e.getMessage());
		}
		
		// alle Zweige durchgehen, Zweig suchen, der richtigen Wert hat
		Iterator it = zweige.iterator();
		while (it.hasNext()) {
			Zweig z = (Zweig)it.next();
			Wert zweigWert;
			try {
				// Branch values are evaluated one at a time, so values after the matching branch
				// are never evaluated and their errors never surface here.
				zweigWert = z.getAusdruck().auswerten(getStruktogramm().getLokaleVariablen());
				
			} catch (FehlerhafterAusdruckException e) {
				throw new LaufzeitException(this, "Fehler in Ausdruck: "+e.getMessage());
			}
			
			// The runtime classes must be identical. A mismatch aborts execution even if a later
			// branch would have matched.
			if (zweigWert.getWert().getClass() != wert.getWert().getClass()) {
				throw new LaufzeitException(this, "Switch-Ausdruck und Zweig-Wert haben " +
						"unterschiedlichen Typ: \"" + z.getAusdruck().getAusdruck() + "\"");
			}
			
			// The first equal branch wins. Later branches with the same value never run, and the
			// return also skips the else branch.
			if (zweigWert.getWert().equals(wert.getWert())) {
				z.getAnweisungsContainer().ausfuehren(einzelschrittLock);
				return;
			}
		}
		
		// kein passender Zweig gefunden: sonst-Zweig ausführen, falls vorhanden
		if (elseZweig != null) {
			// If no branch matches and there is no else branch, the statement does nothing.
			elseZweig.ausfuehren(einzelschrittLock);
		}
	}
	
	
	void pruefen(Collection fehler, BenamterWertSammlung variablen) {
		// Errors are collected in fehler rather than thrown, so one pass reports every problem.
		super.pruefen(fehler, variablen);
		
		// Inhalt aller Zweige prüfen: prüft auch Alternativen-Zweig		
		Iterator it = zweige.iterator();
		while (it.hasNext()) {
			Zweig z = (Zweig)it.next();
			z.getAnweisungsContainer().pruefen(fehler, variablen);
		}	
		if (elseZweig != null) {
			elseZweig.pruefen(fehler, variablen);
		}
		
		// If the switch type cannot be determined, it stays null and no type comparison is made,
		// so only the expression error is reported.
		Class ausdruckTyp = null;
		try {
			ausdruckTyp = ausdruck.bestimmeTyp(variablen);
		} catch (FehlerhafterAusdruckException e) {
			fehler.add(new Fehler(this, "Fehler in Ausdruck: " + e.getMessage()));
		}
		
		// Ausdruck checken: Typ muss mit Switch-Ausdruck übereinstimmen
		Iterator it1 = iterator();
		while (it1.hasNext()) {
			Ausdruck zweigAusdruck = (Ausdruck)it1.next();
			
			Class zweigAusdruckTyp = null;
			try {
				zweigAusdruckTyp = zweigAusdruck.bestimmeTyp(variablen);
			} catch (FehlerhafterAusdruckException e) {
				fehler.add(new Fehler(this, "Fehler in Ausdruck: " + e.getMessage()));
			}
									
			// A mismatch is reported only when both types are known.
			if (ausdruckTyp != null && zweigAusdruckTyp != null && !ausdruckTyp.equals(zweigAusdruckTyp)) {
				fehler.add(new Fehler(this, "Switch-Ausdruck und Zweig-Wert haben unterschiedlichen Typ: \"" + zweigAusdruck.getAusdruck() + "\""));
			}
		}
	}
	
	
	/**
	 * setzt den Ausdruck, auf den der Switch prüft
	 * @param neuerAusdruck der neue Ausdruck, auf den geprüft werden
	 * soll
	 */
	public void setAusdruck(Ausdruck neuerAusdruck) {
		if (neuerAusdruck == null) {
			throw new IllegalArgumentException("neuerAusdruck ist null");
		}
		
		// The listener is removed from the old expression so that its later changes are no longer
		// forwarded.
		if (ausdruck != null) {
			ausdruck.changeListenerEntfernen(weiterleitung);
		}
		ausdruck = neuerAusdruck;
		ausdruck.changeListenerHinzufuegen(weiterleitung);
		listeners.eventAusloesen(this);
	}

	
	/**
	 * gibt den Ausdruck zurück, auf den der Switch prüft
	 * @return der Ausdruck
	 */
	public Ausdruck getAusdruck() {
		return ausdruck;
	}
	
	
	/**
	 * legt fest, ob es einen else-Zweig geben soll oder nicht
	 * @param b true, wenn es einen else-Zweig geben soll
	 */
	public void setMitElse(boolean b) {
		// The method acts only when the state changes. Turning the else branch off discards its
		// container with all its statements, and turning it on when it already exists keeps the
		// existing statements.
		if (b != istMitElse()) {
			if (elseZweig != null) {
				elseZweig.changeListenerEntfernen(weiterleitung);
			}
			elseZweig = null;
			if (b) {
				elseZweig = new AnweisungsContainer(this);
				elseZweig.changeListenerHinzufuegen(weiterleitung);
			}
		}	
	}
	
	
	/**
	 * gibt zurück, ob der else-Zweig vorhanden ist
	 * @return true, wenn der else-Zweig existiert
	 */
	public boolean istMitElse() {
		if (elseZweig != null) {
			return true;
		}
		return false;
	}
		
	
	/**
	 * fügt der Anweisung einen weiteren Zweig hinzu
	 * @param seinAusdruck der Wert, auf den der Zweig prüfen soll
	 */
	public void zweigHinzufuegen(Ausdruck seinAusdruck) {
		// Duplicate values are accepted. A new branch is appended last and is therefore tested
		// last.
		if (seinAusdruck == null) {
			throw new IllegalArgumentException("seinAusdruck ist null");
		}
		
		Zweig z = new Zweig(seinAusdruck);
		zweige.add(z);
		z.getAusdruck().changeListenerHinzufuegen(weiterleitung);
		z.getAnweisungsContainer().changeListenerHinzufuegen(weiterleitung);
		listeners.eventAusloesen(this);	
	}
	
	
	/**
	 * löscht den Zweig, dessen Prüfausdruck seinAusdruck ist
	 * @param seinAusdruck der Ausdruck des Zweiges, der gelöscht werden soll
	 */
	public void zweigEntfernen(Ausdruck seinAusdruck) {
		// Only the first branch with an equal expression is removed. If none is found,
		// IllegalArgumentException is thrown.
		if (seinAusdruck == null) {
			throw new IllegalArgumentException("seinAusdruck ist null");
		}
		
		Iterator it = zweige.iterator();
		while (it.hasNext()) {
			Zweig z = (Zweig)it.next();
			if (z.getAusdruck().equals(seinAusdruck)) {				
				z.getAusdruck().changeListenerEntfernen(weiterleitung);
				z.getAnweisungsContainer().changeListenerEntfernen(weiterleitung);
				it.remove();
				listeners.eventAusloesen(this);
				return;
			}
		}	
		
		throw new IllegalArgumentException("gibt keinen Zweig mit seinAusdruck");
	}
	
	
	/**
	 * gibt den AnweisungsContainer zu seinAusdruck zurück
	 * @param seinAusdruck derjenige Ausdruck, zu dem der Container
	 * gesucht wird
	 * @return derjenige AnweisungsContainer, dessen Prüfausdruck
	 * seinAusdruck ist, oder null, wenn es keinen Zweig mit seinAusdruck gibt
	 */
	public AnweisungsContainer getZweig(Ausdruck seinAusdruck) {
		if (seinAusdruck == null) {
			throw new IllegalArgumentException("seinAusdruck ist null");
		}
		
		Iterator it = zweige.iterator();
		while (it.hasNext()) {
			Zweig z = (Zweig)it.next();
			if (z.getAusdruck().equals(seinAusdruck)) {
				return z.getAnweisungsContainer();
			}
		}
		return null;
	}

	 
	/**
	 * gibt alle Ausdrücke der Zweige zurück
	 * @return ein Iterator, der alle Ausdrücke der Zweige enthält
	 */
	public Iterator iterator() {
		// The method returns an iterator over a new list, so removing through it does not change
		// the branches.
		List ausdruecke = new ArrayList();
		Iterator it = zweige.iterator();
		while (it.hasNext()) {
			Zweig z = (Zweig)it.next();
			ausdruecke.add(z.getAusdruck());
		}
		
		return ausdruecke.iterator();
	}

	
	/**
	 * Klasse, die einen einzelnen Zweig (ausdruck == ... : .. [])
	 * kapselt
	 */
	private class Zweig {		
		/**
		 * Ausdruck == ... für den Zweig
		 */
		private Ausdruck ausdruck;		
		
		/**
		 * zugehöriger AnweisungsContainer
		 */
		private AnweisungsContainer container;
		
		
		/**
		 * liefert einen Zweig, der auf den Parameter a prüft
		 */
		public Zweig(Ausdruck a) {
			if (a == null) {
				throw new IllegalArgumentException("a ist null");
			}
			
			ausdruck = a;
			// Each branch container gets this switch as its parent.
			container = new AnweisungsContainer(SwitchAnweisung.this);
		}
	
	
		/**
		 * gibt den Ausdruck, auf den der Zweig prüft, zurück
		 * @return derjenige Ausdruck, auf den der Zweig prüft
		 */
		public Ausdruck getAusdruck() {
			return ausdruck;
		}
		
		
		/**
		 * gibt den Container dieses Zweiges zurück
		 * @return der entsprechende Container
		 */
		public AnweisungsContainer getAnweisungsContainer() {
			return container;	
		}
	}
	
	
	/**
	 * gibt ein XML-KnotenElement zurück, das die Daten dieser Anweisung enthält
	 */
	public Element toXMLElement() {
		// The element layout matches what the XML constructor reads: attribute ausdruck, one zweig
		// element per branch with attribute wert, then else_zweig.
		Element e = new Element(getXMLTagName()); 
		
		e.setAttribute("ausdruck", ausdruck.getAusdruck());
		
		Iterator zweigIt = zweige.iterator();
		while (zweigIt.hasNext()) {
			Zweig z = (Zweig)zweigIt.next();
			Element zweigElement = new Element("zweig");
			zweigElement.setAttribute("wert", z.getAusdruck().getAusdruck());
			
			Iterator anwIt = z.getAnweisungsContainer().iterator();
			while (anwIt.hasNext()) {			
				Anweisung anw = (Anweisung)anwIt.next();
				Element anwElement = anw.toXMLElement();
				if (anwElement != null) {
					zweigElement.addContent(anwElement);
				}			
			}
			e.addContent(zweigElement);
		}	
		
		// sonst-Zweig
		if (elseZweig != null) {
			// else_zweig is written even when it is empty, so that the presence of the else branch
			// survives reloading.
			Element elseElement = new Element("else_zweig");
			Iterator anwIt = elseZweig.iterator();
			while (anwIt.hasNext()) {
				Anweisung anw = (Anweisung)anwIt.next();
				Element anwElement = anw.toXMLElement();
				if (anwElement != null) {
					elseElement.addContent(anwElement);
				}
			}
			e.addContent(elseElement);
		}
	
		return e;
	}
	
	
	/**
	 * gibt den Namen zurück, den dieses Element haben muss, um
	 * beim Einlesen aus XML erkannt zu werden
	 */
	public static String getXMLTagName() {
		return "switch_anweisung";
	}
	
	private final String ELSE_TEXT = "sonst";
	
	
	/**
	 * setzt Hintergrundfarbe der Anweisung und ihrer enthaltenen Anweisungen zurück
	 */
	void hintergrundZuruecksetzen() {
		super.hintergrundZuruecksetzen();
		
		Iterator it = zweige.iterator();
		while (it.hasNext()) {
			Zweig z = (Zweig)it.next();
			z.getAnweisungsContainer().hintergrundZuruecksetzen();
		}		
		if (elseZweig != null) {
			elseZweig.hintergrundZuruecksetzen();
		}
	}
	
	
	/**
	 * gibt diejenige Anweisung zurück, die sich an der übergebenen
	 * X-/Y-Koordinate befindet
	 * @return das unterste Element, das unter diesen Koordinaten zu
	 * finden ist
	 */
	Anweisung getAnweisungAnPos(Point pos) {
		// Branch containers are searched before returning this, so the innermost statement under
		// the point wins. Hits in the header return the switch itself.
		if (super.getAnweisungAnPos(pos) != null) {
			Iterator it = zweige.iterator();
			while (it.hasNext()) {
				Zweig z = (Zweig)it.next();
				if (z.getAnweisungsContainer().getAnweisungAnPos(pos) != null) {
					return z.getAnweisungsContainer().getAnweisungAnPos(pos);
				}
			}
			if (elseZweig != null && elseZweig.getAnweisungAnPos(pos) != null) {
				return elseZweig.getAnweisungAnPos(pos);	
			}
				
			return this;
		}
		
		return null;		
	}


	/**
	 * berechnet die bevorzugte Größe dieser Anweisung
	 * @param gc GC zum Berechnen
	 */
	Point berechneBevorzugteGroesse(GC gc) {
		Point ausdruckGr = gc.textExtent(ausdruck.getAusdruck());
		// RAND pads the text on both sides. For example, a 40 px wide text needs 50 px.
		ausdruckGr.x += 2 * RAND;
		ausdruckGr.y += 2 * RAND;
		
		Point caseGr = new Point(0, 0);
		Iterator it = zweige.iterator();
		while (it.hasNext()) {
			Zweig z = (Zweig)it.next();
			Point gr = gc.textExtent(z.getAusdruck().getAusdruck());
			caseGr.x += gr.x + 2 * RAND;
			caseGr.y = Math.max(caseGr.y, gr.y + 2 * RAND);
		}
		if (elseZweig != null) {
			Point elseGr = gc.textExtent(ELSE_TEXT);
			caseGr.x += 2 * RAND + elseGr.x;
			caseGr.y = Math.max(caseGr.y, elseGr.y + 2 * RAND);
		}
		
		Point zweigeGr = new Point(0, 0);
		Iterator it1 = zweige.iterator();
		while (it1.hasNext()) {
			Zweig z = (Zweig)it1.next();
			Point containerGr = z.getAnweisungsContainer().berechneBevorzugteGroesse(gc);
			zweigeGr.x += containerGr.x;
			zweigeGr.y = Math.max(zweigeGr.y, containerGr.y);
		}
		if (elseZweig != null) {
			Point elseContGr = elseZweig.berechneBevorzugteGroesse(gc);
			zweigeGr.x += elseContGr.x;
			zweigeGr.y = Math.max(zweigeGr.y, elseContGr.y);
		}
		
		// The header height is the expression row plus the label row, rounded up by hoeheAnpassen.
		// For example, 25 + 25 gives 50. zeichne computes the same header height, so the
		// containers fill the rest.
		return new Point(Math.max(ausdruckGr.x, Math.max(caseGr.x, zweigeGr.x)), 
				hoeheAnpassen(ausdruckGr.y + caseGr.y) + zweigeGr.y);
	}
	
	
	/**
	 * zeichnet diese Anweisung mit Hilfe des übergebenen GC
	 * @param gc der GC, mit dem alles gezeichnet werden soll
	 */
	void zeichne(GC gc) {	
		Color alterHintergrund = gc.getBackground();
		if (getHintergrund() != null) {
			gc.setBackground(getHintergrund());	
		}
		gc.fillRectangle(getX(), getY(), getBreite(), getHoehe());
		gc.setBackground(alterHintergrund);		
		
		// ausdruck
		Point textGr = gc.textExtent(ausdruck.getAusdruck());
		gc.drawText(ausdruck.getAusdruck(), getX() + getBreite() / 2 - textGr.x / 2, getY() + RAND, true);
	
		// With no branches, only the expression and the frame are drawn. This guard keeps the
		// division and zweige.get(size - 1) below from failing.
		if (zweige.size() > 0) {
			// angemessene Größe der einzelnen AnweisungsContainer bestimmen
			int gesamtBreite = 0;
			int caseHoehe = 0;
			Iterator it = zweige.iterator();
			while (it.hasNext()) {	
				Zweig z = (Zweig)it.next();
				Point ausdruckGr = gc.textExtent(z.getAusdruck().getAusdruck());
				Point containerGr = z.getAnweisungsContainer().berechneBevorzugteGroesse(gc);	
				gesamtBreite += Math.max(containerGr.x, ausdruckGr.x + 2 * RAND);
				caseHoehe = Math.max(caseHoehe, ausdruckGr.y + 2 * RAND);	
			}
			if (elseZweig != null) {
				Point elseTextGr = gc.textExtent(ELSE_TEXT);
				Point elseContGr = elseZweig.berechneBevorzugteGroesse(gc);
				gesamtBreite += Math.max(elseContGr.x, elseTextGr.x + 2 * RAND);	
				caseHoehe = Math.max(caseHoehe, elseTextGr.y + 2 * RAND);
			}
			
			// This must equal the header height from berechneBevorzugteGroesse.
			int headerHoehe = hoeheAnpassen(caseHoehe + textGr.y + 2 * RAND);		
			
			int wievielMehrDa = getBreite() - gesamtBreite;
			
			// Spare width is shared evenly among all branches including else. For example, 103 px
			// over 4 columns gives 25 px each with 3 px left over.
			int mehrProZweig = wievielMehrDa / (zweige.size() + (elseZweig != null ? 1 : 0));
						
			// Zweige layouten
			int naechstesX = getX();
			
			Iterator it1 = zweige.iterator();
			while (it1.hasNext()) {
				Zweig z = (Zweig)it1.next();
				Point ausdruckGr = gc.textExtent(z.getAusdruck().getAusdruck());
				z.getAnweisungsContainer().setBreite(Math.max(z.getAnweisungsContainer().berechneBevorzugteGroesse(gc).x, ausdruckGr.x + 2 * RAND) + mehrProZweig);
				z.getAnweisungsContainer().setHoehe(getHoehe() - headerHoehe);
				
				z.getAnweisungsContainer().setPos(new Point(naechstesX, getY() + headerHoehe));
				naechstesX += z.getAnweisungsContainer().getBreite();				
			}		
			// Rundungsrest der Verteilung bekommt der letzte Zweig
			Zweig letzter = (Zweig)zweige.get(zweige.size() - 1);
			letzter.getAnweisungsContainer().setBreite(letzter.getAnweisungsContainer().getBreite() + wievielMehrDa - mehrProZweig * (zweige.size() + (elseZweig != null ? 1 : 0)));
			
			// Zweige zeichnen, Texte
			Iterator it2 = zweige.iterator();
			while (it2.hasNext()) {
				Zweig z = (Zweig)it2.next();
				// layout must run before zeichne so that the container's children are positioned.
				z.getAnweisungsContainer().layout(gc);
				z.getAnweisungsContainer().zeichne(gc);
	
				Point zweigAusdruckGr = gc.textExtent(z.getAusdruck().getAusdruck());
				// Each label is centred over its container, with its bottom RAND above the
				// container's top.
				gc.drawText(z.getAusdruck().getAusdruck(), z.getAnweisungsContainer().getPos().x + z.getAnweisungsContainer().getBreite() / 2 
						- zweigAusdruckGr.x / 2, z.getAnweisungsContainer().getPos().y - RAND - zweigAusdruckGr.y, true); 
			}
	
			if (elseZweig != null) {
				AnweisungsContainer letzterCont = letzter.getAnweisungsContainer();		
				// The else column starts right after the last branch and extends to the right edge
				// of the switch, so it absorbs any width still left.
				elseZweig.setPos(new Point(letzterCont.getX() + letzterCont.getBreite(), getY() + headerHoehe));		
				elseZweig.setHoehe(getHoehe() - headerHoehe);
				elseZweig.setBreite(getX() + getBreite() - (letzterCont.getX() + letzterCont.getBreite()));

				elseZweig.layout(gc);
				elseZweig.zeichne(gc);
				
				Point elseTextGr = gc.textExtent(ELSE_TEXT);
				gc.drawText(ELSE_TEXT, elseZweig.getPos().x + elseZweig.getBreite() / 2 
						- elseTextGr.x / 2, elseZweig.getPos().y - RAND - elseTextGr.y, true); 
			}
			
			// This draws the header diagonal from the left edge below the expression text down to
			// the top right corner of the last branch.
			gc.drawLine(getX(), getY() + RAND + textGr.y,
					((Zweig)zweige.get(zweige.size() - 1)).getAnweisungsContainer().getPos().x + ((Zweig)zweige.get(zweige.size() - 1)).getAnweisungsContainer().getBreite(),
					((Zweig)zweige.get(zweige.size() - 1)).getAnweisungsContainer().getPos().y);
			if (elseZweig != null) {
				// For the else column, the line rises back from its top left corner to the height
				// of the diagonal's start.
				gc.drawLine(elseZweig.getX(), elseZweig.getY(), elseZweig.getX() + elseZweig.getBreite(), getY() + RAND + textGr.y);
			}			
		}

		// The frame is drawn last so that it stays visible over the filled children.
		gc.drawRectangle(getX(), getY(), getBreite(), getHoehe());
	}
}
