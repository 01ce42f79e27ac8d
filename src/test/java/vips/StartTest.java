package vips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Der Start: Vips.main oeffnet das Hauptfenster mit "main" und schliesst sauber.
 */
public class StartTest {

  @Test
  public void startUndBeenden() throws Exception {
    Programm.starten();
    assertEquals("main", Programm.ui(() -> Programm.main().getTabControl().getAngezeigtenEditor()
        .getStruktogramm().getName()));
    assertTrue(Programm.ui(() -> Programm.main().getProjekt().getStruktogramm("main") != null
        && Programm.main().getKonsole().isVisible()));
    Programm.beenden();
    assertTrue(Programm.main().getShell().isDisposed());
    assertTrue(new File(Programm.HOME, ".vips/vips.properties").isFile());
    // System.out schreibt nicht mehr in die verschwundene Konsole
    System.out.println("Vips beendet");
  }
}
