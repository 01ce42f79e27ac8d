/*
 * Statement that calls an operation by name and can store its return value in a variable.
 * Arguments are expressions in a map keyed by upper-cased parameter name, so matching against
 * parameters is case-insensitive. Execution looks the name up first among the project's
 * structograms and then in the library. It evaluates each parameter's argument in the caller's
 * local variables, checks and converts it, calls the operation and assigns the result. Checking
 * applies the same rules statically, collecting every error instead of throwing at the first. The
 * statement also reads and writes XML and draws itself.
 */
package vips.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
 * Objekt-Repräsentation einer Operationsaufruf-Anweisung.
 */
public class AufrufAnweisung extends Anweisung {

	/**
	 * Each stored expression has this statement's forwarder registered, so editing an argument
	 * fires this statement's change event.
	 */
	private Map argumente = new HashMap();
	private String operation;
	/**
	 * Null means the result is not assigned.
	 */
	private String zuweisungsVar = null;

	public AufrufAnweisung(AnweisungsContainer vater, int index, String operation) {
		super(vater, index);
		this.setOperation(operation);
	}
	
	/**
	 * Builds a detached statement; it must be put into a container before it can run or be
	 * checked. Argument names read here are upper-cased by setArgument.
	 */
	public AufrufAnweisung(Element e) {
		super(null, 0);
		if(!e.getName().equals(getXMLTagName())) {
			throw new IllegalArgumentException("Typ von e ist ungültig: " + e.getName());
		}
		setOperation(e.getAttribute("operation").getValue());
		if(e.getAttribute("zuweisungs_variable") != null) {
			zuweisungsVar = e.getAttribute("zuweisungs_variable").getValue();
		}
		Iterator it = e.getChildren("argument").iterator();
		while(it.hasNext()) {
			Element argElement = (Element)it.next();
			setArgument(
					argElement.getAttribute("name").getValue(),
					new Ausdruck(argElement.getAttribute("wert").getValue())
					);
		}
	}

	void ausfuehren(Object einzelschrittLock)
			throws BreakException, ContinueException, LaufzeitException, TerminateException {
		
		// Runs the shared preamble first: project check, stop request and single-step pause.
		super.ausfuehren(einzelschrittLock);
		// A structogram of the project shadows a library operation with the same name.
		Operation s = getProjekt().getStruktogramm(operation);
		if (s == null) {
			s = Lib.getSingleton().getOperation(operation);
		}
		if (s == null) throw new LaufzeitException(this, "Operation unbekannt: \"" + operation + "\"");

		// Argumente finden
		Map args = new HashMap(argumente);
		for(Iterator it = s.parameterIterator(); it.hasNext(); ) {
			ParamInfo param = (ParamInfo)it.next();
			// getArgument upper-cases the name, so a parameter named "Zahl" finds an argument
			// stored under "ZAHL".
			Ausdruck argAusdruck = getArgument(param.getName());
			if(argAusdruck == null) throw new LaufzeitException(this,
					"Es gibt kein Argument für Parameter " + '"' + param.getName() + '"');
			Wert argWert;
			try {
				// Evaluated against the caller's local variables, not the callee's.
				argWert = argAusdruck.auswerten(getStruktogramm().getLokaleVariablen());
			} catch(FehlerhafterAusdruckException e) {
				throw new LaufzeitException(this, "Fehler in Ausdruck: " + e.getMessage());
			}
			// Compatibility is tested against the runtime class of the evaluated value.
			if(!Variable.istZuweisbar(param.getTyp(), argWert.getWert().getClass())) {
				throw new LaufzeitException(this,
						"Parameter und Argument sind nicht zuweisungskompatibel: \"" +
						param.getName() + '"');
			}
			// Argumentwert über eine temporäre Variable des Parametertyps übernehmen
			Variable tempVar = new Variable("dummy", new Wert(param.getTyp()).getWert());
			tempVar.setWert(argWert.getWert());
			// The callee receives the value the temporary variable holds after setWert, stored
			// under the upper-cased parameter name and overwriting the expression copied from
			// argumente.
			args.put(param.getName().toUpperCase(), new Wert(tempVar.getWert()));
		}

		// Checked before the call, so an operation whose result cannot be assigned is never run.
		if(zuweisungsVar != null && s.getRueckgabeTyp() == null) {
			throw new LaufzeitException(this, "Operation gibt keinen Wert zurück");
		}

		Wert rwWert = null;
		try {
			rwWert = s.aufrufen(args, einzelschrittLock);
		} catch(LaufzeitException e) {
			// Errors without a source are attributed to this call statement; errors that have one
			// keep their source but are rethrown as a new exception.
			if(e.getFehlerQuelle() == null) throw new LaufzeitException(this, e.getMessage());
			else throw new LaufzeitException(e.getFehlerQuelle(), e.getMessage());
		}

		// A null result skips the assignment even when a target variable is set.
		if(rwWert != null && zuweisungsVar != null) {
			// The target must exist in the caller's locals and be a Variable, not a constant, and
			// must accept the value's runtime class.
			BenamterWert bw = getStruktogramm().getLokaleVariablen().getWert(zuweisungsVar);
			if(bw == null) {
				throw new LaufzeitException(this,
						"Variable unbekannt: \"" + zuweisungsVar + '"');
			}
			if(!(bw instanceof Variable)) {
				throw new LaufzeitException(this,
						"\"" + zuweisungsVar + "\" ist eine Konstante");
			}
			Variable v = (Variable)bw;
			if(!Variable.istZuweisbar(v.getWert().getClass(), rwWert.getWert().getClass())) {
				throw new LaufzeitException(this, "Rückgabevariable hat falschen Typ");
			}
			v.setWert(rwWert.getWert());
		}
	}

