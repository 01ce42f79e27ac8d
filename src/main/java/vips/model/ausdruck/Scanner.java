package vips.model.ausdruck;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;

import vips.model.wert.BenamterWert;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Wert;

/**
 * Diese Klasse ermöglicht das Einlesen von Symbolen aus
 * einem String. Zum Einlesen aller Symbole, rufe man
 * naechstesSymbol() so oft auf, bis null zurückgegeben wird.
 * @see Symbol
 */
class Scanner
{
  /**
   * Created with the default pushback buffer of one character, so at most one character may be
   * unread before the next read.
   */
  private PushbackReader in;
  private BenamterWertSammlung vars;
  /**
   * One-slot lookahead filled by zurueckLegen; null means the slot is empty.
   */
  private Symbol zurueckGelegtesSymbol = null;
  
  /**
   * Konstruktor
   * @param input der einzulesende String
   * @param vars Die zugehörige Liste der BenamterWert-Objekte
   */
  public Scanner(String input, BenamterWertSammlung vars)
  {
    if (input == null)
      throw new IllegalArgumentException("input ist null");
    if (vars == null)
      throw new IllegalArgumentException("vars ist null");
    
    // Scanning starts at the first input character; an empty or all-whitespace input yields null
    // on the first call.
    this.vars = vars;
    in = new PushbackReader(new StringReader(input));
  }
  
  /**
   * Führt das eigentliche Einlesen durch
   * @return Gibt das nächste Symbol zurück
   */
  public Symbol naechstesSymbol() throws FehlerhafterAusdruckException
  {
    // Wenn ein Symbol zurückgelegt wurde, gib dieses zurück
    if (zurueckGelegtesSymbol != null)
    {
      // Clearing the slot before returning makes a laid-back symbol come out exactly once.
      Symbol temp = zurueckGelegtesSymbol;
      zurueckGelegtesSymbol = null;
      return temp;
    }
    
    Symbol sym = null;
    
    try
    {
      // Überspringe Whitespace, bis das erste Zeichen kommt
      ueberspringeWhitespace();

      // Lese Zeichen ein und entscheide
      int c = in.read();

      // Null tells the caller the input is used up; further calls keep returning null unless a
      // symbol is laid back.
      if (c == -1)
        return null;

      switch ((char)c)
      {
        case '+' : { sym = new Symbol(Symbol.PLUS, null); break; }
        case '-' : { sym = new Symbol(Symbol.MINUS, null); break; }
        case '*' : { sym = new Symbol(Symbol.MAL, null); break; }
        case '/' : { sym = new Symbol(Symbol.GETEILT, null); break; }
        case '=' : { sym = new Symbol(Symbol.GLEICH, null); break; }
        case '(' : { sym = new Symbol(Symbol.KLAMMER_AUF, null); break; }
        case ')' : { sym = new Symbol(Symbol.KLAMMER_ZU, null); break; }

        case '<' :
        {
          // Ein < bedeutet womöglich dasselbe wie <=, <>
          // oder es steht für sich allein
          c = in.read();

          if ((char)c == '=')
          {
            sym = new Symbol(Symbol.KLEINER_GLEICH, null);
          }
          else if ((char)c == '>')
          {
            // "<>" is the only spelling of not-equal.
            sym = new Symbol(Symbol.UNGLEICH, null);
          }
          else
          {
            in.unread(c);
            sym = new Symbol(Symbol.KLEINER, null);
          }
          break;
        }

        case '>' :
        {
          // Ein > bedeutet womöglich dasselbe wie >=
          // oder es steht für sich allein
          c = in.read();

          if ((char)c == '=')
          {
            sym = new Symbol(Symbol.GROESSER_GLEICH, null);
          }
          else
          {
            in.unread(c);
            sym = new Symbol(Symbol.GROESSER, null);
          }
          break;
        }

        case '\'' :
        {
          // A character literal holds exactly one raw character with no escapes: 'a' gives a, '''
          // gives a quote, and 'ab' fails.
          c = in.read();
          
          /*
           * Hole das abschließende '
           */
          char ch = (char)in.read();
          if (ch != '\'')
            throw new FehlerhafterAusdruckException("Nicht abgeschlossenes Zeichenliteral");
          sym = new Symbol(Symbol.WERT, new Wert(new Character((char)c)));
          break;
        }
        
        case '"' :
        {
          // Zeichenkettenliteral
          String str = "";
          // The loop stops at the closing quote or at end of input; the check after the loop tells
          // the two apart.
          while ( ((c = in.read()) != -1) && ((char)c != '"') )
          {
            if ((char)c == '\\')
            {
              // Escape-Zeichen
              String ersetzenDurch;
              c = in.read();
              
              if (c == -1)
                throw new FehlerhafterAusdruckException("Nach \\ muss ein Escape-Zeichen folgen");
              
              // Upper-casing makes \n and \N, as well as \t and \T, equivalent.
              c = Character.toUpperCase((char)c);
              
              switch ((char)c)
              {
                // \n becomes the platform line separator, which may be two characters such as
                // "\r\n".
                case('N') : { ersetzenDurch = System.getProperty("line.separator");  break; }
                case '"' : { ersetzenDurch = "\""; break; }
                case '\'' : { ersetzenDurch = "'"; break; }
                case('\\') : { ersetzenDurch = "\\"; break; }
                case('T') : { ersetzenDurch = "\t"; break; }
                default : throw new FehlerhafterAusdruckException("Unbekanntes Escape-Zeichen: '" + (char)c + "'");
              }
              
              str += ersetzenDurch;
            }
            else
              str += (char)c;
          }
          
          // Reaching here with -1 means no closing quote was found, e.g. when the input ends
          // inside the string.
          if (c == -1)
            throw new FehlerhafterAusdruckException("Nicht abgeschlossene Zeichenkette");
          
          sym = new Symbol(Symbol.WERT, new Wert(str));
          break;
        }
        
        // Ein zurückgeschobenes Dateiende (-1) wird als '\uffff' gelesen
        case '\uffff' : { break; }
        
        default :
        {
          // Als Default testen wir, ob es sich um den
          // Start eines Bezeichners handelt und lesen
          // diesen ein, falls dies der Fall ist
          if (Character.isJavaIdentifierStart((char)c))
          {
            // The first character is pushed back so leseString reads the whole token; the buffer
            // is empty here, so one unread fits.
            in.unread(c);
            sym = leseString();
          }
          else if (Character.isDigit((char)c))
          {
            // Same as above: leseZahl rereads the first digit itself.
            in.unread(c);
            sym = leseZahl();
          }
          else
            throw new FehlerhafterAusdruckException("Ungültiges Zeichen in Ausdruck: '" + (char)c + "'");
          
          break;
        }
      }
    }
    catch (IOException e)
    {
      // Dieser Fall sollte nicht eintreten
      e.printStackTrace();
    }
    
    // sym is still null only for the pushed-back end marker or after a caught IOException; both
    // look like end of input to the caller.
    return sym;
  }
  
