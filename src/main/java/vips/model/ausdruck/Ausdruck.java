package vips.model.ausdruck;

import vips.model.events.Beobachtbar;
import vips.model.events.ChangeListener;
import vips.model.events.ChangeListenerSammlung;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Wert;

/**
 * In dieser Klasse kann eine Ausdruck repräsentiert werden. Solche Ausdrücke
 * spielen in VIPS an verschiedenen Stellen eine Rolle. Eine Ausdruck kann
 * rein lexikalisch bewertet (z.B. "ist der Ausdruck gleich "42"?) oder
 * auch "ausgewertet" werden. Zum Auswerten benötigt der Ausdruck eine
 * {@link vips.model.wert.BenamterWertSammlung}, welche alle Werte enthält,
 * auf die dieser Ausdruck zugreifen will.
 * <p>
 * Ein Ausdruck sieht ähnlich aus wie ein sogenannter SQL-Where-clause,
 * d.h. eine Ausdruck besteht aus z.B.: Konstanten (z.B. 42), Boolean
 * (z.B. true), String (z.B. "Hallo"). Dabei kann die Ausdruck die
 * folgenden Operatoren und Elemente enthalten (nach fallender Bindung):
 * <ul>
 *   <li> Unäre Operatoren: NOT,+,- </li>
 *   <li> Binäre Operatoren: *,/,MOD,DIV </li>
 *   <li> Binäre Operatoren: +,- </li>
 *   <li> Binäre Operatoren: &gt;,&lt;,&gt;=,&lt;= </li>
 *   <li> Binäre Operatoren: =,&lt;&gt; </li>
 *   <li> Binäre Operatoren: AND,OR,XOR </li>
 *   <li> Klammern: (,) </li>
 * </ul>
 * <p>
 * <table border="1"><caption>Beispiel validerAusdruck</caption>
 * <tr>
 *   <th>Beispiel</th>
 *   <th>Ergebnis</th>
 * </tr>
 * <tr>
 *   <td>3*(2+4)</td>
 *   <td>18</td>
 * </tr>
 * <tr>
 *   <td>++++4</td>
 *   <td>4 (nicht allzu sinnvoll, aber erlaubt)</td>
 * </tr>
 * <tr>
 *   <td>3 MOD 2</td>
 *   <td>1</td>
 * </tr>
 * <tr>
 *   <td>15323 DIV 1234</td>
 *   <td>12 (keine Kommerstellen werden berücksichtigt)</td>
 * </tr>
 * <tr>
 *   <td>14 / 5</td>
 *   <td>2.8</td>
 * </tr>
 * <tr>
 *   <td>"Hallo " + "Welt!"</td>
 *   <td>"Hallo Welt!"</td>
 * </tr>
 * <tr>
 *   <td>1 + 0</td>
 *   <td>1</td>
 * </tr>
 * <tr>
 *   <td>NOT --++-1</td>
 *   <td>Exception</td>
 * </tr>
 * <tr>
 *   <td>1 &gt; 2</td>
 *   <td>false</td>
 * </tr>
 * <tr>
 *   <td>"testa" &gt; "testb"</td>
 *   <td>false</td>
 * </tr>
 * <tr>
 *   <td>(1+2)*3 = 9</td>
 *   <td>true</td>
 * </tr>
 * <tr>
 *   <td>NOT (9=0)</td>
 *   <td>true</td>
 * </tr>
 * </table>
 *
 *
 */
public class Ausdruck implements Beobachtbar
{

// ----------------------------------------------------------
// Attribute
// ----------------------------------------------------------

	/**
	 * Der Ausdruck, z.B.: (3+4)*2-4
	 */
	private String ausdruck;

	/**
	 * Die ChangeListener, welche bei Änderungen des Ausdrucks informiert
	 * werden.
	 */
	private ChangeListenerSammlung listeners =
	        new ChangeListenerSammlung();

// ----------------------------------------------------------
// Konstruktor
// ----------------------------------------------------------

	/**
	 * Erzeugt einen neuen Ausdruck mit dem angegebenen Text.
	 *
	 * @param ausdruck Der Text
	 */
	public Ausdruck(String ausdruck)
	{
		// Routing through the setter applies the same null check as later changes. The listener
		// collection is already set here because field initialisers run before the constructor
		// body; it is still empty, so the notification reaches nobody.
		setAusdruck(ausdruck);
	}

// ----------------------------------------------------------
// Methoden
// ----------------------------------------------------------