	/**
	 * Checks against the given variable set and keeps going after each error; since s may stay
	 * null, every later check that needs it is guarded.
	 */
	void pruefen(Collection fehler, BenamterWertSammlung variablen) {
		super.pruefen(fehler, variablen);
		
		Operation s = getProjekt().getStruktogramm(operation);
		if (s == null) {
			s = Lib.getSingleton().getOperation(operation);
		}
		if(s == null) {
			fehler.add(new Fehler(this, "Operation unbekannt: \"" + operation + "\""));
		}
		if(zuweisungsVar != null && s != null && s.getRueckgabeTyp() == null) {
			fehler.add(new Fehler(this, "Operation gibt keinen Wert zurück"));
		}

		if(zuweisungsVar != null) {
			Variable v = null;
			BenamterWert bw = variablen.getWert(zuweisungsVar);
			if(bw == null) {
				fehler.add(new Fehler(this, "Variable unbekannt: \"" + zuweisungsVar + '"'));
			} else if(!(bw instanceof Variable)) {
				fehler.add(new Fehler(this, "\"" + zuweisungsVar + "\" ist eine Konstante"));
			} else {
				v = (Variable)bw;
			}
			// The return type is compared only when both the variable and the operation resolved
			// and the operation declares a result type.
			if(v != null && s != null && s.getRueckgabeTyp() != null) {
				if(!Variable.istZuweisbar(v.getWert().getClass(), s.getRueckgabeTyp())) {
					fehler.add(new Fehler(this, "Rückgabevariable hat falschen Typ"));
				}
			}
		}
		
		if (s != null) {
			for(Iterator it = s.parameterIterator(); it.hasNext(); ) {
				ParamInfo param = (ParamInfo) it.next();
				Ausdruck argAusdruck = getArgument(param.getName());
				if(argAusdruck == null) {
					fehler.add(new Fehler(this,
							"Es gibt kein Argument für Parameter " + '"' + param.getName() + '"'));
				}
				Class argTyp = null;
				try {
					// If the expression is faulty or missing, argTyp stays null and the
					// compatibility check below is skipped, so each bad argument reports one
					// error.
					if(argAusdruck != null) argTyp = argAusdruck.bestimmeTyp(variablen);
				} catch(FehlerhafterAusdruckException e) {
					fehler.add(new Fehler(this, "Fehler in Ausdruck: " + e.getMessage()));
				}
				if(argTyp != null && !Variable.istZuweisbar(param.getTyp(), argTyp)) {
					fehler.add(new Fehler(this,
							"Parameter und Argument sind nicht zuweisungskompatibel: \"" +
							param.getName() + '"'));
				}
			}
		}
	}

	public void setOperation(String name) {
		if(name == null) throw new IllegalArgumentException("name ist null");
		operation = name;
		listeners.eventAusloesen(this);
	}

	public String getOperation() {
		return operation;
	}

	/**
	 * Setzt die Variable, in der der Rückgabewert der Operation
	 * gespeichert wird.
	 * @param varName Der Name der Variable.
	 */
	public void setZuweisung(String varName) {
		// Null clears the assignment target; either way an event is fired.
		zuweisungsVar = varName;
		listeners.eventAusloesen(this);
	}

