package vips.model.wert;

/**
 * Diese Klasse erbt von Wert, wird jedoch auch mit einem
 * Namen versehen, als Teil bestimmter BenamterWertSammlungen.
 * Diese Klasse ist nicht abstrakt.
 */
public class BenamterWert extends Wert
                          implements Cloneable, Comparable
{
  /**
   * Never null and always a valid identifier; kept in its original case, while lookups and
   * comparisons ignore case.
   */
  private String name;
  
  /**
   * Prüft, ob es sich bei einem String um einen gültigen
   * Bezeichner handelt. Ein Bezeichner muss mit einem
   * Java-Identifier-Start-Zeichen beginnen und danach
   * höchstens Java-Identifier-Part-Zeichen enthalten.
   * @param bezeichner Der zu überprüfende String
   * @return true, falls bezeichner ein gültiger Bezeichner ist
   * @throws IllegalArgumentException Wenn bezeichner null ist
   */
  public static boolean isGueltigerBezeichner(String bezeichner)
  {
    if (bezeichner == null)
      throw new IllegalArgumentException("bezeichner ist null");
    
    // The empty string is no identifier.
    if (bezeichner.length() == 0) return false;
    
    if (!Character.isJavaIdentifierStart(bezeichner.charAt(0)))
      return false;
    
    for (int i = 1 ; i < bezeichner.length() ; i++)
      if (!Character.isJavaIdentifierPart(bezeichner.charAt(i)))
        return false;
    
    return true;
  }
  
  /**
   * Konstruktor
   * @param name Der Name des Wertes
   * @param wert Das Objekt, das den Wert enthält
   * @throws IllegalArgumentException Wenn name ungültig ist
   */
  public BenamterWert(String name, Object wert)
  {
    // Java requires super first, so the value is stored before the name is checked.
    super(wert); // Type Checking ausgelassen
    
    if (name == null)
      throw new IllegalArgumentException("name ist null");
    if (!isGueltigerBezeichner(name))
      throw new IllegalArgumentException("name ist kein gültiger Bezeichner: " + name);
    
    this.name = name;
  }
  
  public String getName()
  {
    return name;
  }
  
  public int compareTo(Object o)
  {
    BenamterWert bw = (BenamterWert) o;
    // Ordering ignores case, so "abc" and "ABC" compare as equal; o must be a BenamterWert, or the
    // cast throws ClassCastException.
    return getName().compareToIgnoreCase(bw.getName());
  }
  
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
} // Ende der BenamterWert-Klasse