	/**
	 * Wertet den Ausdruck mit den gegebenen Variablen aus.
	 *
	 * @param  variablen Die Variablen, welche ausgewertet werden sollen.
	 * @return Der bestimmte Wert als {@link Wert}
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Ausdruck ist fehlerhaft
	 */
	public Wert auswerten(BenamterWertSammlung variablen)
	        throws FehlerhafterAusdruckException
	{
		// Konsistenzen prüfen
		if (variablen == null)
			throw new IllegalArgumentException("variablen ist null");

		// A fresh Scanner per call starts at the beginning of the text. No parse state survives
		// between calls, so a new text from setAusdruck applies on the next call.
		Scanner scanner = new Scanner(ausdruck, variablen);
		// Parsing starts at the loosest level, and each level calls the next tighter one, so "1 +
		// 2 * 3" gives 7. An empty text fails in parseWert with "Ausdruck erwartet, aber Ende
		// gefunden".
		Wert w = parseLogOp(scanner, true);

		// Every level pushes back the first symbol it cannot combine, so anything left here was
		// never consumed. For "1 2" the parse returns 1 and leaves 2; for "1)" the stray closing
		// bracket is left. Both end as "Operator fehlt".
		if (scanner.naechstesSymbol() != null)
			throw new FehlerhafterAusdruckException(
			        "Operator fehlt");

		return w;
	}

	/**
	 * Bestimmt den Typ des Ergebnisses des Ausdrucks mit den gegebenen
	 * Variablen.
	 *
	 * @param variablen Die Variablen, darin sind nur die Namen und Typen
	 *                  wichtig
	 * @return Den Klassentyp, welches der Ausdruck hätte
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *         Der Ausdruck ist fehlerhaft
	 */
	public Class bestimmeTyp(BenamterWertSammlung variablen)
	        throws FehlerhafterAusdruckException
	{
		// Konsistenzen prüfen
		if (variablen == null)
			throw new IllegalArgumentException("variablen ist null");

		Scanner scanner = new Scanner(ausdruck, variablen);
		// Same parse as in auswerten, but with auswerten false, so /, DIV and MOD return a
		// placeholder of the right class instead of checking the divisor. Only the class is kept,
		// e.g. Double for "14 / 5" and Integer for "15 DIV 4".
		Class c = parseLogOp(scanner, false).getWert().getClass();

		// Same trailing-input check as in auswerten. Only errors that depend on values, such as a
		// zero divisor, can still appear when evaluating.
		if (scanner.naechstesSymbol() != null)
			throw new FehlerhafterAusdruckException(
			        "Operator fehlt");

		return c;
	}

	/**
	 * Weist dieser Ausdruck einen neuen Text zu.
	 *
	 * @param ausdruck neuer Text
	 */
	public void setAusdruck(String ausdruck)
	{
		// Konsistenzen prüfen
		if (ausdruck == null)
			throw new IllegalArgumentException("ausdruck ist null");

		// Assigned before notifying, so a listener reading getAusdruck already sees the new text.
		this.ausdruck = ausdruck;
		// Called on every set, even when the new text equals the old one.
		listeners.eventAusloesen(this);
	}

	/**
	 * Erfragt den Text dieser Ausdruck.
	 *
	 * @return Der Text
	 */
	public String getAusdruck()
	{
		return ausdruck;
	}

	/**
	 * Fügt einen ChangeListener zu, welcher bei Änderungen informiert werden
	 * soll.
	 *
	 * @param l Der ChangeListener, welcher bei Änderungen informiert wird
	 */
	public void changeListenerHinzufuegen(ChangeListener l)
	{
		listeners.changeListenerHinzufuegen(l);
	}

	/**
	 * Entfernt einen bereits gesetzten ChangeListener.
	 *
	 * @param l Der ChangeListener, welcher bisher bei Änderungen informiert
	 *          wurde
	 */
	public void changeListenerEntfernen(ChangeListener l)
	{
		listeners.changeListenerEntfernen(l);
	}

