/*
 * Replaces a ToolBar's native tooltips with balloon windows that show the text an item stores
 * under HELP_TEXT_PROP. A static list tracks every live instance, and a static flag, initialised
 * from the setting MainShell.BalloonHelpVisible, is switched by enableAll and disableAll, which
 * apply the change to all instances; a new instance adopts the current state. enable saves and
 * clears the item tooltips and attaches three mouse listeners; disable detaches them and restores
 * the saved tooltips. Hovering opens a balloon under the item, while leaving, clicking or moving
 * off a help item closes it.
 */
package vips.gui;

import com.novocode.naf.swt.custom.BalloonWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import vips.Vips;

public class ToolBarHelpEnabler {
  private static List instances = new ArrayList();
  /**
   * Boolean.valueOf yields false for anything but "true" ignoring case, including null, so a
   * missing setting means off.
   */
  private static boolean enabled
  = Boolean.valueOf(Vips.SETTINGS.getProperty("MainShell.BalloonHelpVisible")).booleanValue();

  public static void enableAll()
  {
    // Early return skips the loop; each instance's own isThisEnabled guard also makes repeat calls
    // harmless.
    if (enabled) return;

    Iterator it = instances.iterator();
    while (it.hasNext()) {
      ToolBarHelpEnabler enabler = (ToolBarHelpEnabler)it.next();
      enabler.enable();
    }
    enabled = true;
  }

  public static void disableAll()
  {
    if (!enabled) return;
    
    Iterator it = instances.iterator();
    while (it.hasNext()) {
      ToolBarHelpEnabler enabler = (ToolBarHelpEnabler)it.next();
      enabler.disable();
    }
    enabled = false;
  }

  public static boolean isEnabled()
  {
    return enabled;
  }

  private BalloonWindow balloon = null;
  private ToolBar toolBar;
  private String saveTitle = "";
  private String saveHelpText = "";
  /**
   * (-1,-1) is the "no balloon yet" position for the repeat check in openBalloon.
   */
  private Point savePos = new Point(-1, -1);
  /**
   * Maps each ToolItem to the tooltip it had before enable cleared it.
   */
  private Map toolTipSave = new HashMap();
  private boolean isThisEnabled = false;

