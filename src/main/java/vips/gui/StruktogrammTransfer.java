package vips.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import vips.model.FalschesDateiFormatException;
import vips.model.Struktogramm;

/**
 * Tranfer-Klasse, damit Struktogramme mit der Zwischenablage kommunizieren
 * koennen. Derzeit wird nur das kopieren und das Einfuegen per Zwischenablage
 * unterstuetzt.
 */
class StruktogrammTransfer extends ByteArrayTransfer {
    
    private StruktogrammTransfer() {
        // intentionally empty
    }
    
    /**
     * This name is registered as the clipboard format; both directions and the paste check rely on
     * it.
     */
    private static final String NAME = "vips_struktogramm";
    private static final int ID = registerType(NAME);
    /**
     * Initialized after ID because static fields run in textual order; private constructor keeps
     * this the only instance.
     */
    private static StruktogrammTransfer instance = new StruktogrammTransfer();
    
    /** Gibt den einzig vorhandenen StruktogrammTransfer zurueck. */
    public static StruktogrammTransfer getInstance() {
        return instance;
    }
    
    /**
     * Konvertiert ein Java-Objekt, bei dem es sich um ein Struktogramm handeln
     * muss, in einen plattformspezifischen Byte[], damit die Zwischenablage es
     * speichern kann. Dafuer wird die Struktogramm-Methode <code>toXMLElement()</code>
     * verwendet.
     */
    public void javaToNative(Object object, TransferData transferData) {
        // Non-structogram objects are ignored and nothing is written.
        if (object == null || ! (object instanceof Struktogramm))
            return;
        
        if (isSupportedType(transferData)) {
            try {
                Element struktoElement = ((Struktogramm)object).toXMLElement();
                byte[] bytes = zuBytes(struktoElement);
                super.javaToNative(bytes, transferData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Schreibt ein Element als UTF-8-kodiertes XML-Dokument; auch fuer AnweisungTransfer.
     */
    static byte[] zuBytes(Element element) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Document doc = new Document(element);
        XMLOutputter out = new XMLOutputter();
        // Encoding must match the UTF-8 decoding in ausBytes.
        out.setEncoding("UTF-8");
        out.output(doc, baos);
        baos.close();
        return baos.toByteArray();
    }
    
    public Object nativeToJava(TransferData transferData) {
        if (isSupportedType(transferData)) {
            byte[] bytes = (byte[])super.nativeToJava(transferData);
            if (bytes == null) return null;
            
            try {
                Element struktoElement = ausBytes(bytes);
                
                // Parse or format errors are printed and yield null, the same as an unsupported
                // type.
                return new Struktogramm(struktoElement);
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
    
    /**
     * Liest das Wurzelelement aus UTF-8-kodiertem XML der Zwischenablage; auch fuer
     * AnweisungTransfer.
     */
    static Element ausBytes(byte[] bytes) throws JDOMException, UnsupportedEncodingException {
        // The bytes from the clipboard may carry extra characters outside the XML.
        // Trimming everything after the last '>' and before the first '<' keeps only the
        // document, e.g. "xx<a/>yy" becomes "<a/>".
        StringBuffer source = new StringBuffer(new String(bytes, "UTF-8"));
        // alles entfernen, was nach dem > steht
        while (source.length() > 0 && source.charAt(source.length()-1) != '>') {
            source.deleteCharAt(source.length()-1);
        }
        // alles entfernen, was vor dem < steht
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
        Document doc
            = builder.build(new java.io.StringReader(source.toString()));
        return doc.getRootElement();
    }

    protected String[] getTypeNames() {
        return new String[] {NAME};
    }

    protected int[] getTypeIds() {
        return new int[] {ID};
    }
    
}
