package vips.model.wert;

import java.lang.reflect.InvocationTargetException;

/**
 * Ein Objekt dieser Klasse repr&auml;sentiert einen Wert, oder mit anderen
 * Worten: eine Zahl, einen Text, einen Wahrheitswert usw. Ein Wert kann
 * beispielsweise einer Variablen oder einer Konstanten zu geordnet sein.
 * 
 */
public class Wert {
    /**
     * Eine Exception, die geworfen wird, wenn eine Zeichenkette nicht in einen
     * Wert des gew&uuml;nschten Typs umgewandelt werden kann.
     * 
     */
    public static class ConvertException extends Exception {
        /**
         * @param message eine Beschreibung des Fehlers
         */
        public ConvertException(String message) {
            super(message);
        }
    }
    
    /**
     * Der gespeicherte Wert.
     * <p>
     * Die unterst&uuml;tzten Typen sind:
     * <ul>
     * <li>{@code java.lang.Integer}, repr&auml;sentiert Ganzzahlen</li>
     * <li>{@code java.lang.Double}, repr&auml;sentiert Gleitkommazahlen (reelle Zahlen)</li>
     * <li>{@code java.lang.Character}, repr&auml;sentiert einzelne Zeichen</li>
     * <li>{@code java.lang.String}, repr&auml;sentiert Zeichenketten</li>
     * <li>{@code java.lang.Boolean}, repr&auml;sentiert Wahrheitswerte</li>
     * </ul>
     */
    protected Object wert;
    
    /**
     * {@code Class}-Objekte von internen Klassen, um sie zwischen zu speichern
     */
    static Class
        cachedIntegerClass,
        cachedDoubleClass,
        cachedCharacterClass,
        cachedBooleanClass,
        cachedStringClass;
    
    /**
     * L&auml;dt die Klasse mit dem Namen {@code name}.
     */
    private static Class getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
    
