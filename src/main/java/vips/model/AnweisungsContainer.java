/*
 * Ordered list of statements that belong to one parent statement, run, checked, drawn and
 * hit-tested in list order. While it holds no real statement it contains a placeholder, so there
 * is always one entry to draw and to click. Adding a second entry removes the placeholder, and
 * removing the last real one puts it back. Every added statement gets this container's forwarder
 * as a listener, so changes inside children surface as container events, and each add or remove
 * fires an event of its own. The structogram is found through the parent statement.
 */
package vips.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jdom.Element;

import vips.model.events.Beobachtbar;
import vips.model.events.ChangeListener;
import vips.model.events.ChangeListenerSammlung;
import vips.model.events.EventWeiterleiter;
import vips.model.wert.BenamterWertSammlung;

public class AnweisungsContainer extends UIElement implements Beobachtbar {

	private Anweisung vaterAnweisung;
	private List anweisungen;
	private ChangeListenerSammlung listeners = new ChangeListenerSammlung();
	private EventWeiterleiter weiterleitung;
	/**
	 * Created with no container and attached in the constructor; it has no XML form, and its
	 * drawing fills its rectangle and outlines it.
	 */
	public final Anweisung LEERE_ANWEISUNG = new Anweisung(null, 0) {
		public Element toXMLElement() { return null; }
		void zeichne(GC gc) {
			Color alterHintergrund = gc.getBackground();
			if(getHintergrund() != null) gc.setBackground(getHintergrund());
			gc.fillRectangle(getX(), getY(), getBreite(), getHoehe());
			gc.setBackground(alterHintergrund);
			gc.drawRectangle(getX(), getY(), getBreite(), getHoehe());
		}
		Point berechneBevorzugteGroesse(GC gc) {
			return new Point(50, hoeheAnpassen(0));
		}
	};

	public AnweisungsContainer(Anweisung vater) {
		// Must precede the placeholder being attached, because adding registers this forwarder on
		// it and a null forwarder would be registered otherwise; the list must exist by then too.
		weiterleitung = new EventWeiterleiter(listeners);
		setVaterAnweisung(vater);
		anweisungen = new ArrayList();
		LEERE_ANWEISUNG.setContainer(this, 0);
	}

	/**
	 * The first exception from a child propagates and skips the remaining ones; in an empty
	 * container only the placeholder runs, doing just the base checks and any single-step pause.
	 */
	void ausfuehren(Object einzelschrittLock)
			throws BreakException, ContinueException, LaufzeitException, TerminateException {
		Iterator it = iterator();
		while(it.hasNext()) {
			Anweisung a = (Anweisung)it.next();
			a.ausfuehren(einzelschrittLock);
		}
	}

	void pruefen(Collection fehler, BenamterWertSammlung variablen) {
		Iterator it = iterator();
		while(it.hasNext()) {
			Anweisung a = (Anweisung)it.next();
			a.pruefen(fehler, variablen);
		}
	}

	protected void setVaterAnweisung(Anweisung vater) {
		// The parent is mandatory because getStruktogramm dereferences it without a null check.
		if(vater == null) throw new IllegalArgumentException("vater ist null");
		vaterAnweisung = vater;
	}

	/**
	 * Liefert die Anweisung zurück, die als Elternteil für diesen Container
	 * verwendet wurde.
	 * @return Die gesuchte Anweisung.
	 */
	public Anweisung getVaterAnweisung() {
		return vaterAnweisung;
	}
	
	/**
	 * Rekursive Methode, um das Struktogramm zu finden, in dem dieser
	 * Container liegt.
	 * @return Das Struktogramm, wenn eines gefunden wurde, und sonst null.
	 */
	public Struktogramm getStruktogramm() {
		return vaterAnweisung.getStruktogramm();
	}
	
	public int getLaenge() {
		return anweisungen.size();
	}

	public int getIndexVonAnweisung(Anweisung a) {
		if (a == null) throw new IllegalArgumentException("a ist null");

		int pos = anweisungen.indexOf(a);
		if(pos == -1) throw new IllegalArgumentException("a ist nicht in diesem Container drin");
		return pos;
	}

	public Iterator iterator() {
		return anweisungen.iterator();
	}

