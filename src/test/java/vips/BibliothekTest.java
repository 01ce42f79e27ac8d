/*
 * Compiles every source in src/test/bibliothek with the system Java compiler. It packs the classes
 * and an "operations" list into lib/test.jar under VIPS_HOME, then starts Vips. starten hides
 * MitProgramm.starten so that the jar exists before startup. The tests check the console messages
 * written while the library loads, and that a call to "ausgabe" in main prints its argument.
 */
package vips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import vips.gui.EventManager;
import vips.model.AufrufAnweisung;
import vips.model.Lib;
import vips.model.ausdruck.Ausdruck;

/**
 * Operationsbibliotheken in lib/: ein Jar aus src/test/bibliothek wird gebaut, Vips startet
 * damit, und ein Aufruf in "main" gibt auf der Konsole aus.
 */
public class BibliothekTest extends MitProgramm {

  @BeforeClass
  public static void starten() throws Exception {
    File klassen = Files.createTempDirectory("vips-bib").toFile();
    File[] quellen = new File("src/test/bibliothek").listFiles();
    // Four fixed arguments (-d dir -cp path) come first, then one per source file. For example, 5
    // sources give 9 entries.
    String[] argumente = new String[quellen.length + 4];
    argumente[0] = "-d";
    argumente[1] = klassen.getPath();
    argumente[2] = "-cp";
    argumente[3] = System.getProperty("java.class.path");
    for (int i = 0; i < quellen.length; i++)
      argumente[i + 4] = quellen[i].getPath();
    // The compiler returns 0 only on success.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, argumente));

    File lib = new File(Programm.VIPS_HOME, "lib");
    lib.mkdirs();
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "test.jar")))) {
      jar.putNextEntry(new JarEntry("operations"));
      // One class name per line. The list holds a blank line, an unknown class, a non-operation, a
      // name padded with spaces and a duplicate, so only Ausgabe should register.
      jar.write("Ausgabe\n\ngibt.es.Nicht\nKeineOperation\n  OhneKonstruktor  \nDoppelt\n".getBytes());
      // The classes have no package, so each goes into the jar root under its file name.
      for (File f : klassen.listFiles()) {
        jar.putNextEntry(new JarEntry(f.getName()));
        jar.write(Files.readAllBytes(f.toPath()));
      }
    }
    Programm.starten();
  }

  private static String konsole() throws Exception {
    // The console text is read in the UI thread.
    return Programm.ui(() -> Programm.main().getKonsole().getTextControl().getText());
  }

  @Test
  public void aufrufDerOperationGibtAufDerKonsoleAus() throws Exception {
    assertTrue(konsole().contains("test.jar"));
    assertTrue(konsole().contains("Bibliothek: 1 Operationen registriert."));
    assertNotNull(Lib.getSingleton().getOperation("Ausgabe"));
    Programm.ui(() -> {
      // Inserts the call at position 0 of main.
      AufrufAnweisung aufruf = new AufrufAnweisung(
          Programm.main().getProjekt().getStruktogramm("main").getAnweisungsContainer(), 0, "ausgabe");
      aufruf.setArgument("text", new Ausdruck("\"Hallo Welt\""));
      EventManager.actionAusfuehrenToggle(Programm.main().getProjekt());
    });
    // Waits up to 5 seconds until the window title no longer contains "[running]".
    Programm.warten(() -> Programm.main().getShell().getText().indexOf("[running]") < 0, 5000);
    assertTrue(konsole(), konsole().contains("Hallo Welt\n"));
  }

  @Test
  public void falscheEintraegeWerdenGemeldetUndUebersprungen() throws Exception {
    String k = konsole();
    assertTrue(k, k.contains("Operation nicht gefunden: gibt.es.Nicht"));
    assertTrue(k, k.contains("Operation implementiert das Interface \"vips.model.Operation\" nicht: KeineOperation"));
    assertTrue(k, k.contains("Operation hat keinen passenden Konstruktor: OhneKonstruktor"));
    // Doppelt inherits getName "ausgabe" from Ausgabe, so it is reported as a duplicate.
    assertTrue(k, k.contains("Eine Operation mit diesem Namen existiert bereits: ausgabe"));
  }
}
