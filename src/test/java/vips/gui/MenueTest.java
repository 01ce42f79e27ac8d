/*
 * Drives the already started program through its Hilfe and Optionen menus, its console window and
 * the help bubbles over the main toolbar. The class setup copies two help pages into the doc
 * directory under Programm.VIPS_HOME before Programm.starten, so the help menu has real pages to
 * open. Actions that return at once run through Programm.ui. Actions that open a modal dialog run
 * through Programm.asyncUi, and the dialog is then found by its title with Programm.fenster or
 * answered with keystrokes through Programm.antworten.
 */
package vips.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.BeforeClass;
import org.junit.Test;

import vips.MitProgramm;
import vips.Programm;
import vips.Vips;

/**
 * Menues Optionen und Hilfe, die Konsole und die Hilfe-Blasen.
 */
public class MenueTest extends MitProgramm {

  /**
   * Runs once, before the program starts, so the help pages are already in place when the help
   * menu first looks for them.
   */
  @BeforeClass
  public static void starten() throws Exception {
    // die Hilfeseiten aus dem Repository unter vips.home/doc
    File doc = new File(Programm.VIPS_HOME, "doc");
    // Creates vips.home/doc first because Files.copy needs an existing target directory.
    doc.mkdirs();
    for (String name : new String[] {"index.html", "ersteschritte.html"})
      Files.copy(new File("doc", name).toPath(), new File(doc, name).toPath());
    Programm.starten();
  }

  @Test
  public void hilfeSeitenOeffnenSichImBrowser() throws Exception {
    // Both entries are chosen synchronously; the only sign that a page was opened is the marker
    // file checked below.
    Programm.ui(() -> Programm.menue("Hilfe", "Inhalt"));
    Programm.ui(() -> Programm.menue("Hilfe", "Erste Schritte"));
    final File doc = new File(Programm.VIPS_HOME, "doc");
    // Each opened page shows up as a file with ".geoeffnet" appended to its name in the same
    // directory; both markers must appear within 10000 ms.
    Programm.warten(() -> new File(doc, "index.html.geoeffnet").exists()
        && new File(doc, "ersteschritte.html.geoeffnet").exists(), 10000);

    // die Seite nennt den Typ so, wie ihn der Variablendialog anbietet
    final Matcher typ = Pattern.compile("vom Typ (\\w+)")
        .matcher(new String(Files.readAllBytes(new File("doc/ersteschritte.html").toPath()), "UTF-8"));
    // The first "vom Typ X" phrase must be found; otherwise group(1) below would fail.
    assertTrue(typ.find());
    // actionNeu opens a modal dialog, so it is started asynchronously and the dialog is then
    // looked up by its title.
    Programm.asyncUi(() -> Programm.main().getGlobVarsControl().actionNeu());
    final Shell dlg = Programm.fenster("Variable Hinzufügen");
    Programm.ui(() -> {
      // Selecting the page's type word in control 0 of the dialog checks that the page names a
      // type the dialog really offers; the dialog is then closed without adding a variable.
      Programm.waehle(dlg, 0, typ.group(1));
      dlg.close();
    });
  }

  @Test
  public void infoDialog() throws Exception {
    Programm.asyncUi(() -> Programm.menue("Hilfe", "Info"));
    // The expected title contains the version text, so a changed version in the dialog makes this
    // lookup fail.
    final Shell info = Programm.fenster("Info über Vips 1.1");
    Programm.ui(() -> Programm.knopf(info, "&OK"));
    // Pressing OK must dispose the dialog within 5 seconds.
    Programm.warten(() -> info.isDisposed(), 5000);
  }

  @Test
  public void schriftartAendernZeichnetMitNeuerSchrift() throws Exception {
    // The old Font object is kept so that later checks can compare by identity and test that it
    // was disposed.
    final Font alt = Programm.ui(() -> Editor.font);
    Programm.asyncUi(() -> Programm.menue("Optionen", "Schriftart ändern"));
    // Types "Serif" into the font dialog, moves down one entry and confirms; antworten reports
    // whether the keys could be delivered.
    assertTrue(Programm.antworten("text:Serif", "Down", "Return"));
    // A new Font object, not a changed one, is expected, so the wait compares references.
    Programm.warten(() -> Editor.font != alt, 5000);
    String name = Programm.ui(() -> Editor.font.getFontData()[0].getName());
    assertFalse(name, name.equals("Fixedsys"));
    // Replacing the font must dispose the old one so its system resource is freed.
    assertTrue(alt.isDisposed());
    // Redrawing with the new font must not fail.
    Programm.zeichnen();
  }

