package vips.model.events;

import java.util.EventListener;

/**
 * Ein ChangeListener wird darüber unterrichtet,
 * das sich der Zustand seines übergeordneten Objekts
 * (des Senders, sender) geändert hat.
 */
public interface ChangeListener extends EventListener 
{
  /**
   * sender is the object whose state changed; forwarded events keep the original sender.
   */
  public void zustandGeaendert(Object sender);
}
