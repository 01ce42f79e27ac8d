package vips.model.ausdruck;

import vips.model.wert.Wert;

/**
 * Repräsentiert ein Symbol, das beim Scannen aus
 * dem String generiert wird. Es besteht aus einem
 * Typ sowie evtl. einem Wert (z.B. bei Literalen oder
 * Variablen).
 */
class Symbol
{
	// Mögliche Symboltypen
	public final static int UND      = 1;
	public final static int ODER     = 2;
  public final static int XOR      = 3;
	public final static int NICHT    = 4;
	public final static int GLEICH   = 5;
	public final static int UNGLEICH = 6;
	public final static int GROESSER = 7;
	public final static int KLEINER = 8;
	public final static int GROESSER_GLEICH = 9;
	public final static int KLEINER_GLEICH = 10;
  public final static int PLUS = 11;
  public final static int MINUS = 12;
  public final static int MAL = 13;
  public final static int GETEILT = 14;
  public final static int MODULO = 15;
  public final static int DIV = 16; // Ganzzahlige Division
  public final static int KLAMMER_AUF = 17;
  public final static int KLAMMER_ZU = 18;
	/**
	 * Type codes run from 1 to 19. A new code must also be added to the check in the constructor,
	 * or creating such a symbol throws.
	 */
	public final static int WERT = 19;

	/**
	 * Set once in the constructor; Symbol has no setters.
	 */
	private int typ; // Art des Symbols
	private Wert wert; // Evtl. fester Wert, bzw. nicht-konstanter Wertebereich
	
	/**
   * Konstruktor
	 * @param typ Der Wert des Symboltyps
	 * @param wert Falls es sich um einen konstanten Wert handelt, z.B.
   * falls typ == WERT, dann ist dieser Wert zu übergeben; bei exakt
	 * einer Ausnahme (beim Zurückgeben einer Variablen über ein
	 * Element der Scanner-Klasse) darf hier ein Wertebereich oder
	 * eine Variable übergeben werden, die nicht den bewertbaren Wert
	 * endgültig festlegen. In allen anderen Fällen ist dieser Wert null
	 */
	public Symbol(int typ, Wert wert)
	{
		//Prüfe auf gültigen Typ
		if (typ != UND && typ != ODER && typ != XOR &&
      typ != NICHT && typ != GLEICH && typ != UNGLEICH &&
      typ != GROESSER && typ != KLEINER && typ != GROESSER_GLEICH &&
      typ != KLEINER_GLEICH && typ != WERT && typ != PLUS &&
      typ != MINUS && typ != MAL && typ != GETEILT && typ != MODULO &&
      typ != DIV && typ != KLAMMER_AUF && typ != KLAMMER_ZU)
			throw new IllegalArgumentException("Ungültiger Symboltyp: " + typ);
    
		this.typ = typ;
		
    // Only WERT symbols carry a Wert, and it must be non-null; every other type must be given
    // null.
    if (typ == WERT)
		{
			if (wert == null)
				throw new IllegalArgumentException("wert ist null");
			
			this.wert = wert;
		}
		else if (wert != null)
			throw new IllegalArgumentException("wert ungleich null");
	}
	
	public int getTyp()
  {
    return typ;
  }
	
	/**
	 * Returns null for every type except WERT.
	 */
	public Wert getWert()
  {
    return wert;
  }
}
