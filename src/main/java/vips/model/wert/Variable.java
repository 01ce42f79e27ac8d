package vips.model.wert;

/**
 * Repr&auml;sentiert eine Variable.
 * 
 */
public class Variable extends BenamterWert {
    /**
     * {@code Class}-Objekte von internen Klassen, um sie zwischen zu speichern
     */
    static Class
        cachedIntegerClass,
        cachedNumberClass,
        cachedCharacterClass,
        cachedDoubleClass,
        cachedStringClass,
        cachedBooleanClass;
    
    /**
     * L&auml;dt die Klasse mit dem Namen {@code name}.
     */
    private static Class getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exc) {
            // A missing core class is rethrown as an Error, so callers do not handle a checked
            // exception.
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
    
    /**
     * Pr&uuml;ft, ob einer Variablen oder Konstanten des Typs {@code nachTyp}
     * der Wert einer Variablen oder Konstanten des Typs {@code vonTyp} zugewiesen
     * werden darf.
     * <p>
     * Folgende Zuweisungen sind zul&auml;ssig:
     * <ul>
     * <li>{@code Integer} &larr; {@code Number}, {@code Character}</li>
     * <li>{@code Double} &larr; {@code Number}</li>
     * <li>{@code Character} &larr; {@code Character}</li>
     * <li>{@code String} &larr; {@code String}, {@code Character}</li>
     * <li>{@code Boolean} &larr; {@code Boolean}</li>
     * </ul>
     * 
     * @param nachTyp Zieltyp
     * @param vonTyp Quelltyp
     * 
     * @return {@code true}, wenn die Zuweisung zul&auml;ssig ist
     * 
     * @throws IllegalArgumentException wenn einer der Parameter {@code null} ist
     * oder nicht unterst&uuml;tzt wird
     */
    public static boolean istZuweisbar(Class nachTyp, Class vonTyp) {
        if (nachTyp == null || vonTyp == null) {
            throw new IllegalArgumentException("Parameter ist null");
        } else if (!Wert.isUnterstuetzterTyp(nachTyp)
                   || !Wert.isUnterstuetzterTyp(vonTyp)) {
            throw new IllegalArgumentException("Typ wird nicht unterst\u00fctzt");
        }
        
        // Classes are compared by identity, so only the exact wrapper classes match. The cache
        // fields are filled on first use and are separate from those in Wert.
        if (nachTyp == (cachedIntegerClass == null 
                      ? (cachedIntegerClass = 
                             getClass("java.lang.Integer"))
                      : cachedIntegerClass))
        {
            // Any Number subclass is accepted for an Integer target, including Double, and so is
            // Character. Only the exact Character class matches.
            if (!((cachedNumberClass == null
                   ? (cachedNumberClass = 
                          getClass("java.lang.Number"))
                   : cachedNumberClass)
                      .isAssignableFrom(vonTyp)
               || vonTyp == (cachedCharacterClass == null 
                             ? (cachedCharacterClass = 
                                    getClass("java.lang.Character"))
                             : cachedCharacterClass)))
            {
                return false;
            }
        }
        else if (nachTyp == (cachedDoubleClass == null 
                           ? (cachedDoubleClass = 
                                  getClass("java.lang.Double"))
                           : cachedDoubleClass))
        {
            // A Double target takes any Number, such as Integer 5, which becomes 5.0. A Character
            // is rejected here, unlike for Integer.
            if (!(cachedNumberClass == null
                  ? (cachedNumberClass = 
                         getClass("java.lang.Number"))
                  : cachedNumberClass).isAssignableFrom(vonTyp)) {
                return false;
            }
        }
        else if (nachTyp == (cachedCharacterClass == null 
                           ? (cachedCharacterClass = 
                                  getClass("java.lang.Character"))
                           : cachedCharacterClass))
        {
            if (vonTyp != (cachedCharacterClass == null 
                         ? (cachedCharacterClass = 
                                getClass("java.lang.Character"))
                         : cachedCharacterClass))
            {
                return false;
            }
        }
        else if (nachTyp == (cachedStringClass == null 
                           ? (cachedStringClass = 
                                  getClass("java.lang.String"))
                           : cachedStringClass))
        {
            if (!(vonTyp == (cachedStringClass == null
                           ? (cachedStringClass = 
                                  getClass("java.lang.String"))
                           : cachedStringClass)
                  || vonTyp == (cachedCharacterClass == null 
                           ? (cachedCharacterClass = 
                                  getClass("java.lang.Character"))
                           : cachedCharacterClass)))
            {
                return false;
            }
        }
        else if (nachTyp == (cachedBooleanClass == null 
                           ? (cachedBooleanClass = 
                                  getClass("java.lang.Boolean"))
                           : cachedBooleanClass))
        {
            if (vonTyp != (cachedBooleanClass == null 
                         ? (cachedBooleanClass = 
                                getClass("java.lang.Boolean"))
                         : cachedBooleanClass))
            {
                return false;
            }
        }
        else {
            // Reached only if isUnterstuetzterTyp accepts a type that has no branch here.
            throw new RuntimeException("Typ unbekannt: " + nachTyp);
        }
        
        return true;
    }
    
    /**
     * Erzeugt eine Variable mit dem Namen {@code name} und dem Wert
     * {@code wert}.
     * 
     * @param name Variablenname
     * @param wert Wert der Variablen
     */
    public Variable(String name, Object wert) {
        super(name, wert);
    }
    
    /**
     * Setzt den Wert der Variablen auf {@code neuerWert}, umgewandelt in den
     * Typ des bisherigen Wertes.
     * 
     * @param neuerWert der neue Wert der Variablen
     * 
     * @throws IllegalArgumentException wenn {@code neuerWert} {@code null} ist
     * oder nicht zuweisungskompatibel ist
     */
    public void setWert(Object neuerWert) {
        if (neuerWert == null) {
            throw new IllegalArgumentException("neuerWert ist null");
        } else if (!istZuweisbar(wert.getClass(), neuerWert.getClass())) {
            throw new IllegalArgumentException("Typen nicht zuweisungskompatibel: "
                                               + wert.getClass() + ", "
                                               + neuerWert.getClass());
        }
        
        if (wert instanceof Boolean) {
            // Only Boolean reaches here, so the value can be kept as it is.
            wert = neuerWert;
        } else if (wert instanceof java.lang.Integer) {
            if (neuerWert instanceof Number) {
                // intValue narrows toward zero: 3.7 becomes 3, -3.7 becomes -3. A Double beyond
                // the int range is clamped to Integer.MAX_VALUE or MIN_VALUE.
                wert = new java.lang.Integer(((Number) neuerWert).intValue());
            } else if (neuerWert instanceof Character) {
                // The character is stored as its code, so 'A' becomes 65.
                wert = new java.lang.Integer(((Character) neuerWert).charValue());
            } else {
                // Not reached, because istZuweisbar has already limited the source to Number or
                // Character.
                throw new RuntimeException();
            }
        } else if (wert instanceof Double) {
            wert = new Double(((Number) neuerWert).doubleValue());
        } else if (wert instanceof Character) {
            // Only Character passes istZuweisbar for this target, so no conversion is needed.
            wert = neuerWert;
        } else if (wert instanceof String) {
            if (neuerWert instanceof String) {
                wert = neuerWert;
            } else if (neuerWert instanceof Character) {
                // A single character becomes a one-character string.
                wert = "" + ((Character) neuerWert).charValue();
            } else {
                throw new RuntimeException();
            }
        } else {
            throw new RuntimeException("Unbekannter Typ: " + wert.getClass());
        }
    }
}