  /**
   * Erzeugt einen neuen ToolBarHelpEnabler fuer die uebergebene ToolBar.
   */
  public ToolBarHelpEnabler(ToolBar theToolBar)
  {
    if (theToolBar == null) {
      throw new IllegalArgumentException ( "theToolBar ist null" );
    }
    
    toolBar = theToolBar;
    // Dropping the instance when its ToolBar is disposed keeps enableAll/disableAll from touching
    // disposed widgets.
    toolBar.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent evt)
      {
        instances.remove(ToolBarHelpEnabler.this);
      }
    });
    instances.add(this);
    // Brings the new instance to the global state; on a fresh instance disable() returns at once
    // because isThisEnabled is still false.
    if (enabled) {
      enable();
    }
    else {
      disable();
    }
  }
  
  protected void openBalloon(String title, String helpText, Point pos)
  {
    // Repeated hover events over the same item keep the existing balloon instead of reopening it
    // at the same spot, unless that balloon was disposed meanwhile.
    if (balloon != null && !balloon.getShell().isDisposed() && saveTitle.equals(title) && saveHelpText.equals(helpText) && savePos.equals(pos)) {
      return;
    }
    // A different item or position replaces the old balloon, and the new title, text and position
    // become the key for the repeat check.
    closeBalloon();
    saveTitle = title;
    saveHelpText = helpText;
    savePos = pos;
    balloon = new BalloonWindow(toolBar.getShell(), 16420); //SWT.ON_TOP | SWT.TITLE | SWT.TOOL
    balloon.setAnchor(16512); //SWT.LEFT | SWT.TOP
    balloon.setMargins(8);
    balloon.setImage(Images.balloonInfo);
    CLabel lblHelpText = new CLabel(balloon.getContents(), SWT.LEFT);
    lblHelpText.setBackground(balloon.getContents().getBackground());
    balloon.getContents().setLayout(new FillLayout());
    lblHelpText.setText(helpText);
    balloon.setText(title);
    // Packing first gives the balloon its size before it is placed at pos.
    balloon.getContents().pack();
    balloon.setLocation(pos);
    balloon.setVisible(true);
  }

  protected void closeBalloon()
  {
    // A balloon whose shell is already disposed keeps its reference; the disposed check in
    // openBalloon then forces a new one.
    if (balloon != null && !balloon.getShell().isDisposed()) {
      balloon.close();
      balloon = null;
    }
  }

  protected void enable()
  {
    if (isThisEnabled) return;

    // Clearing first drops entries from an earlier enable; nulling the tooltips stops native
    // tooltips from showing beside the balloon.
    toolTipSave.clear();
    ToolItem [] items = toolBar.getItems();
    for(int i = 0; i < items.length; i++)
    {
      toolTipSave.put(items[i], items[i].getToolTipText());
      items[i].setToolTipText(null);
    }
    toolBar.addMouseTrackListener(MOUSE_TRACK_LISTENER);
    toolBar.addMouseMoveListener(MOUSE_MOVE_LISTENER);
    toolBar.addMouseListener(MOUSE_LISTENER);
    isThisEnabled = true;
  }

  protected void disable()
  {
    if (!isThisEnabled) return;

    toolBar.removeMouseTrackListener(MOUSE_TRACK_LISTENER);
    toolBar.removeMouseMoveListener(MOUSE_MOVE_LISTENER);
    toolBar.removeMouseListener(MOUSE_LISTENER);
    ToolItem [] items = toolBar.getItems();
    for(int i = 0; i < items.length; i++)
    {
      // Items with no saved entry get null, i.e. no tooltip.
      items[i].setToolTipText((String)toolTipSave.get(items[i]));
    }
    isThisEnabled = false;
  }

  private final MouseTrackListener MOUSE_TRACK_LISTENER = new MouseTrackAdapter() {
    public void mouseExit(MouseEvent evt)
    {
      closeBalloon();
    }

    public void mouseHover(MouseEvent evt)
    {
      // Items without help text close any balloon instead of opening one.
      ToolItem item = toolBar.getItem(new Point(evt.x, evt.y));
      if (item == null) {
        closeBalloon();
        return;
      }
      
      String helpText = (String)item.getData(HELP_TEXT_PROP);
      if (helpText == null) {
        closeBalloon();
        return;
      }

      Rectangle itemBounds = item.getBounds();
      // Anchors at the item's bottom-left in display coordinates; e.g. bounds x=24, y=0, height=22
      // give toolbar point (24,22), then converted to screen.
      Point pos = toolBar.toDisplay(itemBounds.x, itemBounds.y + itemBounds.height);
      String title = item.getText();
      // Title falls back from the item text to the saved tooltip, then to "".
      if (title == null || title.equals("")) {
        title = (String)toolTipSave.get(item);
      }
      if (title == null) title = "";
      openBalloon(title, helpText, pos);
    }
  };

  private final MouseListener MOUSE_LISTENER = new MouseAdapter() {
    public void mouseDown(MouseEvent evt)
    {
      closeBalloon();
    }
  };

  /**
   * Only closes: moving onto another help item leaves opening to the next hover, where openBalloon
   * replaces the old balloon.
   */
  private final MouseMoveListener MOUSE_MOVE_LISTENER = new MouseMoveListener() {
    public void mouseMove(MouseEvent evt)
    {
      ToolItem item = toolBar.getItem(new Point(evt.x, evt.y));
      if (item == null) {
        closeBalloon();
        return;
      }
      
      String helpText = (String)item.getData(HELP_TEXT_PROP);
      if (helpText == null) {
        closeBalloon();
        return;
      }
    }
  };
  
  public static final String HELP_TEXT_PROP = "help_text_prop";
}
