package vips.model;

import vips.model.wert.BenamterWert;
import vips.model.wert.Wert;

/**
 * Diese Klasse enth&auml;lt die Daten, die auf der Parameterliste
 * einer Operation vorkommen und beschreibt sie.
 *
 */
public class ParamInfo implements Cloneable {

    // Konstruktoren

    /**
     * Initialisiert das ParamInfo Objekt mit den angegebenen Werten. Der
     * darauf folgende Aufruf von <code>getName()</code> wird genau den Namen
     * liefern, mit dem ein Parameterinfo-Element gestartet wurde.
     * 
     * @param name Parametername
     * @param typ java.lang.Class des Parameters
     * 
     * @throws IllegalArgumentException wenn <code>name == null</code> ist
     * @throws IllegalArgumentException wenn der Name kein g&uuml;ltiger
     *         Bezeichner ist
     * @throws IllegalArgumentException wenn <code>typ == null</code> ist
     * @throws IllegalArgumentException wenn <code>typ</code> nicht von <code>Wert</code> unterst&uuml;tzt wird
     */
    public ParamInfo(String name, Class typ) {
        // The null check must come before isGueltigerBezeichner so that it never receives null.
        if (name == null)
            throw new IllegalArgumentException("name ist null");
        if (!BenamterWert.isGueltigerBezeichner(name))
            throw new IllegalArgumentException("name ist kein gültiger Bezeichner: " + name);
        if (typ == null)
            throw new IllegalArgumentException("typ ist null");
        if (!Wert.isUnterstuetzterTyp(typ))
            throw new IllegalArgumentException("typ wird nicht unterstützt: " + typ);
        // The name is stored exactly as given and is not upper-cased.
        this.name = name;
        this.typ = typ;
    }


    // Zugriff auf member


    /**
     * Liefert den Namen des Parameters.
     */
    public String getName() {
        return name;
    }

    /**
     * Liderfert den Typ des Parameters.
     */
    public Class getTyp() {
        return typ;
    }


    // Implementation von Cloneable


    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so name and typ are shared with the clone. The exception cannot
        // occur, because the class implements Cloneable.
        return super.clone();
    }


    // member


    /**
     * Parametername
     */
    private String name;

    /**
     * Typ des Parameters
     */
    private Class typ;
}
