/*
 * Lets an Anweisung travel through the SWT clipboard as bytes. javaToNative turns the Anweisung
 * into XML with toXMLElement and into bytes with StruktogrammTransfer.zuBytes. nativeToJava
 * reverses this with ausBytes and Anweisung.createFromXMLElement, so every paste yields a new
 * Anweisung. All callers share one instance, which handles a single native type registered under
 * NAME.
 */
package vips.gui;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.jdom.JDOMException;

import vips.model.Anweisung;
import vips.model.FalschesDateiFormatException;

/**
 * Tranfer-Klasse, damit Anweisungen mit der Zwischenablage kommunizieren
 * koennen. Die Anweisung wird als XML uebertragen, jedes Einfuegen liefert
 * daher eine neue Anweisung ohne Container.
 */
class AnweisungTransfer extends ByteArrayTransfer {
    
    private AnweisungTransfer() {
        // intentionally empty
    }
    
    private static final String NAME = "vips_anweisung";
    /**
     * registerType runs once, at class load, and maps NAME to the platform type id that getTypeIds
     * reports.
     */
    private static final int ID = registerType(NAME);
    private static AnweisungTransfer instance = new AnweisungTransfer();
    
    /** Gibt den einzig vorhandenen AnweisungTransfer zurueck. */
    public static AnweisungTransfer getInstance() {
        return instance;
    }
    
    /**
     * Konvertiert eine Anweisung mit <code>toXMLElement()</code> in UTF-8-kodiertes XML.
     */
    public void javaToNative(Object object, TransferData transferData) {
        // A null or non-Anweisung object returns without writing, so transferData gets no data.
        if (object == null || ! (object instanceof Anweisung))
            return;
        
        if (isSupportedType(transferData)) {
            try {
                // An IOException is only printed, so the clipboard receives nothing for this
                // object.
                byte[] bytes = StruktogrammTransfer.zuBytes(((Anweisung)object).toXMLElement());
                super.javaToNative(bytes, transferData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public Object nativeToJava(TransferData transferData) {
        if (isSupportedType(transferData)) {
            byte[] bytes = (byte[])super.nativeToJava(transferData);
            // No bytes for this type means there is nothing to paste, so null is returned.
            if (bytes == null) return null;
            
            try {
                // Parse, format or encoding errors are printed and fall through to the final null.
                return Anweisung.createFromXMLElement(StruktogrammTransfer.ausBytes(bytes));
            } catch (JDOMException e) {
                e.printStackTrace();
            } catch (FalschesDateiFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }

    protected String[] getTypeNames() {
        return new String[] {NAME};
    }

    protected int[] getTypeIds() {
        return new int[] {ID};
    }
    
}
