/*
 * Runs a full start and shutdown of the program. The test writes a settings file under
 * Programm.HOME and a project file under Programm.VIPS_HOME, sets the show_sleak system property,
 * starts with the project path and waits until the project is loaded. On the UI side it checks
 * that the title, console, balloon help, editor font, recent-file list and Sleak window reflect
 * those inputs. Finally it ends the program and reads the settings file back to see what was
 * written on closing.
 */
package vips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.Test;

import vips.gui.Editor;
import vips.gui.ToolBarHelpEnabler;

/**
 * Der Start: Vips.main liest die Einstellungen, oeffnet das Hauptfenster und die als Argument
 * genannte Projektdatei, mit -Dshow_sleak=yes auch die Ressourcenanzeige; beim Schliessen werden
 * die Einstellungen geschrieben.
 */
public class StartTest {

  @Test
  public void startMitEinstellungenProjektdateiUndSleak() throws Exception {
    // The settings file is .vips/vips.properties below Programm.HOME; mkdirs lets the write
    // succeed when the folder does not exist yet.
    File einstellungen = new File(Programm.HOME, ".vips/vips.properties");
    einstellungen.getParentFile().mkdirs();
    // The values are chosen so each can be recognised later: console and balloon help off, font
    // height 12, and two recent files with a.vpj at index 0 and b.vpj at index 1.
    Files.write(einstellungen.toPath(), ("MainShell.KonsoleVisible=false\n"
        + "MainShell.BalloonHelpVisible=false\nEditor.Font.Name=Serif\nEditor.Font.Height=12\n"
        + "MRUManager.0=/zuletzt/a.vpj\nMRUManager.1=/zuletzt/b.vpj\n").getBytes());
    File projekt = new File(Programm.VIPS_HOME, "start.vpj");
    // The project has two Struktogramme: main with one assignment x = 1, and an empty one named
    // zwei at the end of the file.
    Files.write(projekt.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE projekt SYSTEM \"file:/\">\n<projekt><variablen/>"
        + "<struktogramm name=\"main\"><zuweisungs_anweisung variable=\"x\" wert=\"1\"/></struktogramm>"
        + "<struktogramm name=\"zwei\"/></projekt>\n").getBytes());
    System.setProperty("show_sleak", "yes");

    Programm.starten(projekt.getPath());
    // Loading does not finish inside starten, so the test polls for up to 5000 ms. Because zwei is
    // the last Struktogramm in the file, its presence shows that the whole project has been read.
    Programm.warten(() -> Programm.main().getProjekt().getStruktogramm("zwei") != null, 5000);
    Programm.ui(() -> {
      assertEquals("Vips - " + projekt.getPath(), Programm.main().getShell().getText());
      assertFalse(Programm.main().getKonsole().isVisible());
      assertFalse(ToolBarHelpEnabler.isEnabled());
      assertEquals(12, Editor.font.getFontData()[0].getHeight());
      java.util.Iterator it = Programm.main().getMRUManager().iterator();
      // The opened project goes to the front of the recent list, which pushes a.vpj from index 0
      // down to 1.
      assertEquals(projekt.getPath(), it.next());
      assertEquals("/zuletzt/a.vpj", it.next());
      boolean sleak = false;
      for (Shell s : Vips.getDisplay().getShells())
        sleak |= s.isVisible() && s.getText().equals("Sleak");
      assertTrue(sleak);
      // Showing the console here is why KonsoleVisible must read true in the saved file
      // afterwards.
      Programm.main().toggleKonsoleVisible();
      // die Toolbars von Liste, Variablen und Konsole sind zu sehen
      for (ToolBar leiste : Programm.alle(Programm.main().getShell(), ToolBar.class))
        if (leiste.getParent() instanceof ViewForm)
          assertTrue(leiste.getSize().y > 20 && leiste.getSize().x >= leiste.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
    });

    Programm.beenden();
    assertTrue(Programm.main().getShell().isDisposed());
    // System.out schreibt nicht mehr in die verschwundene Konsole
    System.out.println("Vips beendet");
    Properties p = new Properties();
    p.load(new FileInputStream(einstellungen));
    assertEquals("true", p.getProperty("MainShell.KonsoleVisible"));
    assertEquals("false", p.getProperty("MainShell.BalloonHelpVisible"));
    assertEquals(projekt.getPath(), p.getProperty("MRUManager.0"));
    // b.vpj has moved from index 1 to 2 because the started project took index 0.
    assertEquals("/zuletzt/b.vpj", p.getProperty("MRUManager.2"));
    assertEquals("12", p.getProperty("Editor.Font.Height"));
    // Only the presence of a sash weight is checked, not its value.
    assertTrue(p.getProperty("MainShell.MainSash.weight_1") != null);
  }
}
