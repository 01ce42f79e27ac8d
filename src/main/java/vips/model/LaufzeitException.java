package vips.model;

/**
 * W&auml;hrend der Laufzeit wurde festgestellt, dass ein Ausdruck nicht
 * berechnet werden konnte oder gegen eine Einschr&auml;nkung verstie&szlig;.
 *
 */
public class LaufzeitException extends Exception {
    /**
     * Die Anweisung, bei der die Exception aufgetreten ist.
     */
    private Anweisung fehlerQuelle;

    /**
     * Erzeugt eine neue LaufzeitException, die in Anweisung
     * <code>fehlerQuelle</code> auftrat und die Nachricht
     * <code>fehlerMsg</code> besitzt.
     */
    public LaufzeitException(Anweisung fehlerQuelle, String fehlerMsg) {
        // The source may be null when the error belongs to no single statement, as when the
        // project has no main.
        super(fehlerMsg);
        this.fehlerQuelle = fehlerQuelle;
    }

    /**
     * Liefert die Anweisung, bei der die Exception aufgetreten ist.
     */
    public Anweisung getFehlerQuelle() {
        return fehlerQuelle;
    }
}