  /**
   * Legt ein Symbol zurück in den Scanner, so dass es
   * anschließend von naechstesSymbol() wieder zurückgegeben
   * wird. Die zurückgelegten Symbole sind auf eines beschränkt;
   * das bedeutet, man kann nach dem Zurücklegen von naechstesSymbol()
   * nur ein Symbol holen.
   * @param sym Das zurückzulegende Symbol
   * @throws RuntimeException Wenn es bereits ein zurückgelegtes Symbol gibt
   *   und dieses nicht zuvor mit naechstesSymbol() zurückgeholt wurde
   */
  public void zurueckLegen(Symbol sym)
  {
    // null cannot be laid back because null already means end of input from naechstesSymbol.
    if (sym == null)
      throw new IllegalArgumentException("sym ist null");
    
    // Only one symbol fits; a second call before naechstesSymbol fails instead of overwriting the
    // first.
    if (zurueckGelegtesSymbol != null)
      throw new RuntimeException("Es ist bereits ein Symbol zurückgelegt worden");
    
    zurueckGelegtesSymbol = sym;
  }
  
  /**
   * Liest einen gesamten Bezeichner ein, also das nächste
   * Wort, das aus einem gültigen Start-Zeichen und anschließend
   * keinen oder mehr gültigen Fortsetzungszeichen besteht. Lautet
   * das Wort allerdings z.B. "and" oder "or", soll stattdessen
   * das entsprechende Und/Oder-Symbol zurückgegeben werden.
   * @return Das resultierende Symbol
   */
  private Symbol leseString() throws IOException, FehlerhafterAusdruckException
  {
    // The first character is known to be an identifier start, because naechstesSymbol checked it
    // before unreading.
    String str = (char)in.read() + "";
    int c;
    while ((c = in.read()) != -1)
    {
      // The first character that cannot continue the name is pushed back for the next symbol; at
      // end of input nothing is pushed back.
      if (!Character.isJavaIdentifierPart((char)c))
      {
        in.unread(c);
        break;
      }
      
      str += (char)c;
    }
    
    // Keywords match without case, so "and", "And" and "AND" all give UND. They are checked before
    // the lookup, so a variable named e.g. "div" or "true" can never be reached here.
    String upc = str.toUpperCase();
    
    /*
     * Operatoren
     */
    if (upc.equals("MOD"))
      return new Symbol(Symbol.MODULO, null);
    if (upc.equals("DIV"))
      return new Symbol(Symbol.DIV, null);
    if (upc.equals("NOT"))
      return new Symbol(Symbol.NICHT, null);
    if (upc.equals("AND"))
      return new Symbol(Symbol.UND, null);
    if (upc.equals("OR"))
      return new Symbol(Symbol.ODER, null);
    if (upc.equals("XOR"))
      return new Symbol(Symbol.XOR, null);
    
    /*
     * Vordefinierte Konstanten
     */
    if (upc.equals("TRUE"))
      return new Symbol(Symbol.WERT, new Wert(Boolean.TRUE));
    if (upc.equals("FALSE"))
      return new Symbol(Symbol.WERT, new Wert(Boolean.FALSE));
    
    
    /*
     * Variable oder Konstante
     */
    BenamterWert bw = vars.getWert(str);
    // The lookup ignores case and falls back through the parent collections; the stored
    // BenamterWert itself becomes the symbol's value.
    if (bw == null)
      throw new FehlerhafterAusdruckException("Bezeichner unbekannt: \"" + str + "\"");
    
    return new Symbol(Symbol.WERT, bw);
  }
  
