package vips.model.wert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import vips.model.FalschesDateiFormatException;
import vips.model.events.Beobachtbar;
import vips.model.events.ChangeListener;
import vips.model.events.ChangeListenerSammlung;

/**
 * Diese Klasse repräsentiert eine Variablen- und Konstantenliste.
 * Es dürfen Elemente hinzugefügt werden, die den selben Namen
 * besitzen wie ein bestehendes Element, sofern sie eine andere
 * Ebene (repräsentiert durch den Vater-Wert) haben als das
 * bestehende Element. Lesende Zugriffe durchsuchen die gesamte
 * Vater-Hierarchie.
 */
public class BenamterWertSammlung implements Beobachtbar,
                                             Cloneable
{
  /**
   * Keys are the upper-cased names, values the BenamterWert with its original name, so "x" and "X"
   * cannot both exist on one level.
   */
  private Map werte;     // Ein Map, da doppelte Namen nicht vorkommen dürfen
  /**
   * May be null at the top level. A collection must never become its own ancestor, or getWert
   * recurses without end.
   */
  private BenamterWertSammlung vater; // Der Vater-Wert, falls lesende Zugriffe
                                      // auf Variablen bzw. Konstanten auch
                                      // an einem übergeordneten Ort stattfinden
                                      // sollen
  
  // Der Wertebereich sendet Events, um andere Klassen über Änderungen
  // zu informieren.
  private ChangeListenerSammlung listeners = new ChangeListenerSammlung();
  
  /**
   * Konstruktor
   * @param vater Der Vater-Wertebereich
   */
  public BenamterWertSammlung(BenamterWertSammlung vater)
  {
    werte = new HashMap();
    this.vater = vater;
  }
  
  /**
   * Konstruktor zum Erzeugen aus einem XML-Element
   * @param e Das XML-Element
   * @param vater Der Vater-Wertebereich
   * @throws IllegalArgumentException Wenn e != "variablen" ist
   */
  public BenamterWertSammlung(Element e, BenamterWertSammlung vater) throws FalschesDateiFormatException
  {
    // Must come first; it creates the empty map that wertHinzufuegen below fills.
    this(vater);
    
    // A wrong element name throws IllegalArgumentException, not FalschesDateiFormatException.
    if (!e.getName().equals("variablen"))
      throw new IllegalArgumentException("e ist kein variablen-Element");
    
    // Variables are read before constants; a constant sharing a variable's name, ignoring case,
    // makes wertHinzufuegen throw a RuntimeException.
    List varElemente = e.getChildren("variable");
    Iterator it = varElemente.iterator();
    while (it.hasNext())
    {
      Element varElement = (Element) it.next();
      
      // Es darf sich nur um unterstützte Typen handeln
      if (!Wert.isUnterstuetzterTyp(varElement.getAttribute("typ").getValue()))
        throw new FalschesDateiFormatException("Datentyp wird nicht unterstützt: " +
                                                     varElement.getAttribute("typ").getValue());
      
      try
      {
        // The variable takes the Wert built from its type alone; the file holds no value for it.
        Variable var = new Variable(varElement.getAttribute("name").getValue(),
                                    new Wert(Class.forName(varElement.getAttribute("typ").getValue())).getWert());
        wertHinzufuegen(var);
      }
      catch (ClassNotFoundException cnfe)
      {
        // Kann bei korrekter Unterstützter-Typ-Methode nicht eintreten
        cnfe.printStackTrace();
      }
    }
    
    List konstElemente = e.getChildren("konstante");
    it = konstElemente.iterator();
    while (it.hasNext())
    {
      Element konstElement = (Element) it.next();
      
      // Es darf sich nur um unterstützte Typen handeln
      if (!Wert.isUnterstuetzterTyp(konstElement.getAttribute("typ").getValue()))
        throw new FalschesDateiFormatException("Datentyp wird nicht unterstützt: " +
                                                     konstElement.getAttribute("typ").getValue());
      
      try
      {
        try
        {
          // The constant's value is converted from the text of its "wert" attribute; a failed
          // conversion becomes FalschesDateiFormatException naming the constant.
          BenamterWert konst = new BenamterWert(konstElement.getAttribute("name").getValue(),
                                                new Wert(Class.forName(konstElement.getAttribute("typ").getValue()),
                                                konstElement.getAttribute("wert").getValue()).getWert());
          wertHinzufuegen(konst);
        }
        catch (ClassNotFoundException cnfe)
        {
          // Kann bei korrekter Unterstützter-Typ-Methode nicht eintreten
          cnfe.printStackTrace();
        }
      }
      catch (Wert.ConvertException ce)
      {
        throw new FalschesDateiFormatException("Konnte Konstante \"" +
                                               konstElement.getAttribute("name").getValue() + "\" nicht erzeugen: " +
                                               ce.getMessage());
      }
    }
  }
  
  /**
   * Changing the parent fires no event and is not checked for cycles.
   */
  public void setVater(BenamterWertSammlung neuerVater)
  {
    vater = neuerVater;
  }
  
  public BenamterWertSammlung getVater()
  {
    return vater;
  }
  
  /**
   * Gibt den Wert mit dem angegebenen Namen zurück. Im Gegensatz
   * zur Methode getWertHoechstesLevel() wird hier die gesamte
   * Vater-Hierachie durchsucht, bis ein entsprechender Wert
   * gefunden wurde.
   * @param name Der Name des Wertebereichs-Elements
   * @return Der gesuchte Wert oder null, wenn kein solcher
   *   Wert in der Hierachie vorhanden ist
   * @throws IllegalArgumentException Wenn name null ist
   */
  public BenamterWert getWert(String name)
  {
    if (name == null)
      throw new IllegalArgumentException("name ist null");
    
    
    // Upper-casing makes the lookup case-insensitive: "Zahl" finds an entry stored under "ZAHL".
    name = name.toUpperCase();
    
    
    // The nearest level wins: a name defined here hides the same name in every ancestor.
    BenamterWert w = (BenamterWert)werte.get(name);
    if (w == null)
    {
      if (vater != null)
        return vater.getWert(name);
      else
        return null;
    }
    else
      return w;
  }
  
  /**
   * Gibt den Wert mit dem angegebenen Namen zurück, sofern dieser in
   * der aktuellen Hierachie-Stufe gefunden wird. Im Gegensatz
   * zur Methode getWert() wird hier nicht bis in die höchste Hierachie-
   * Ebene durchsucht.
   * @param name Der Name des Wertebereichs-Elements
   * @return Der gesuchte Wert oder null, wenn kein solcher
   *   Wert in dieser Hierachie-Stufe vorhanden ist
   */
  public BenamterWert getWertHoechstesLevel(String name)
  {
    // Unlike getWert, name must not be null here.
    name = name.toUpperCase();
    
    return (BenamterWert)werte.get(name);
  }
  
  /**
   * Gibt einen Iterator über die Spannbreite dieser Werte zurück
   */
  public Iterator iterator()
  {
    // Iterates the live values in HashMap order, not insertion or name order; changing the
    // collection while iterating makes the iterator throw ConcurrentModificationException.
    return werte.values().iterator();
  }
  
  /**
   * Gibt ein Array der enthaltenen Wert-Objekte zurück
   */
  public BenamterWert[] getWerte()
  {
    // A snapshot: later changes to the array do not affect the collection.
    return (BenamterWert[])werte.values().toArray(new BenamterWert[0]);
  }
  
  /**
   * Fügt dieser Liste einen Wert hinzu. Dies ist nur möglich,
   * wenn der Name unbelegt ist. Auf die Vater-Kind-Beziehung
   * wird bei der Überprüfung nicht geachtet.
   * @param bw Das neue BenamterWert-Objekt
   * @throws IllegalArgumentException Wenn bw null ist
   * @throws RuntimeException Wenn der Name von bw nicht unbelegt ist
   */
  public void wertHinzufuegen(BenamterWert bw)
  {
    if (bw == null)
      throw new IllegalArgumentException("bw ist null");
    
    // Zunächst prüfen: Existiert das Element schon?
    if (getWertHoechstesLevel(bw.getName()) != null)
      throw new RuntimeException("Die Sammlung enthält bereits ein Element mit Namen " + bw.getName());
    
    // Existiert nicht, also füge das Element hinzu
    // Der Name wird uppercased hinzugefügt, damit
    // die Suche ohne Beachtung der Groß-/Kleinschreibung erfolgt
    werte.put(bw.getName().toUpperCase(), bw);
    // Listeners are told only after the value is stored, so they already see it.
    listeners.eventAusloesen(this);
  }
  
  /**
   * Entfernt einen Wert aus dieser Liste
   * @param bw Das BenamterWert-Objekt, das entfernt werden soll
   * @throws IllegalArgumentException Wenn bw null ist
   * @throws RuntimeException Wenn der Name von bw nicht in diesem Wertebereich enthalten ist
   */
  public void wertEntfernen(BenamterWert bw)
  {
    // Removal goes by name, ignoring case, not by identity: any BenamterWert with the same name
    // removes the stored one.
    if (bw == null)
      throw new IllegalArgumentException("bw ist null");
    
    // Zunächst prüfen: Existiert das Element?
    // Falls nicht, Fehler auslösen
    if (werte.remove(bw.getName().toUpperCase()) == null)
      throw new RuntimeException("Sammlung enthält kein Element mit Namen " + bw.getName());

    // Listeners are notified only after a successful removal.
    listeners.eventAusloesen(this);
  }
  
  /**
   * Entfernt alle Elemente aus diesem Wertebereich. BenamterWert-Objekte
   * in Vater-Wertebereichen sind jedoch weiterhin enthalten; ebenso
   * die Vater-Beziehung dieser Wertebereichsliste.
   */
  public void alleWerteEntfernen()
  {
    // Listeners are notified even if the collection was already empty.
    werte.clear();
    
    // Andere Klassen über Änderung benachrichtigen
    listeners.eventAusloesen(this);
  }
  
  /**
   * Nimmt einen neuen Listener auf
   */
  public void changeListenerHinzufuegen(ChangeListener l)
  {
    listeners.changeListenerHinzufuegen(l);
  }
  
  /**
   * Entfernt einen ChangeListener, der hinzugefügt
   * wurde.
   * @param l Der Listener, der entfernt werden soll
   */
  public void changeListenerEntfernen(ChangeListener l)
  {
    listeners.changeListenerEntfernen(l);
  }
  
  public Object clone() throws CloneNotSupportedException
  {
    // super.clone copies the vater reference, so the copy shares the same parent chain.
    BenamterWertSammlung kopie = (BenamterWertSammlung)super.clone();
    
    // Map usw. müssen dupliziert werden
    kopie.werte = new HashMap();
    // Each value is cloned so the copy holds its own entries; the upper-cased keys are reused as
    // they are.
    Iterator it = werte.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry entry = (Map.Entry)it.next();
      kopie.werte.put(entry.getKey(), ((BenamterWert)entry.getValue()).clone());
    }
    // The copy starts without listeners, so changes to it reach none registered on the original.
    kopie.listeners = new ChangeListenerSammlung();
    
    return kopie;
  }
  
  /**
   * Wandelt die Sammlung in ein XML-Element um
   * @return Das gefüllte XML-Element
   */
  public Element toXMLElement()
  {
    // Element order follows the HashMap, so saved files list entries in no fixed order.
    Element e = new Element("variablen");
    Iterator it = iterator();
    while (it.hasNext())
    {
      BenamterWert bw = (BenamterWert)it.next();
      Element varElement;
      
      // Variable
      if (bw instanceof Variable)
      {
        // Variables are saved with name and type only, so loading them back restores no value.
        varElement = new Element("variable");
        varElement.setAttribute("name", bw.getName());
        // The type is saved as the fully qualified class name, e.g. "java.lang.Integer", which the
        // XML constructor passes to Class.forName.
        varElement.setAttribute("typ", bw.getWert().getClass().getName());
      }
      else // Konstante
      {
        varElement = new Element("konstante");
        varElement.setAttribute("name", bw.getName());
        varElement.setAttribute("typ", bw.getWert().getClass().getName());
        // The value is saved via toString and read back through Wert(Class, String); both must
        // agree for a constant to survive saving and loading.
        varElement.setAttribute("wert", bw.getWert().toString());
      }
      
      e.addContent(varElement);
    }
    
    return e;
  }
}