	/**
	 * Valid indexes are 0 to the current size; an out-of-range index is reported as
	 * IllegalArgumentException.
	 */
	void anweisungHinzufuegen(Anweisung a, int index) {
		if(a == null) throw new IllegalArgumentException("a ist null");

		try {
			anweisungen.add(index, a);
		} catch(IndexOutOfBoundsException e) {
			throw new IllegalArgumentException("Ungültiger Index: " + index);
		}

		// Size 2 with the placeholder still attached means a real statement just joined it;
		// detaching goes through anweisungEntfernen, which removes the placeholder and fires one
		// more event. Example: empty container holds the placeholder, adding at 0 gives size 2,
		// placeholder removed, size 1.
		if(anweisungen.size() >= 2 && LEERE_ANWEISUNG.getContainer() != null) {
			LEERE_ANWEISUNG.setContainer(null, 0);
		}

		a.changeListenerHinzufuegen(weiterleitung);
		listeners.eventAusloesen(this);
	}

	void anweisungEntfernen(Anweisung a) {
		if(a == null) throw new IllegalArgumentException("a ist null");
		if(!anweisungen.remove(a)) throw new RuntimeException("a ist nicht in diesem Container enthalten");
		a.changeListenerEntfernen(weiterleitung);
		// The identity check stops the placeholder from re-adding itself when it is the one
		// removed; removing the only real statement leaves size 0 and puts the placeholder back at
		// index 0.
		if(anweisungen.size() == 0 && a != LEERE_ANWEISUNG) {
			LEERE_ANWEISUNG.setContainer(this, 0);
		}
		listeners.eventAusloesen(this);
	}

	public void changeListenerHinzufuegen(ChangeListener l) {
		listeners.changeListenerHinzufuegen(l);
	}

	public void changeListenerEntfernen(ChangeListener l) {
		listeners.changeListenerEntfernen(l);
	}

	void hintergrundZuruecksetzen() {
		Iterator it = iterator();
		while(it.hasNext()) {
			Anweisung a = (Anweisung)it.next();
			a.hintergrundZuruecksetzen();
		}
	}

	/**
	 * Returns the first hit in list order; each child decides whether it answers with itself or a
	 * nested statement.
	 */
	Anweisung getAnweisungAnPos(Point pos) {
		Iterator it = iterator();
		while(it.hasNext()) {
			Anweisung a = (Anweisung)it.next();
			Anweisung treffer = a.getAnweisungAnPos(pos);
			if (treffer != null) return treffer;
		}
		return null;
	}

	/**
	 * Every child gets the full container width, all but the last get their preferred height, and
	 * the last takes the rest. Example: container height 100, children preferring 30 and 20: the
	 * first gets 30 at the top, the second gets 70 starting 30 lower.
	 */
	void layout(GC gc) {
		int verbrauchteHoehe = 0;
                Point neuePos = new Point(getPos().x, getPos().y);
		for(int i=0; i < anweisungen.size(); i++) {
                    Anweisung a = (Anweisung)anweisungen.get(i);
                    Point prefSize = a.berechneBevorzugteGroesse(gc);
                    a.setBreite(getBreite());
                    if(i < anweisungen.size()-1) {
                        a.setHoehe(prefSize.y);
                        verbrauchteHoehe += prefSize.y;
                    } else {
                        a.setHoehe(getHoehe() - verbrauchteHoehe);
                    }
                    a.setPos(neuePos);
                    neuePos.y += a.getHoehe();
		}
	}

	/**
	 * Width is the widest child and height the sum of all children. Example: children preferring
	 * 80 by 30 and 120 by 20 give 120 by 50.
	 */
	Point berechneBevorzugteGroesse(GC gc) {
		Point pref = new Point(0, 0);
		Iterator it = iterator();
		while (it.hasNext()) {
                    Anweisung a = (Anweisung)it.next();
                    pref.x = Math.max(pref.x, a.berechneBevorzugteGroesse(gc).x);
                    pref.y += a.berechneBevorzugteGroesse(gc).y;
		}
		return pref;
	}


	void zeichne(GC gc) {
		Iterator it = iterator();
		while(it.hasNext()) {
			Anweisung a = (Anweisung)it.next();
			a.zeichne(gc);
		}
	}

}
