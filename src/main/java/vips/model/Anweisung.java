/*
 * Abstract base for the statements of a structogram, with a static factory that builds the
 * matching subclass from an XML element by comparing tag names. Each statement knows only its
 * container and reaches its structogram and project through it, so a detached statement has
 * neither. Execution and checking here are shared preambles that subclasses call first via super.
 * In single-step mode, execution raises a step event on the project and blocks on the given lock
 * until another thread notifies it. Change events go to this statement's own listener collection.
 */
package vips.model;

import java.util.Collection;

import org.eclipse.swt.graphics.Point;
import org.jdom.Element;

import vips.model.events.Beobachtbar;
import vips.model.events.ChangeListener;
import vips.model.events.ChangeListenerSammlung;
import vips.model.events.EventWeiterleiter;
import vips.model.wert.BenamterWertSammlung;

/**
 * Objekt-Repräsentation einer Anweisung innerhalb eines Struktogramms.
 */
public abstract class Anweisung extends UIElement 
		implements Beobachtbar {

	/**
	 * Unknown tag names give null rather than an exception. For example, an element named
	 * "aufruf_anweisung" yields an AufrufAnweisung, whose XML constructor leaves it in no
	 * container.
	 */
	public static Anweisung createFromXMLElement(Element xmlElement) 
			throws FalschesDateiFormatException {
		
		Anweisung anw = null;
		String elementName = xmlElement.getName();
		if(elementName.equals(AufrufAnweisung.getXMLTagName())) {
			anw = new AufrufAnweisung(xmlElement);
		} else if(elementName.equals(BreakAnweisung.getXMLTagName())) {
			anw = new BreakAnweisung(xmlElement);
		} else if(elementName.equals(ContinueAnweisung.getXMLTagName())) {
			anw = new ContinueAnweisung(xmlElement);
		} else if(elementName.equals(ForAnweisung.getXMLTagName())) {
			anw = new ForAnweisung(xmlElement);
		} else if(elementName.equals(IfAnweisung.getXMLTagName())) {
			anw = new IfAnweisung(xmlElement);
		} else if(elementName.equals(SwitchAnweisung.getXMLTagName())) {
			anw = new SwitchAnweisung(xmlElement);
		} else if(elementName.equals(UntilAnweisung.getXMLTagName())) {
			anw = new UntilAnweisung(xmlElement);
		} else if(elementName.equals(WhileAnweisung.getXMLTagName())) {
			anw = new WhileAnweisung(xmlElement);
		} else if(elementName.equals(ZuweisungsAnweisung.getXMLTagName())) {
			anw = new ZuweisungsAnweisung(xmlElement);
		}
		
		return anw;
	}

	protected ChangeListenerSammlung listeners = new ChangeListenerSammlung();
	/**
	 * Wraps this statement's listeners, so registering it on a child object re-fires the child's
	 * changes as events of this statement.
	 */
	protected EventWeiterleiter weiterleitung;
	private AnweisungsContainer container = null;

	public Anweisung(AnweisungsContainer vater, int index) {
		weiterleitung = new EventWeiterleiter(listeners);
		setContainer(vater, index);
	}

	/**
	 * Precondition: the statement is inside a project, reached through container, structogram and
	 * project.
	 */
	void ausfuehren(Object einzelschrittLock)
			throws BreakException, ContinueException, LaufzeitException, TerminateException {

		if(getProjekt() == null) {
			throw new RuntimeException("Diese Anweisung kann nicht ausgeführt "
					+ "werden, da sie in keinem Projekt enthalten ist");
		}

		if (Thread.currentThread().isInterrupted()) {
			throw new TerminateException();
		}

		// A null lock means run without pausing; otherwise the step event is raised before
		// waiting, and wait releases the lock until a notify arrives.
		if (einzelschrittLock != null) {
			getProjekt().einzelschrittEventAusloesen(this);
			synchronized (einzelschrittLock) {
				try {
					einzelschrittLock.wait();
				} catch (InterruptedException e) {
					// Restores the interrupt flag that wait cleared, so the check below turns a
					// stop request made during the pause into a TerminateException.
					Thread.currentThread().interrupt();
				}
			}
		}

		if (Thread.currentThread().isInterrupted()) {
			throw new TerminateException();
		}
	}

	/**
	 * Only validates its inputs and project membership; subclasses add their findings to the error
	 * collection.
	 */
	void pruefen(Collection fehler, BenamterWertSammlung variablen) {
		if(fehler == null) {
			throw new IllegalArgumentException("fehler ist null");
		}
		if(variablen == null) {
			throw new IllegalArgumentException("variablen ist null");
		}
		if(getProjekt() == null) {
			throw new RuntimeException("Diese Anweisung kann nicht geprüft "
					+ "werden, da sie in keinem Projekt enthalten ist");
		}
	}

	/**
	 * Gibt die Objekt-Repräsentation des Struktogramms zurück,
	 * in dem sich diese Anweisung befindet.
	 * @return Das Struktogramm-Objekt, oder null,
	 * wenn die Anweisung sich nicht in einem Struktogramm befindet.
	 */
	public Struktogramm getStruktogramm() {
		if (container != null) {
			return container.getStruktogramm();
		} else {
			return null;
		}
	}
	
	public Projekt getProjekt() {
		Struktogramm s = getStruktogramm();
		if(s != null)
			return s.getProjekt();
		else
			return null;
	}

	/**
	 * Detaches from the old container first, which fires that container's event and may put its
	 * placeholder back, then inserts at index in the new one; a null container leaves the
	 * statement detached.
	 */
	public void setContainer(AnweisungsContainer ac, int index) {
		if (container != null) {
			container.anweisungEntfernen(this);
		}
		container = ac;
		if (ac != null) {
			ac.anweisungHinzufuegen(this, index);
		}
	}

	public AnweisungsContainer getContainer() {
		return container;
	}

	public void changeListenerHinzufuegen(ChangeListener l) {
		listeners.changeListenerHinzufuegen(l);
	}

	public void changeListenerEntfernen(ChangeListener l) {
		listeners.changeListenerEntfernen(l);
	}
	
	public abstract Element toXMLElement();

	/**
	 * Gibt die Tags-Name zurück, mit dem diese Klasse
	 * beim Exportieren ins XML-Format markiert wird.
	 * @return Das Tag.
	 */
	public static String getXMLTagName() {
		// Static, so it is hidden rather than overridden: calls bind to the class named at compile
		// time, which is why the factory names each subclass explicitly.
		return null;
	}


	/**
	 * Half-open bounds: with x 10 and width 50, x from 10 to 59 hits and 60 misses.
	 */
	Anweisung getAnweisungAnPos(Point pos) {
		if (pos.x >= getX() && pos.x < getX() + getBreite() &&
				pos.y >= getY() && pos.y < getY() + getHoehe()) {
			return this;
		} else {
			return null;
		}
	}

}