	/**
	 * Testet, ob ein Objekt dem Ausdruck entspricht, also ein
	 * Ausdruck mit gleicher Zeichenkette (ohne Beachtung der
	 * Groß-/Kleinschreibung) ist.
	 *
	 * @param o Ein Objekt
	 * @return true genau dann, wenn das Objekt ein Ausdruck
	 *         mit gleicher Zeichenkette ist, ansonsten false
	 */
	public boolean equals(Object o)
	{
		// Case is ignored across the whole text, including the contents of string literals, so x =
		// "a" and X = "A" count as equal. Comparing with null or any non-Ausdruck gives false.
		if (o instanceof Ausdruck &&
		        ((Ausdruck)o).getAusdruck().equalsIgnoreCase(ausdruck))
			return true;
		else
			return false;
	}

	/**
	 * Parse eine UND-, ODER- oder XOR-Verknüpfung, bis kein solcher
	 * Operator mehr folgt,
	 * und wende ggf. die Operanden an, falls <code>auswerten</code> true
	 * ist, ansonsten führe nur die Typprüfungen aus.
	 *
	 * @param scanner   Nimm die Symbole von diesem Scanner
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *         Der Ausdruck ist fehlerhaft
	 */
	private Wert parseLogOp(Scanner scanner, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// parse ersten Ausdruck
		Wert wert = this.parseGleichUngleich(scanner,auswerten);

		// mögliche Folgesymbole
		Symbol sym = scanner.naechstesSymbol();

		// Schleife bis kein Symbol mehr auftritt!
		while(sym != null)
		{
			// Each pass combines the result so far with the next operand, which makes these
			// operators left-associative: "true XOR true XOR true" is (true XOR true) XOR true =
			// true. Both operands are always parsed and evaluated, so there is no short-circuit:
			// "false AND 1/0 = 1" still fails with "Division durch Null".
			switch(sym.getTyp())
			{
			case 1 :
				Wert tempWert = this.parseGleichUngleich(scanner,auswerten);
				wert = this.doUnd(wert, tempWert, auswerten);
				break;
			case 2 :
				tempWert = this.parseGleichUngleich(scanner,auswerten);
				wert = this.doOder(wert, tempWert, auswerten);
				break;
			case 3 :
				tempWert = this.parseGleichUngleich(scanner,auswerten);
				wert = this.doXor(wert, tempWert, auswerten);
				break;
			// The symbol belongs to a looser level or is a closing bracket. Pushing it back lets
			// the caller see it; dropping it would silently skip an operator or a bracket. Every
			// level below does the same.
			default :
				// ungültiges Symbol => nicht weiter zusammenfügen
				scanner.zurueckLegen(sym);
				return wert;
			}

			sym = scanner.naechstesSymbol();
		}

		return wert;
	}

	/**
	 * Parse einen <i>gleich</i> oder <i>ungleich</i> Rest
	 * und wende ggf. die Operanden an, falls <code>auswerten</code> true
	 * ist, ansonsten führe nur die Typprüfungen aus.
	 *
	 * @param scanner   Nimm die Symbole von diesem Scanner
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *         Der Ausdruck ist fehlerhaft
	 */
	private Wert parseGleichUngleich(Scanner scanner, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// parse ersten Ausdruck
		Wert wert = this.parseRelOp(scanner,auswerten);

		// mögliche Folgesymbole
		Symbol sym = scanner.naechstesSymbol();

		// Schleife bis kein Symbol mehr auftritt!
		while(sym != null)
		{
			// Operands come from parseRelOp, so comparisons bind tighter than equality: "1 < 2 =
			// true" is (1 < 2) = true.
			switch(sym.getTyp())
			{
			case 5 :
				Wert tempWert = this.parseRelOp(scanner,auswerten);
				wert = this.doGleich(wert, tempWert, auswerten);
				break;
			case 6 :
				tempWert = this.parseRelOp(scanner,auswerten);
				wert = this.doUngleich(wert, tempWert, auswerten);
				break;
			default :
				// ungültiges Symbol => nicht weiter zusammenfügen
				scanner.zurueckLegen(sym);
				return wert;
			}

			sym = scanner.naechstesSymbol();
		}

		return wert;
	}

