package vips.model.events;

/**
 * Beschreibt Objekte, die ChangeListener-Objekte
 * aufnehmen können und diese (sofern dies sinnvoll
 * ist) über Änderungen unterrichten.
 */
public interface Beobachtbar
{
  /**
   * Fügt ein neuen Listener hinzu
   * @param l Der hinzuzufügende Beobachter
   * @throws IllegalArgumentException Bei null
   */
  public void changeListenerHinzufuegen(ChangeListener l);
  /**
   * Entfernt einen ChangeListener,
   * der zuvor mit changeListenerHinzufuegen() hinzugefügt
   * wurde.
   * @param l Der Listener, der entfernt werden soll
   * @throws IllegalArgumentException Wenn l null ist
   */
  public void changeListenerEntfernen(ChangeListener l);
}
