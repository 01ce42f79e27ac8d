package vips.gui;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Fenster, das die vom Display belegten Grafik-Ressourcen auflistet
 * (nur mit -Dshow_sleak=yes, das Display muss mit Tracking erzeugt sein).
 */
public class Sleak {

  /**
   * Oeffnet das Fenster, ohne auf sein Schliessen zu warten.
   */
  public void open() {
    Shell shell = new Shell(Display.getCurrent());
    shell.setText("Sleak");
    shell.setLayout(new FillLayout());
    new org.eclipse.swt.tools.internal.Sleak().create(shell);
    shell.setSize(600, 450);
    shell.open();
  }
}
