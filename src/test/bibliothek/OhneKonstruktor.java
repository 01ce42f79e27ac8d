/** Eine Operation ohne Konstruktor (Display, Shell). */
public class OhneKonstruktor extends Ausgabe {
  public OhneKonstruktor() {
    super(null, null);
  }
}