  @Test
  public void konsoleAnzeigenSchliessenSpeichernUndKopieren() throws Exception {
    final Konsole k = Programm.ui(() -> Programm.main().getKonsole());
    Programm.ui(() -> {
      // The first toggle hides the console, so it is visible when this test starts; the second
      // toggle shows it again.
      Programm.menue("Optionen", "Konsole anzeigen");
      assertFalse(k.isVisible());
      Programm.menue("Optionen", "Konsole anzeigen");
      assertTrue(k.isVisible());
      // The close button is taken as the third item of the first toolbar inside the console, so a
      // change in item order breaks this.
      ToolItem schliessen = Programm.alle(k, ToolBar.class).get(0).getItems()[2];
      schliessen.notifyListeners(SWT.Selection, new Event());
      assertFalse(k.isVisible());
      Programm.main().toggleKonsoleVisible();
      // The line is printed to System.out and must end up in the console text, as the saved file
      // later proves.
      System.out.println("Ausgabe fuer die Konsole");
      // Kopieren des markierten Textes
      k.setFocus();
      k.getTextControl().selectAll();
      EventManager.actionKopieren();
      Clipboard cb = new Clipboard(Vips.getDisplay());
      // After selectAll the clipboard must hold exactly the whole console text.
      assertEquals(k.getTextControl().getText(), cb.getContents(TextTransfer.getInstance()));
      cb.dispose();
    });
    File datei = new File(Programm.VIPS_HOME, "konsole.txt");
    Programm.asyncUi(() -> k.actionSave());
    // ctrl+a selects the name already in the save dialog so that the typed path replaces it.
    assertTrue(Programm.antworten("ctrl+a", "text:" + datei.getPath(), "Return"));
    Programm.warten(() -> datei.exists(), 5000);
    // The file is read with the platform charset; only the printed line is required to be in it.
    assertTrue(new String(Files.readAllBytes(datei.toPath())).contains("Ausgabe fuer die Konsole"));
  }

  @Test
  public void hilfeBlasenUeberDerToolbar() throws Exception {
    Programm.ui(() -> {
      assertTrue(ToolBarHelpEnabler.isEnabled());
      ToolBar leiste = Programm.alle(Programm.main().getShell(), ToolBar.class).get(0);
      // The event point lies 2 pixels inside the top-left corner of the first item, so the hover
      // lands on that item.
      Rectangle r = leiste.getItem(0).getBounds();
      Event e = new Event();
      e.x = r.x + 2;
      e.y = r.y + 2;
      leiste.notifyListeners(SWT.MouseHover, e);
      Shell blase = null;
      // A bubble is taken to be a visible child shell with an empty title; if there are several,
      // the last one found is used.
      for (Shell s : Programm.main().getShell().getShells())
        if (s.isVisible() && s.getText().isEmpty()) blase = s;
      // The bubble's top must be at or below the display y of the toolbar point (0, item height),
      // so it does not cover the item.
      assertTrue(blase != null && blase.getBounds().y >= leiste.toDisplay(0, r.height).y);
      // Leaving the toolbar must dispose the bubble.
      leiste.notifyListeners(SWT.MouseExit, e);
      assertTrue(blase.isDisposed());

      Programm.menue("Optionen", "Hilfe-Blasen anzeigen");
      assertFalse(ToolBarHelpEnabler.isEnabled());
      leiste.notifyListeners(SWT.MouseHover, e);
      // With bubbles switched off, no visible child shell may carry the empty title; invisible
      // shells are mapped to null and pass.
      for (Shell s : Programm.main().getShell().getShells())
        assertNotSame("", s.isVisible() ? s.getText() : null);
      // Choosing the entry a second time switches the bubbles back on.
      Programm.menue("Optionen", "Hilfe-Blasen anzeigen");
      assertTrue(ToolBarHelpEnabler.isEnabled());
    });
  }
}
