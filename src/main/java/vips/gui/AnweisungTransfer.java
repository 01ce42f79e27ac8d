package vips.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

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
        if (object == null || ! (object instanceof Anweisung))
            return;
        
        if (isSupportedType(transferData)) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Document doc = new Document(((Anweisung)object).toXMLElement());
                XMLOutputter out = new XMLOutputter();
                out.setEncoding("UTF-8");
                out.output(doc, baos);
                baos.close();
                super.javaToNative(baos.toByteArray(), transferData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public Object nativeToJava(TransferData transferData) {
        if (isSupportedType(transferData)) {
            byte[] bytes = (byte[])super.nativeToJava(transferData);
            if (bytes == null) return null;
            
            try {
                // Wie bei StruktogrammTransfer nur den Teil von '<' bis '>' verwenden
                StringBuffer source = new StringBuffer(new String(bytes, "UTF-8"));
                while (source.length() > 0 && source.charAt(source.length()-1) != '>') {
                    source.deleteCharAt(source.length()-1);
                }
                while (source.length() > 0 && source.charAt(0) != '<') {
                    source.deleteCharAt(0);
                }
                
                SAXBuilder builder = new SAXBuilder();
                // externe Entitaeten nicht nachladen
                builder.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                Document doc = builder.build(new StringReader(source.toString()));
                return Anweisung.createFromXMLElement(doc.getRootElement());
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
