package vips.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Ein abstraktes Systemanweisung-Zwischenteil
 * zur Nutzung als Mixin für alle Systemanweisungen
 */
public abstract class AbstractOperation implements Operation {

    /**
     * Keys are upper-cased parameter names and values are ParamInfo objects. The case-insensitive
     * lookup below only works if subclasses store their keys that way.
     */
    protected Map params = new HashMap();

    /**
     * Sucht einen Parameter nach seinem Namen. Die Suche ist
     * case-insensitive.
     *
     * @param name Der Name des Parameters.
     * @return Der Parameter, oder null, wenn es keinen Parameter mit diesem Namen gibt.
     */
    public ParamInfo getParameter(String name) {
        // Upper-cases the lookup key, so "Anzahl" and "ANZAHL" find the same entry.
        return (ParamInfo) params.get(name.toUpperCase());
    }

    /**
     * Gibt einen Iterator über alle Parameterobjekte zurück. Dabei wird
     * die Reihenfolge der Parameter ignoriert.
     *
     * @return Ein Iterator über Objekte des Typs ParamInfo.
     */
    public Iterator parameterIterator() {
        return params.values().iterator();
    }

}
