package vips.model.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Diese Klasse verwaltet Listener und kann sie über Änderungen
 * unterrichten, so dass eine Klasse, die diese Klasse
 * verwendet, nicht alles selbst implementieren muss.
 */
public class ChangeListenerSammlung implements Beobachtbar
{
  /**
   * Duplicates are allowed: a listener added twice is notified twice and must be removed twice.
   */
  private List listeners = new ArrayList();
  
  public void changeListenerHinzufuegen(ChangeListener l)
  {
    if (l == null)
      throw new IllegalArgumentException("listener ist null");
    
    listeners.add(l);
  }
  
  public void changeListenerEntfernen(ChangeListener l)
  {
    if (l == null)
      throw new IllegalArgumentException("listener ist null");
    
    // Removing a listener that was never added does nothing.
    listeners.remove(l);
  }
  
  /**
   * Erzeugt ein Event, welches alle Beobachter
   * erhalten
   * @param sender Die Quelle des Events (meist "this")
   */
  public void eventAusloesen(Object sender)
  {
    // Listeners are called in order of registration. One that adds or removes listeners here makes
    // the iterator throw ConcurrentModificationException, and an exception from a listener stops
    // the remaining ones.
    Iterator it = listeners.iterator();
    while (it.hasNext())
    {
      ChangeListener l = (ChangeListener)it.next();
      l.zustandGeaendert(sender);
    }
  }
}
