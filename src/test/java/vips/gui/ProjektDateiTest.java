/*
 * Checks that a project survives a save, open and second save through EventManager and that files
 * which are not projects are refused. The round trip fills the program's project with Beispiel,
 * saves it, opens it into a new Projekt object and saves that under a second name. Equal bytes of
 * both files, the same switch branch sizes and equal global results after running both projects
 * show that nothing is lost on the way. The refusal test opens three bad files in turn and
 * requires an error dialog and the same project object afterwards.
 */
package vips.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import vips.Beispiel;
import vips.MitProgramm;
import vips.Programm;
import vips.model.Projekt;
import vips.model.SwitchAnweisung;
import vips.model.wert.BenamterWertSammlung;

/**
 * Projektdateien: Speichern und Oeffnen ueber den EventManager, abgewiesene Dateien.
 */
public class ProjektDateiTest extends MitProgramm {

  /**
   * Runs the whole project with a null argument, the same way the model tests run it.
   */
  private static void ausfuehren(Projekt p) throws Exception {
    p.ausfuehren(null);
  }

  @Test
  public void speichernOeffnenUndWiederSpeichernGibtDieselbenBytes() throws Exception {
    final File datei1 = new File(Programm.VIPS_HOME, "beispiel.vpj");
    final File datei2 = new File(Programm.VIPS_HOME, "wieder.vpj");
    final Projekt original = Programm.ui(() -> {
      Beispiel.fuellen(Programm.main().getProjekt());
      // Filling by Beispiel must mark the project as modified.
      assertTrue(Programm.main().isModified());
      Programm.main().setFilename(datei1.getPath());
      EventManager.actionSpeichern();
      // After saving, the window title must show the file path.
      assertEquals("Vips - " + datei1.getPath(), Programm.main().getShell().getText());
      return Programm.main().getProjekt();
    });

    Projekt geladen = Programm.ui(() -> {
      // Opening makes the file the first entry of the recently used list and replaces the project
      // with a new object.
      EventManager.actionOeffnen(datei1.getPath());
      assertEquals("Vips - " + datei1.getPath(), Programm.main().getShell().getText());
      assertEquals(datei1.getPath(), Programm.main().getMRUManager().iterator().next());
      Programm.main().setFilename(datei2.getPath());
      EventManager.actionSpeichern();
      return Programm.main().getProjekt();
    });
    assertNotSame(original, geladen);
    // Identical bytes show that opening keeps everything that saving writes.
    assertArrayEquals(Files.readAllBytes(datei1.toPath()), Files.readAllBytes(datei2.toPath()));

    // die Zweige 'a' und 'A' behalten ihre eigenen Anweisungen
    SwitchAnweisung fall = null;
    // Walks only the top level of main and keeps the last SwitchAnweisung; if there is none, fall
    // stays null and the next line fails.
    for (java.util.Iterator it = geladen.getStruktogramm("main").getAnweisungsContainer().iterator(); it.hasNext(); ) {
      Object anw = it.next();
      if (anw instanceof SwitchAnweisung) fall = (SwitchAnweisung) anw;
    }
    // Branch 0 and branch 1 each keep exactly one statement after loading.
    assertEquals(1, Beispiel.zweig(fall, 0).getLaenge());
    assertEquals(1, Beispiel.zweig(fall, 1).getLaenge());

    // beide laufen zum selben Ergebnis
    ausfuehren(original);
    ausfuehren(geladen);
    // Both the original and the loaded project must reach the values 81, "gross", TRUE and 2.5 in
    // their globals.
    for (Projekt p : new Projekt[] {original, geladen}) {
      BenamterWertSammlung g = p.getGlobaleVariablen();
      assertEquals(81, g.getWert("gi").getWert());
      assertEquals("gross", g.getWert("gs").getWert());
      assertEquals(Boolean.TRUE, g.getWert("gb").getWert());
      assertEquals(2.5, g.getWert("gd").getWert());
    }
  }

  @Test
  public void keineProjektdateiGibtFehlerUndBehaeltDasProjekt() throws Exception {
    File fremd = new File(Programm.VIPS_HOME, "fremd.vpj");
    // A well-formed XML file with a foreign root element, a file that is not XML at all, and a
    // path that does not exist.
    Files.write(fremd.toPath(), "<?xml version=\"1.0\"?>\n<buch><titel/></buch>\n".getBytes("UTF-8"));
    File kaputt = new File(Programm.VIPS_HOME, "kaputt.vpj");
    Files.write(kaputt.toPath(), "kein XML".getBytes("UTF-8"));
    final Projekt vorher = Programm.ui(() -> Programm.main().getProjekt());
    for (final File f : new File[] {fremd, kaputt, new File(Programm.VIPS_HOME, "fehlt.vpj")}) {
      // The open runs asynchronously because each bad file brings up a modal error dialog, which
      // Return dismisses.
      Programm.asyncUi(() -> EventManager.actionOeffnen(f.getPath()));
      assertTrue(f.getName(), Programm.antworten("Return"));
      // The project object must be the same one as before, so a refused file replaces nothing.
      assertSame(vorher, Programm.ui(() -> Programm.main().getProjekt()));
    }
  }
}