  /**
   * Liest eine Zahl (Integer oder Double) ein
   */
  private Symbol leseZahl() throws IOException, FehlerhafterAusdruckException
  {
    int c;
    // Accepted forms: 12, 1.5, 1., 2e3, 2E-3, with no sign, since a leading minus is scanned as
    // MINUS. "12" gives Integer 12, "2e3" gives Double 2000.0.
    String zahlStr = new Character((char)in.read()).toString();
    boolean isInteger = true; // Gehen wir erstmal davon aus
    
    while ((c = in.read()) != -1 && Character.isDigit((char)c))
      zahlStr += (char)c;
    
    // Wenn Dezimalpunkt, handelt es sich um eine Dezimalzahl
    if ((char)c == '.')
    {
      isInteger = false;
      zahlStr += (char)c;
      
      while ((c = in.read()) != -1 && Character.isDigit((char)c))
        zahlStr += (char)c;
    }
    
    // Wenn Exponent, handelt es sich um eine Dezimalzahl
    if (((char)c == 'e') || ((char)c == 'E'))
    {
      isInteger = false;
      zahlStr += (char)c;
      // After the exponent letter only '-' or a digit may follow: "2e+3" is rejected here, while
      // "2e-" passes here but fails in the Double parse below.
      c = in.read();
      
      // Überprüfe Exponentenformat
      if ((char)c != '-' && !Character.isDigit((char)c))
        throw new FehlerhafterAusdruckException("Syntaxfehler in Kommazahl: Nach E muss eine Zahl folgen");
      
      zahlStr += (char)c;
      while ((c = in.read()) != -1 && Character.isDigit((char)c))
        zahlStr += (char)c;
    }
    
    in.unread(c);
    
    zahlStr = zahlStr.trim();
    
    if (isInteger)
    {
      try
      {
        // Only values up to 2147483647 fit; 2147483648 ends in the exception below.
        return new Symbol(Symbol.WERT, new Wert(new Integer(zahlStr)));
      }
      catch (NumberFormatException e)
      {
        // Tritt eigentlich nur in Ausnahmefällen auf, z.B.
        // wenn der Zahlwert größer als MAX_VALUE ist, was
        // durch den Anwender veranlasst werden kann
        throw new FehlerhafterAusdruckException("Syntaxfehler in Integer-Wert");
      }
    }
    else
    {
      try
      {
        return new Symbol(Symbol.WERT, new Wert(new Double(zahlStr)));
      }
      catch (NumberFormatException e)
      {
        // Tritt z.B. auf, wenn nach "E-" keine Ziffer folgt
        throw new FehlerhafterAusdruckException("Syntaxfehler in Fließkommazahl");
      }
    }
  }
  
  /**
   * Überspringt Whitespace bis zum nächsten anderen Zeichen.
   */
  private void ueberspringeWhitespace() throws IOException
  {
    int c;
    
    // Stops at the first non-whitespace character and pushes it back; at end of input nothing is
    // pushed back and the next read returns -1.
    while ((c = in.read()) != -1)
    {
      if (!Character.isWhitespace((char)c))
      {
        in.unread(c);
        break;
      }
    }
  }
}