	/**
	 * Parse einen <i>GRÖßER</i>, <i>KLEINER</i>, <i>GRÖßER-GLEICH</i>,
	 * <i>KLEINER-GLEICH</i> Rest
	 * und wende ggf. die Operanden an, falls <code>auswerten</code> true
	 * ist, ansonsten führe nur die Typprüfungen aus.
	 *
	 * @param scanner   Nimm die Symbole von diesem Scanner
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *         Der Ausdruck ist fehlerhaft
	 */
	private Wert parseRelOp(Scanner scanner, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// parse ersten Ausdruck
		Wert wert = this.parseAddOp(scanner,auswerten);

		// mögliche Folgesymbole
		Symbol sym = scanner.naechstesSymbol();

		// Schleife bis kein Symbol mehr auftritt!
		while(sym != null)
		{
			// Comparisons chain left to right, so "1 < 2 < 3" compares the Boolean from "1 < 2"
			// with 3. That fails in compareTo and ends as an exception.
			switch(sym.getTyp())
			{
			case 7 :
				Wert tempWert = this.parseAddOp(scanner,auswerten);
				wert = this.doGroesser(wert, tempWert, auswerten);
				break;
			case 8 :
				tempWert = this.parseAddOp(scanner,auswerten);
				wert = this.doKleiner(wert, tempWert, auswerten);
				break;
			case 9 :
				tempWert = this.parseAddOp(scanner,auswerten);
				wert = this.doGroesserGleich(wert, tempWert, auswerten);
				break;
			case 10 :
				tempWert = this.parseAddOp(scanner,auswerten);
				wert = this.doKleinerGleich(wert, tempWert, auswerten);
				break;
			default :
				// ungültiges Symbol => nicht weiter zusammenfügen
				scanner.zurueckLegen(sym);
				return wert;
			}

			sym = scanner.naechstesSymbol();
		}

		return wert;
	}

	/**
	 * Parse einen PLUS oder MINUS Addition-Rest
	 * und wende ggf. die Operanden an, falls <code>auswerten</code> true
	 * ist, ansonsten führe nur die Typprüfungen aus.
	 *
	 * @param scanner   Nimm die Symbole von diesem Scanner
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *         Der Ausdruck ist fehlerhaft
	 */
	private Wert parseAddOp(Scanner scanner, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// parse ersten Ausdruck
		Wert wert = this.parseMulOp(scanner,auswerten);

		// mögliche Folgesymbole
		Symbol sym = scanner.naechstesSymbol();

		// Schleife bis kein Symbol mehr auftritt!
		while(sym != null)
		{
			// Left-associative: "10 - 3 - 2" is (10 - 3) - 2 = 5, not 10 - (3 - 2) = 9.
			switch(sym.getTyp())
			{
			case 11 :
				Wert tempWert = this.parseMulOp(scanner,auswerten);
				wert = this.doPlus(wert, tempWert, auswerten);
				break;
			case 12 :
				tempWert = this.parseMulOp(scanner,auswerten);
				wert = this.doMinus(wert, tempWert, auswerten);
				break;
			default :
				// ungültiges Symbol => nicht weiter zusammenfügen
				scanner.zurueckLegen(sym);
				return wert;
			}

			sym = scanner.naechstesSymbol();
		}

		return wert;
	}

	/**
	 * Parse einen MAL, GETEILT, DIV, MOD Multiplikation-Rest
	 * und wende ggf. die Operanden an, falls <code>auswerten</code> true
	 * ist, ansonsten führe nur die Typprüfungen aus.
	 *
	 * @param scanner   Nimm die Symbole von diesem Scanner
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *         Der Ausdruck ist fehlerhaft
	 */
	private Wert parseMulOp(Scanner scanner, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// parse ersten Ausdruck
		Wert wert = this.parseWert(scanner,auswerten);

		// mögliche Folgesymbole
		Symbol sym = scanner.naechstesSymbol();

		// Schleife bis kein Symbol mehr auftritt!
		while(sym != null)
		{
			// Left-associative as well: "12 / 3 * 2" is (12 / 3) * 2 = 8.0, a Double because /
			// always yields one.
			switch(sym.getTyp())
			{
			case 13 :
				Wert tempWert = this.parseWert(scanner,auswerten);
				wert = this.doMal(wert, tempWert, auswerten);
				break;
			case 14 :
				tempWert = this.parseWert(scanner,auswerten);
				wert = this.doGeteilt(wert, tempWert, auswerten);
				break;
			case 15 :
				tempWert = this.parseWert(scanner,auswerten);
				wert = this.doModulo(wert, tempWert, auswerten);
				break;
			case 16 :
				tempWert = this.parseWert(scanner,auswerten);
				wert = this.doDiv(wert, tempWert, auswerten);
				break;

			default :
				// ungültiges Symbol => nicht weiter zusammenfügen
				scanner.zurueckLegen(sym);
				return wert;
			}

			sym = scanner.naechstesSymbol();
		}

		return wert;
	}