    /**
     * Gibt zur&uuml;ck, ob Werte des Typs {@code typ} unterst&uuml;tzt werden.
     * 
     * @param typ der zu pr&uuml;fende Typ
     * 
     * @return {@code true}, wenn der Typ unterst&uuml;tzt wird, {@code false}
     * sonst
     * 
     * @throws IllegalArgumentException wenn {@code typ} {@code null} ist
     */
    public static boolean isUnterstuetzterTyp(Class typ) {
        if (typ == null) {
            throw new IllegalArgumentException("typ ist null");
        }
        
        if (typ != (cachedIntegerClass == null 
                    ? (cachedIntegerClass = getClass("java.lang.Integer"))
                    : cachedIntegerClass)
            && typ != (cachedDoubleClass == null 
                    ? (cachedDoubleClass = getClass("java.lang.Double"))
                    : cachedDoubleClass)
            && typ != (cachedCharacterClass == null 
                    ? (cachedCharacterClass = getClass("java.lang.Character"))
                    : cachedCharacterClass)
            && typ != (cachedBooleanClass == null 
                    ? (cachedBooleanClass = getClass("java.lang.Boolean"))
                    : cachedBooleanClass)
            && typ != (cachedStringClass == null 
                    ? (cachedStringClass = getClass("java.lang.String"))
                    : cachedStringClass))
        {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Gibt zur&uuml;ck, ob Werte des Typs mit dem Namen {@code typName}
     * unterst&uuml;tzt werden.
     * 
     * @param typName der vollst&auml;ndige zu pr&uuml;fende Typ
     * 
     * @return {@code true}, wenn der Typ unterst&uuml;tzt wird, {@code false}
     * sonst
     * 
     * @throws IllegalArgumentException wenn {@code typName} {@code null} ist
     */
    public static boolean isUnterstuetzterTyp(String typName) {
        if (typName == null) {
            throw new IllegalArgumentException("typName ist null");
        }
        
        Class typ;
        
        try {
            typ = Class.forName(typName);
        } catch (ClassNotFoundException exc) {
            return false;
        }
        
        return isUnterstuetzterTyp(typ);
    }
    
    /**
     * Erzeugt ein neues Wert-Objekt mit dem Wert {@code wert}. Der Werttyp
     * wird von {@code wert} abgeleitet.
     * 
     * @param wert der Wert
     * 
     * @throws IllegalArgumentException wenn {@code wert} {@code null} ist
     * oder dessen Typ von {@link #isUnterstuetzterTyp(Class)} nicht erkannt
     * wird
     */
    public Wert(Object wert) {
        if (wert == null) {
            throw new IllegalArgumentException("wert ist null");
        } else if (!isUnterstuetzterTyp(wert.getClass())) {
            throw new IllegalArgumentException("Typ wird nicht unterst\u00fctzt: "
                                               + wert.getClass());
        }
        this.wert = wert;
    }
    
    /**
     * Erzeugt ein Wert-Objekt, dessen Wert so belegt ist, als sei keine
     * Wertzuweisung vorgenommen worden. Ein derartig belegter Wert ist meist
     * mit der Defaultbelegung des jeweils dort vorgesehenen Datentyps belegt,
     * also zum Beispiel {@code false} im Falle eines booleschen Wertes.
     * 
     * @param typ der Werttyp
     * 
     * @throws IllegalArgumentException wenn {@code typ} {@code null} ist oder
     * nicht unterst&uuml;tzt wird
     * @see #Wert(Class, String)
     */
    public Wert(Class typ) {
        if (typ == null) {
            throw new IllegalArgumentException("typ ist null");
        }
        
        if (typ == (cachedIntegerClass == null 
                    ? (cachedIntegerClass = getClass("java.lang.Integer"))
                    : cachedIntegerClass)) {
            wert = new java.lang.Integer(0);
        }
        else if (typ == (cachedDoubleClass == null 
                ? (cachedDoubleClass = getClass("java.lang.Double"))
                : cachedDoubleClass)) {
            wert = new java.lang.Double(0);
        }
        else if (typ == (cachedCharacterClass == null 
                ? (cachedCharacterClass = getClass("java.lang.Character"))
                : cachedCharacterClass)) {
            wert = new Character('\u0000');
        }
        else if (typ == (cachedBooleanClass == null 
                ? (cachedBooleanClass = getClass("java.lang.Boolean"))
                : cachedBooleanClass)) {
            wert = java.lang.Boolean.FALSE;
        }
        else if (typ == (cachedStringClass == null 
                ? (cachedStringClass = getClass("java.lang.String"))
                : cachedStringClass)) {
            wert = "";
        }
        else {
            throw new IllegalArgumentException("typ ist unbekannt");
        }
    }
    
    /**
     * Erzeugt ein neues Wert-Objekt mit dem Werttyp {@code typ}, das auf den Wert
     * {@code wertStr}, konvertiert in den entsprechenden Typ, gesetzt wird.
     * 
     * @param typ der Werttyp
     * @param wertStr eine Zeichenkette, die in den Typ {@code typ} umgewandelt
     *                  wird; f&uuml;r Zeichen muss sie genau ein Zeichen lang sein
     * 
     * @throws ConvertException wenn {@code wertStr} nicht in einen Wert des
     *  Typs {@code typ} umgewandelt werden kann
     */
    public Wert(Class typ, String wertStr) throws ConvertException {
        if (!isUnterstuetzterTyp(typ)) {
            throw new IllegalArgumentException("Typ wird nicht unterst\u00fctzt: "
                                               + typ);
        } else if (wertStr == null) {
            throw new IllegalArgumentException("wertStr ist null");
        }
        
        // Boolean(String) takes every text other than "true" as false
        if (typ == (cachedBooleanClass == null 
                ? (cachedBooleanClass = getClass("java.lang.Boolean"))
                : cachedBooleanClass)
            && !wertStr.equalsIgnoreCase("true") && !wertStr.equalsIgnoreCase("false")) {
            throw new ConvertException("\"" + wertStr + "\" kann nicht in "
                                       + "Wert vom Typ " + typToString(typ) + " umgewandelt werden.");
        }
        
        try {
            if (typ != (cachedCharacterClass == null 
                    ? (cachedCharacterClass = getClass("java.lang.Character"))
                    : cachedCharacterClass))
            {
                 wert = typ.getConstructor(new Class[] {
                                                cachedStringClass == null 
                                                   ? (cachedStringClass = getClass("java.lang.String"))
                                                   : cachedStringClass
                                            })
                            .newInstance(new Object[] {wertStr});
            } else {
                if (wertStr.length() != 1)
                    throw new ConvertException("Der Wert darf nur aus einem Zeichen bestehen!");
                wert = new Character(wertStr.charAt(0));
            }
        }
        catch (InvocationTargetException exc) {
            throw new ConvertException("\"" + wertStr + "\" kann nicht in "
                                       + "Wert vom Typ " + typToString(typ) + " umgewandelt werden.");
        }
        catch (NoSuchMethodException exc) {
            exc.printStackTrace();
        }
        catch (InstantiationException exc) {
            exc.printStackTrace();
        }
        catch (IllegalAccessException exc) {
            exc.printStackTrace();
        }
    }
    
    /**
     * Liefert den Wert.
     * 
     * @return der Wert
     */
    public Object getWert() {
        return wert;
    }
    
    /**
     * Gibt eine textuelle Repr&auml;sentation des Wertes zur&uuml;ck.
     * 
     * @return eine Zeichenkette, die den Wert repr&auml;sentiert
     */
    public String toString() {
        return wert.toString();
    }
    
    /**
     * Liefert eine String-Repr&auml;sentation des &uuml;bergebenen Types, wie sie in der
     * GUI verwendet wird.
     * 
     * @param typ der Typ, f&uuml;r den ein String erzeugt werden soll
     * 
     * @return eine Bezeichnung f&uuml;r den &uuml;bergebenen Typ
     */
    public static String typToString(Class typ) {
        if (typ == (cachedBooleanClass == null 
               ? (cachedBooleanClass = getClass("java.lang.Boolean"))
               : cachedBooleanClass)) {
                return "Wahrheitswert";
        }
        else if (typ == (cachedCharacterClass == null 
               ? (cachedCharacterClass = getClass("java.lang.Character"))
               : cachedCharacterClass)) {
                return "Zeichen";
        }
        else if (typ == (cachedStringClass == null 
               ? (cachedStringClass = getClass("java.lang.String"))
               : cachedStringClass)) {
                return "Zeichenkette";
        }
        else if (typ == (cachedIntegerClass == null 
               ? (cachedIntegerClass = getClass("java.lang.Integer"))
               : cachedIntegerClass)) {
                return "Ganzzahl";
        }
        else if (typ == (cachedDoubleClass == null 
               ? (cachedDoubleClass = getClass("java.lang.Double"))
               : cachedDoubleClass)) {
                return "Kommazahl";
        }
        else {
            throw new RuntimeException("Unbekannter Typ: " + typ);
        }
    }
}
