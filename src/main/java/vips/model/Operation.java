package vips.model;

import java.util.Iterator;
import java.util.Map;

import vips.model.wert.Wert;

/**
 * Die Schnittstelle Operation. Erm&ouml;glicht es, Elemente von der Klasse
 * {@link vips.model.wert.Wert Wert} in Struktogramme einzubinden. Das
 * Konzept Operation wird fast genauso genutzt wie eine Funktion in einem
 * Programm.
 * Das zugeh&ouml;rige Struktogramm bildet den Quelltext der Funktion, nur dass
 * man sich um "kleine" Dinge wie Fehlerbehandlung nicht k&uuml;mmern muss.
 * Operationen, die in einem Struktogramm genutzt werden d&uuml;rfen, werden
 * zentral registriert, anders als in Programmiersprachen, wo es in jedem
 * Programmabschnitt der Funktionsaufruf gen&uuml;gt.
 *
 */
public interface Operation {
    /**
     * F&uuml;hrt diese Operation mit den Parametern aus, die im Paramer
     * <code>parameterWerte</code> stehen. Der Schl&uuml;ssel der Map ist
     * immer in Gro&szlig;buchstaben. Dies stellt sicher, dass Parameternamen,
     * genau wie Namen von benamten Werten, gro&szlig; und klein geschrieben
     * werden k&ouml;nnen, ohne dass es verschiedene Namen geben kann.<br><br>
     * Als Parameter werden grunds&auml;tzlich ja auch nur
     * {@link vips.model.wert.BenamterWert BenamteWerte} &uuml;bergeben. So
     * kann man erreichen, dass bei einer Fehlermeldung der Name des Parameters
     * angezeigt wird. Noch wird der Wert kopiert.<br><br>
     *
     * Diese Methode darf den aufgehobenen Wert auf keinen Fall ver&auml;ndern!
     * 
     * Wenn die Operation Eingabe von Werten ben&ouml;tigt, kann dies nicht
     * &uuml;ber eine Swing-/SWT-Dialogbox geschehen, sondern dies muss in
     * der View geschehen.
     *
     * @throws LaufzeitException wenn bei der Auswertung ein Fehler auftritt,
     *                           den der Benutzer beheben k&ouml;nnen sollte.
     */
    public Wert aufrufen(Map parameterWerte,
                         Object einzelschrittLock)
        throws LaufzeitException, TerminateException;

    /**
     * Bestimmt den Namen, unter dem diese Operation angesprochen werden kann.
     * Der Name ist immer ein g&uuml;ltiger Bezeichner (laut der durch die
     * {@link vips.model.wert.BenamterWert BenamterWert}-Klasse zur Verf&uuml;gung
     * gestellten Funktion {@link vips.model.wert.BenamterWert#isGueltigerBezeichner(String) isGueltigerBezeichner}).
     */
    public String getName();

    /**
     * Bestimmt den Datentyp des Wertes, der von <code>aufrufen</code> erzeugt
     * wird.
     */
    public Class getRueckgabeTyp();

    /**
     * Bestimmt alle Infos &uuml;ber einen (erwarteten) Parameter. Wenn ein
     * Parameter <code>name</code> existiert, muss das dazugeh&ouml;rige
     * ParamInfo-Objekt geliefert werden. Sollte kein solcher Parameter
     * existieren, liefere man <code>null</code>.<br><br>
     * 
     * Weil <code>aufrufen</code> eine Map<String, Wert> f&uuml;r eine
     * flexible Anzahl von Parametern benutzt, kann nicht &uuml;ber Index auf
     * die Parameter zugegriffen werden. Daher ist dies die einzige M&ouml;glichkeit,
     * Objekte dieser Klasse Operation &uuml;ber ihre Struktur auszulesen. Um
     * alle m&ouml;glichen Parameter mit ihren Infos anzuzeigen, siehe
     * <code>parameterIterator</code>.<br><br>
     *
     * Die&uuml;bergebener Name muss immer in Gro&szlig;buchstaben sein,
     * damit man Kandidaten f&uuml;r Parameternamen vor dem Einsetzen schon
     * anpassen kann.
     * 
     * @throws IllegalArgumentException if <code>name == null</code>
     */
    public ParamInfo getParameter(String name);

    /**
     * Liefert einen Iterator, der s&auml;mtliche {@link vips.model.ParamInfo ParamInfo}s
     * aufz&auml;hlt, die von <code>getParameter</code> erzeugt werden k&ouml;nnen. Es sind
     * &uuml;ber diesen Iterator alle m&ouml;glichen Parameter-Namen
     * zug&auml;nglich und welche davon gleichzeitig &uuml;bergeben werden
     * m&uuml;ssen.
     */
    public Iterator parameterIterator();
}