	/**
	 * Parse einen Wert
	 * und wende ggf. die Operanden an, falls <code>auswerten</code> true
	 * ist, ansonsten führe nur die Typprüfungen aus.
	 *
	 * @param scanner   Nimm die Symbole von diesem Scanner
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *         Der Ausdruck ist fehlerhaft
	 */
	private Wert parseWert(Scanner scanner, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// Unary operators recurse into parseWert itself rather than a looser level, so they bind
		// tighter than any binary operator. "NOT 9 = 0" applies NOT to the Integer 9 and fails;
		// the brackets in "NOT (9=0)" are required.
		Symbol sym = scanner.naechstesSymbol();

		if (sym != null)
		{
			switch(sym.getTyp())
			{
			// Sign chains nest one call per symbol: "--3" is -(-3) = 3 and "2--3" is 2 - (-3) = 5.
			// Each sign uses one more stack frame.
			case 12 :
				Wert tempWert = this.parseWert(scanner, auswerten);
				return this.doUnaeresMinus(tempWert, auswerten);
			case 11 :
				tempWert = this.parseWert(scanner, auswerten);
				return this.doUnaeresPlus(tempWert, auswerten);
			case 4 :
				tempWert = this.parseWert(scanner, auswerten);
				return this.doNicht(tempWert, auswerten);

			// A bracket restarts at the lowest level, so AND, OR and comparisons may appear
			// inside. The inner parse stops at the closing bracket because every level pushes it
			// back unconsumed.
			case 17 :
				tempWert = this.parseLogOp(scanner, auswerten);
				// schliessende Klammer finden
				Symbol tempSym = scanner.naechstesSymbol();
				// A missing bracket at the end, as in "(1 + 2", and another symbol in its place,
				// as in "(1 2)", both give "Schließende Klammer fehlt".
				if (tempSym != null && tempSym.getTyp() == 18)
					return tempWert;
				else
					throw new FehlerhafterAusdruckException(
					        "Schließende Klammer fehlt");
			// A value symbol already carries its Wert, which becomes the operand.
			case 19 :
				return sym.getWert();

			// No operand can start with this symbol, e.g. "* 2", or "()" where a closing bracket
			// arrives before any operand.
			default :
				// hier tritt eine Fehlersituation auf, da ein unzulässiges
				// Zeichen gefunden wurde
				throw new FehlerhafterAusdruckException("Ausdruck erwartet");
			}
		}

		// hier tritt eine Fehlersituation auf, da das Ende schon erreicht ist
		throw new FehlerhafterAusdruckException(
		        "Ausdruck erwartet, aber Ende gefunden");
	}

// ----------------------------------------------------------
// Hilfsmethoden für die Operationen auf Wert
// ----------------------------------------------------------

	/**
	 * Wendet einen +(arg) auf das Argument an.
	 *
	 * @param arg       Das Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator +() ist auf den Operandentyp
	 *                              nicht anwendbar
	 */
	private Wert doUnaeresPlus(Wert arg, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// Accepts any Number and returns the operand unchanged, so "++++4" is 4. Boolean and
		// String operands are rejected.
		if (arg.getWert() instanceof Number)
			return arg;
		else
			throw new FehlerhafterAusdruckException(
			        "Unäres Plus ist auf diesen Operandentyp nicht anwendbar");
	}

	/**
	 * Wendet einen -(arg) auf das Argument an.
	 *
	 * @param arg       Das Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator -() ist auf den Operandentyp
	 *                              nicht anwendbar
	 */
	private Wert doUnaeresMinus(Wert arg, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// Only Integer and Double are negated, and each keeps its type. Negating Integer.MIN_VALUE
		// gives Integer.MIN_VALUE again, since int negation wraps.
		if (arg.getWert() instanceof Integer)
			return new Wert(new Integer(-((Integer)arg.getWert()).intValue()));
		else if (arg.getWert() instanceof Double)
			return new Wert(new Double(-((Double)arg.getWert()).doubleValue()));
		else
			throw new FehlerhafterAusdruckException(
			        "Unäres Minus ist auf diesen Operandentyp nicht anwendbar");
	}

