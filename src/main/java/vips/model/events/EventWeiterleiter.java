package vips.model.events;

/**
 * Diese Klasse leitet empfangene Events an eine Listener-Sammlung weiter
 */
public class EventWeiterleiter implements ChangeListener
{
  private ChangeListenerSammlung listeners;
  
  /**
   * Konstruktor
   * @param listeners Die Sammlung an Listenern
   */
  public EventWeiterleiter(ChangeListenerSammlung listeners)
  {
    if (listeners == null)
      throw new IllegalArgumentException("listeners ist null");
    
    this.listeners = listeners;
  }
  
  /**
   * Erfüllt ChangeListener-Funktion
   * @param sender Der auslösende Sender
   */
  public void zustandGeaendert(Object sender)
  {
    // Passes on the original sender, not this forwarder, so the receivers see the real source of
    // the change.
    listeners.eventAusloesen(sender);
  }
}