	/**
	 * Gibt den Namen der Variable zurück,
	 * in der der Rückgabewert der Operation gespeichert wird.
	 * @return Der Name der Variable, oder null, wenn keine Variable gesetzt ist.
	 */
	public String getZuweisung() {
		return zuweisungsVar;
	}

	public Iterator argumenteIterator() {
		return argumente.keySet().iterator();
	}

        public void alleArgumenteEntfernen() {
            // Keys are copied first because each setArgument call below removes from the map,
            // which would break iteration over the live key set.
            String[] keys = (String[])argumente.keySet().toArray(new String[0]);
            for(int i=0; i<keys.length; i++) {
                this.setArgument(keys[i], null);
            }
        }

	/**
	 * A null expression removes the argument. The replaced or removed expression loses the
	 * forwarder, so it no longer fires events here. Example: setting "x" to e1 and then "X" to e2
	 * replaces e1 under key "X".
	 */
	public void setArgument(String name, Ausdruck wert) {
		if(name == null) throw new IllegalArgumentException("name ist null");

		Ausdruck altesArg;
		if(wert != null) {
			altesArg = (Ausdruck)argumente.put(name.toUpperCase(), wert);
		} else {
			altesArg = (Ausdruck)argumente.remove(name.toUpperCase());
		}
		if(altesArg != null) {
			altesArg.changeListenerEntfernen(weiterleitung);
		}
		if(wert != null) {
			wert.changeListenerHinzufuegen(weiterleitung);
		}
		listeners.eventAusloesen(this);
	}

	public Ausdruck getArgument(String name) {
		if(name == null) throw new IllegalArgumentException("name ist null");

		return (Ausdruck)argumente.get(name.toUpperCase());
	}
	
	/**
	 * Argument names are written upper-cased as stored, in the map's iteration order; reading them
	 * back upper-cases them again.
	 */
	public Element toXMLElement() {
		Element e = new Element(getXMLTagName());
		e.setAttribute("operation", getOperation());
		if(zuweisungsVar != null) {
			e.setAttribute("zuweisungs_variable", zuweisungsVar);
		}
		Iterator it = argumenteIterator();
		while(it.hasNext()) {
			String argName = (String)it.next();
			String argWert = getArgument(argName).getAusdruck();
			Element argElement = new Element("argument");
			argElement.setAttribute("name", argName);
			argElement.setAttribute("wert", argWert);
			e.addContent(argElement);
		}
		return e;
	}
	
	public static String getXMLTagName() {
		return "aufruf_anweisung";
	}

	Point berechneBevorzugteGroesse(GC gc) {
		Point textGr = gc.textExtent(anzeigeText());
		// The extra 8 covers the two side lines drawn 4 pixels inside each edge, and 10 is padding
		// around the text.
		return new Point(textGr.x + 10 + 8, hoeheAnpassen(textGr.y + 10));
	}

	void zeichne(GC gc) {
		
		Color alterHintergrund = gc.getBackground();
		// Fills with the statement's own background if set, then restores the previous one so
		// later drawing is unaffected.
		if(getHintergrund() != null) gc.setBackground(getHintergrund());
		gc.fillRectangle(getX(), getY(), getBreite(), getHoehe());
		gc.setBackground(alterHintergrund);
		
		gc.drawLine(getX()+4, getY(), getX()+4, getY()+getHoehe());
		gc.drawLine(getX()+getBreite()-4, getY(),
				getX()+getBreite()-4, getY()+getHoehe());
		Point textGr = gc.textExtent(anzeigeText());
		// Centred in the box; the true argument draws the text without filling its background, so
		// the fill stays visible.
		gc.drawText(
				anzeigeText(),
				getX() + getBreite() / 2 - textGr.x / 2,
				getY() + getHoehe() / 2 - textGr.y / 2,
				true
				);
		
		gc.drawRectangle(getX(), getY(), getBreite(), getHoehe());
	}
	
	/**
	 * Example: target "r", operation "max", arguments A as 1 and B as 2 give "r := max(A := 1, B
	 * := 2)", with argument order following the map.
	 */
	private String anzeigeText() {
		String s = "";
		if(zuweisungsVar != null) {
			
			s += zuweisungsVar + " := ";
		}
		s += operation + "(";
		for(Iterator it = argumente.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			s += (String)entry.getKey() + " := " + ((Ausdruck)entry.getValue()).getAusdruck();
			s += ", ";
		}
		// Cuts the trailing ", " after the last argument; with no arguments there is nothing to
		// cut.
		if(argumente.entrySet().size() > 0)
			s = s.substring(0, s.length()-2);
		s += ")";
		return s;
	}
	
}