	/**
	 * Wendet einen NOT(arg) auf das Argument an.
	 *
	 * @param arg       Das Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator NICHT ist auf den Operanden-
	 *                              typ nicht anwendbar
	 */
	private Wert doNicht(Wert arg, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// Only Boolean is accepted. In "NOT --++-1" from the class table the signs first yield the
		// Integer -1, so the failure happens here.
		if (arg.getWert() instanceof Boolean)
			return new Wert(new Boolean( !((Boolean)arg.getWert()).booleanValue()));
		else
			throw new FehlerhafterAusdruckException(
			        "NOT ist auf diesen Operandentyp nicht anwendbar");
	}

	/**
	 * Wendet einen MAL(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator * ist auf diese Operanden-
	 *                              typen nicht anwendbar
	 */
	private Wert doMal(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// Integer times Integer stays Integer and wraps on overflow, e.g. 65536 * 65536 = 0. Any
		// Double operand makes the result a Double.
		if(arg1.getWert() instanceof Integer &&
		   arg2.getWert() instanceof Integer)
			return new Wert(new Integer(
			        ((Integer)arg1.getWert()).intValue() *
			        ((Integer)arg2.getWert()).intValue()));
		else if(arg1.getWert() instanceof Integer &&
		        arg2.getWert() instanceof Double)
			return new Wert(new Double(
			        ((Integer)arg1.getWert()).intValue() *
			        ((Double)arg2.getWert()).doubleValue()));
		else if(arg1.getWert() instanceof Double &&
		        arg2.getWert() instanceof Integer)
			return new Wert(new Double(
			        ((Double)arg1.getWert()).doubleValue() *
			        ((Integer)arg2.getWert()).intValue()));
		else if(arg1.getWert() instanceof Double &&
		        arg2.getWert() instanceof Double)
			return new Wert(new Double(
			        ((Double)arg1.getWert()).doubleValue() *
			        ((Double)arg2.getWert()).doubleValue()));
		else
			throw new FehlerhafterAusdruckException(
			        "Operator * ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen GETEILT(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator / ist auf diese Operanden-
	 *                              typen nicht anwendbar
	 */
	private Wert doGeteilt(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// Always yields a Double, even for two Integers: "14 / 5" is 2.8 and "4 / 2" is 2.0.
		if(arg1.getWert() instanceof Number &&
		   arg2.getWert() instanceof Number)
		{
			// Only evaluation inspects the divisor. Type checking returns Double 1, so a variable
			// that happens to hold zero does not raise "Division durch Null" when only the type is
			// wanted.
			if (auswerten)
			{
				// Compared as double, so 0, 0.0 and -0.0 are all rejected; a zero divisor never
				// yields Infinity or NaN here.
				if (((Number)arg2.getWert()).doubleValue() == 0)
					throw new FehlerhafterAusdruckException(
					        "Division durch Null");
				return new Wert(new Double(
				        ((Number)arg1.getWert()).doubleValue() /
				        ((Number)arg2.getWert()).doubleValue()));
			}
			else
				return new Wert(new Double(1));
		}
		else
			throw new FehlerhafterAusdruckException(
			        "Operator / ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen DIV(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator DIV ist auf diese
	 *                              Operandentypen nicht anwendbar
	 */
	private Wert doDiv(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// DIV accepts only Integer operands, so "7.0 DIV 2" fails. The type-check placeholder is
		// Integer 1 for the same reason as in doGeteilt.
		if(arg1.getWert() instanceof Integer &&
		   arg2.getWert() instanceof Integer)
		{
			if (auswerten)
			{
				if (((Integer)arg2.getWert()).intValue() == 0)
					throw new FehlerhafterAusdruckException(
					        "Division durch Null");
				// Java integer division truncates toward zero: 15323 DIV 1234 = 12 and -7 DIV 2 =
				// -3.
				return new Wert(new Integer(
				        ((Integer)arg1.getWert()).intValue() /
				        ((Integer)arg2.getWert()).intValue()));
			}
			else
				return new Wert(new Integer(1));
		}
		else
			throw new FehlerhafterAusdruckException(
			        "DIV ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen MODULO(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator MODULO ist auf diese
	 *                              Operandentypen nicht anwendbar
	 */
	private Wert doModulo(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// MOD, like DIV, takes only Integers and guards against a zero divisor only when
		// evaluating.
		if(arg1.getWert() instanceof Integer &&
		   arg2.getWert() instanceof Integer)
		{
			if (auswerten)
			{
				if (((Integer)arg2.getWert()).intValue() == 0)
					throw new FehlerhafterAusdruckException(
					        "Division durch Null");
				// The remainder takes the sign of the left operand: 3 MOD 2 = 1, -7 MOD 3 = -1 and
				// 7 MOD -3 = 1.
				return new Wert(new Integer(
				        ((Integer)arg1.getWert()).intValue() %
				        ((Integer)arg2.getWert()).intValue()));
			}
			else
				return new Wert(new Integer(1));
		}
		else
			throw new FehlerhafterAusdruckException(
			        "MOD ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen +(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator + ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doPlus(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// The numeric cases are tested first, so concatenation happens only when at least one
		// operand is a String. It joins the toString forms of both Wert objects, so a String plus
		// a Boolean is accepted while a Boolean plus an Integer is not. Integer plus Integer wraps
		// on overflow.
		if(arg1.getWert() instanceof Integer &&
		   arg2.getWert() instanceof Integer)
			return new Wert(new Integer(
			        ((Integer)arg1.getWert()).intValue() +
			        ((Integer)arg2.getWert()).intValue()));
		else if(arg1.getWert() instanceof Integer &&
		        arg2.getWert() instanceof Double)
			return new Wert(new Double(
			        ((Integer)arg1.getWert()).intValue() +
			        ((Double)arg2.getWert()).doubleValue()));
		else if(arg1.getWert() instanceof Double &&
		        arg2.getWert() instanceof Integer)
			return new Wert(new Double(
			        ((Double)arg1.getWert()).doubleValue() +
			        ((Integer)arg2.getWert()).intValue()));
		else if(arg1.getWert() instanceof Double &&
		        arg2.getWert() instanceof Double)
			return new Wert(new Double(
			        ((Double)arg1.getWert()).doubleValue() +
			        ((Double)arg2.getWert()).doubleValue()));
		else if(arg1.getWert() instanceof String ||
		        arg2.getWert() instanceof String)
			return new Wert(new String(
			        arg1.toString() + arg2.toString()));
		else
			throw new FehlerhafterAusdruckException(
			        "Operator + ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen -(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator - ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doMinus(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// Same type rules as doPlus without the String case, so subtracting strings fails.
		if(arg1.getWert() instanceof Integer &&
		   arg2.getWert() instanceof Integer)
			return new Wert(new Integer(
			        ((Integer)arg1.getWert()).intValue() -
			        ((Integer)arg2.getWert()).intValue()));
		else if(arg1.getWert() instanceof Integer &&
		        arg2.getWert() instanceof Double)
			return new Wert(new Double(
			        ((Integer)arg1.getWert()).intValue() -
			        ((Double)arg2.getWert()).doubleValue()));
		else if(arg1.getWert() instanceof Double &&
		        arg2.getWert() instanceof Integer)
			return new Wert(new Double(
			        ((Double)arg1.getWert()).doubleValue() -
			        ((Integer)arg2.getWert()).intValue()));
		else if(arg1.getWert() instanceof Double &&
		        arg2.getWert() instanceof Double)
			return new Wert(new Double(
			        ((Double)arg1.getWert()).doubleValue() -
			        ((Double)arg2.getWert()).doubleValue()));
		else
			throw new FehlerhafterAusdruckException(
			        "Operator - ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen GROESSER(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator > ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doGroesser(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// compareTo on the raw Comparable throws ClassCastException when the right operand has
		// another class. For example, "1 < 2.5" mixes Integer and Double, so it fails; the
		// exception is caught and ends in the error below. Strings compare by char values, so
		// "testa" > "testb" is false. Booleans are Comparable too, so "true > false" gives true.
		// The other three comparisons follow the same rules.
		if(arg1.getWert() instanceof Comparable)
			try{
				return new Wert(new Boolean(
				        ((Comparable)arg1.getWert()).compareTo(
				                arg2.getWert()) > 0));
			}catch(ClassCastException e){}

		// Reached both when the left operand is not Comparable and after a swallowed
		// ClassCastException.
		throw new FehlerhafterAusdruckException(
		        "Operator > ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen KLEINER(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator < ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doKleiner(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		if(arg1.getWert() instanceof Comparable)
			try{
				return new Wert(new Boolean(
				        ((Comparable)arg1.getWert()).compareTo(
				                arg2.getWert()) < 0));
			}catch(ClassCastException e){}

		throw new FehlerhafterAusdruckException(
		        "Operator < ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen GROESSERGLEICH(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator >= ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doGroesserGleich(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		if(arg1.getWert() instanceof Comparable)
			try{
				return new Wert(new Boolean(
				        ((Comparable)arg1.getWert()).compareTo(
				                arg2.getWert()) >= 0));
			}catch(ClassCastException e){}

		throw new FehlerhafterAusdruckException(
		        "Operator >= ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen KLEINERGLEICH(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator <= ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doKleinerGleich(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		if(arg1.getWert() instanceof Comparable)
			try{
				return new Wert(new Boolean(
				        ((Comparable)arg1.getWert()).compareTo(
				                arg2.getWert()) <= 0));
			}catch(ClassCastException e){}

		throw new FehlerhafterAusdruckException(
		        "Operator <= ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen GLEICH(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator = ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doGleich(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// Requires identical runtime classes, so "1 = 1.0" throws instead of giving false. After
		// that the values compare with equals, which for Strings is case-sensitive.
		if(arg1.getWert().getClass() == arg2.getWert().getClass())
			return new Wert(new Boolean(
			        arg1.getWert().equals(arg2.getWert())));

		throw new FehlerhafterAusdruckException(
		        "Operator = ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen UNGLEICH(arg1,arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator <> ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doUngleich(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// Mirrors doGleich, including the same-class requirement, so "1 <> 1.0" fails too.
		if(arg1.getWert().getClass() == arg2.getWert().getClass())
			return new Wert(new Boolean(
			        !arg1.getWert().equals(arg2.getWert())));

		throw new FehlerhafterAusdruckException(
		        "Operator <> ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen UND(arg1, arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator AND ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doUnd(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		// AND, OR and XOR accept only Boolean operands, so "1 AND true" fails.
		if(arg1.getWert() instanceof Boolean &&
		   arg2.getWert() instanceof Boolean)
			return new Wert(new Boolean(
			        ((Boolean)arg1.getWert()).booleanValue() &&
			        ((Boolean)arg2.getWert()).booleanValue()));

		throw new FehlerhafterAusdruckException(
		        "AND ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen ODER(arg1, arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator OR ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doOder(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		if(arg1.getWert() instanceof Boolean &&
		   arg2.getWert() instanceof Boolean)
			return new Wert(new Boolean(
			        ((Boolean)arg1.getWert()).booleanValue() ||
			        ((Boolean)arg2.getWert()).booleanValue()));

		throw new FehlerhafterAusdruckException(
		        "OR ist auf diese Operandentypen nicht anwendbar");
	}

	/**
	 * Wendet einen XOR(arg1, arg2) auf die Argumente an.
	 *
	 * @param arg1      Das 1. Argument
	 * @param arg2      Das 2. Argument
	 * @param auswerten Ist dieser Wert true, dann wird der Ausdruck
	 *                  ausgewertet, ansonsten nur gegen Typinkompatibilitäten
	 *                  getestet
	 * @return Das Ergebnis des Ausdrucks, falls <code>auswerten</code> true
	 *         ist, ansonsten ein beliebig gesetzter Wert
	 * @throws vips.model.ausdruck.FehlerhafterAusdruckException
	 *                              Der Operator XOR ist nicht auf diese
	 *                              Operandentypen anwendbar
	 */
	private Wert doXor(Wert arg1, Wert arg2, boolean auswerten)
	        throws FehlerhafterAusdruckException
	{
		if(arg1.getWert() instanceof Boolean &&
		   arg2.getWert() instanceof Boolean)
			return new Wert(new Boolean(
			        ((Boolean)arg1.getWert()).booleanValue() ^
			        ((Boolean)arg2.getWert()).booleanValue()));

		throw new FehlerhafterAusdruckException(
		        "XOR ist auf diese Operandentypen nicht anwendbar");
	}
}
