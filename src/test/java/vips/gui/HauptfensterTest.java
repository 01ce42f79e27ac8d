/*
 * Tests the main window: the Struktogramm list with its context menu, keys and tooltip; the global
 * variables and constants and how the editor status line reacts to them; the questions asked
 * before a changed project is dropped; and the file dialogs for saving, exporting, opening and
 * reopening recent files. Windows are driven from the test thread through Programm helpers.
 * Actions that open a dialog or a question run through asyncUi, and Programm.antworten then
 * answers the question with key strokes. The comments show that in these questions Return alone
 * picks the default button, while one or two Tabs first move to another choice.
 */
package vips.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Test;

import vips.MitProgramm;
import vips.Programm;
import vips.Vips;
import vips.gui.eigenschaften.KonstantenTable;
import vips.gui.eigenschaften.VariablenTable;
import vips.model.Anweisung;
import vips.model.Projekt;
import vips.model.Struktogramm;
import vips.model.ZuweisungsAnweisung;
import vips.model.ausdruck.Ausdruck;
import vips.model.wert.BenamterWert;
import vips.model.wert.BenamterWertSammlung;

/**
 * Das Hauptfenster: Struktogrammliste, globale Variablen und Konstanten, die Fragen vor dem
 * Verwerfen eines Projekts und die Dateidialoge.
 */
public class HauptfensterTest extends MitProgramm {

  /**
   * The list's table is the content of the ViewForm that is the list's first child.
   */
  private static Table listenTabelle() {
    return (Table) ((ViewForm) Programm.main().getStruktoList().getChildren()[0]).getContent();
  }

  /**
   * Selects the row whose text equals name exactly; if there is none, the selection is unchanged.
   * Focus goes to the list so that menu actions apply to it.
   */
  private static void waehleInListe(String name) {
    Table t = listenTabelle();
    for (int i = 0; i < t.getItemCount(); i++)
      if (t.getItem(i).getText().equals(name)) t.setSelection(i);
    Programm.main().getStruktoList().setFocus();
  }

  private static Projekt projekt() {
    return Programm.main().getProjekt();
  }

  /** Fuellt den Eingabedialog mit diesem Titel und klickt OK (asynchron, falls er warnt). */
  private static void eingabe(String titel, String text) throws Exception {
    // fenster waits for the dialog. OK is pressed asynchronously because it may open a warning
    // that the caller then answers.
    final Shell dlg = Programm.fenster(titel);
    Programm.asyncUi(() -> {
      Programm.text(dlg, 0, text);
      Programm.knopf(dlg, "&OK");
    });
  }

  @Test
  public void struktogrammListe() throws Exception {
    // Neu ueber das Kontextmenue, erst ein ungueltiger, dann ein doppelter Name
    Programm.asyncUi(() -> Programm.kontextmenue(listenTabelle(), "Neues Struktogramm"));
    // 1x is refused with a message closed by Return, and the dialog stays open for the next name.
    eingabe("Neues Struktogramm", "1x");
    assertTrue(Programm.antworten("Return"));
    // The blanks are stripped, and the new Struktogramm zwei is opened in the editor.
    eingabe("Neues Struktogramm", " zwei ");
    Programm.warten(() -> projekt().getStruktogramm("zwei") != null, 5000);
    assertEquals("zwei", Programm.ui(() -> Programm.editor().getStruktogramm().getName()));
    Programm.asyncUi(() -> Programm.main().getStruktoList().actionNeu());
    // ZWEI is refused although zwei differs only in case, so the project still holds 2
    // Struktogramme.
    eingabe("Neues Struktogramm", "ZWEI");
    assertTrue(Programm.antworten("Return"));
    assertEquals(2, (int) Programm.ui(() -> projekt().getStruktogramme().length));

    // Umbenennen: der Reiter folgt
    Programm.asyncUi(() -> {
      waehleInListe("zwei");
      Programm.kontextmenue(listenTabelle(), "Umbenennen");
    });
    // The rename is waited for, because it finishes only after the asynchronous OK.
    eingabe("Struktogramm Umbenennen", "drei");
    Programm.warten(() -> projekt().getStruktogramm("drei") != null, 5000);
    final Struktogramm drei = Programm.ui(() -> projekt().getStruktogramm("drei"));
    Programm.ui(() -> {
      CTabFolder reiter = (CTabFolder) ((ViewForm) Programm.main().getTabControl().getChildren()[0]).getContent();
      assertEquals("drei", reiter.getSelection().getText());
      // Oeffnen per Doppelklick nach dem Schliessen des Reiters
      Programm.main().getTabControl().schliesseTab(drei);
      // Closing the drei tab brings main back into the editor.
      assertEquals("main", Programm.editor().getStruktogramm().getName());
      waehleInListe("drei");
      // DefaultSelection is the event a double-click or Enter in the table sends; it reopens drei
      // in the editor.
      listenTabelle().notifyListeners(SWT.DefaultSelection, new Event());
      assertSame(drei, Programm.editor().getStruktogramm());
      // Kopieren und Einfuegen ueber das Menue Bearbeiten
      waehleInListe("drei");
      Programm.menue("Bearbeiten", "Kopieren");
      Programm.menue("Bearbeiten", "Einfügen");
      // Copying and pasting drei adds its copy under the name drei_neu.
      assertNotNull(projekt().getStruktogramm("drei_neu"));
    });

    // Ausschneiden ueber das Kontextmenue fragt vor dem Loeschen (Ja)
    Programm.asyncUi(() -> {
      waehleInListe("drei_neu");
      Programm.kontextmenue(listenTabelle(), "Ausschneiden");
    });
    // Tab then Return answers Yes, so drei_neu is deleted.
    assertTrue(Programm.antworten("Tab", "Return"));
    Programm.warten(() -> projekt().getStruktogramm("drei_neu") == null, 5000);
    // Pasting after the cut restores drei_neu from the clipboard.
    Programm.ui(() -> Programm.kontextmenue(listenTabelle(), "Einfügen"));
    assertNotNull(Programm.ui(() -> projekt().getStruktogramm("drei_neu")));

    // Entf fragt; Nein laesst es stehen, Ja loescht es und schliesst den Reiter
    for (String[] antwort : new String[][] {{"Return"}, {"Tab", "Return"}}) {
      Programm.asyncUi(() -> {
        waehleInListe("drei");
        Event e = new Event();
        e.keyCode = SWT.DEL;
        listenTabelle().notifyListeners(SWT.KeyDown, e);
      });
      // The first pass answers No and keeps drei; the second answers Yes, deletes it and closes
      // its tab.
      assertTrue(Programm.antworten(antwort));
    }
    // Two tabs stay open once drei's tab is closed.
    Programm.warten(() -> projekt().getStruktogramm("drei") == null
        && Programm.main().getTabControl().getOffeneTabs().length == 2, 5000);

    // Umbenennen auf den Namen eines anderen Struktogramms wird abgelehnt, auf den eigenen in
    // anderer Schreibweise nicht
    final Struktogramm kopie = Programm.ui(() -> projekt().getStruktogramm("drei_neu"));
    Programm.asyncUi(() -> {
      waehleInListe("drei_neu");
      Programm.main().getStruktoList().actionUmbenennen();
    });
    // MAIN clashes with main regardless of case and is refused.
    eingabe("Struktogramm Umbenennen", "MAIN");
    assertTrue(Programm.antworten("Return"));
    Programm.asyncUi(() -> Programm.main().getStruktoList().actionUmbenennen());
    // Renaming drei_neu to Drei_Neu is allowed, because only the case of its own name changes.
    eingabe("Struktogramm Umbenennen", "Drei_Neu");
    Programm.warten(() -> kopie.getName().equals("Drei_Neu"), 5000);
    // Lookup by the old spelling still finds the same object, and main keeps its name.
    assertSame(kopie, Programm.ui(() -> projekt().getStruktogramm("drei_neu")));
    assertEquals("main", Programm.ui(() -> projekt().getStruktogramm("main").getName()));

    // die Dokumentation als Tooltip
    Programm.ui(() -> {
      projekt().getStruktogramm("main").setDokumentation("Doku von main");
      // The hover point lies 2 pixels inside the first row, which holds main.
      Rectangle r = listenTabelle().getItem(0).getBounds();
      Event e = new Event();
      e.x = r.x + 2;
      e.y = r.y + 2;
      listenTabelle().notifyListeners(SWT.MouseHover, e);
      boolean sichtbar = false;
      // The tooltip counts as shown if any visible shell is exactly 350 pixels wide; MouseExit
      // afterwards hides it again.
      for (Shell s : Vips.getDisplay().getShells())
        sichtbar |= s.isVisible() && s.getBounds().width == 350;
      assertTrue(sichtbar);
      listenTabelle().notifyListeners(SWT.MouseExit, e);
    });
  }

  /** Statuszeile, wenn die Maus ueber der Anweisung steht. */
  private static String status(Anweisung anw) throws Exception {
    // zeichnen runs first so that getPos reflects the current layout.
    Programm.zeichnen();
    return Programm.ui(() -> {
      Event e = new Event();
      // The mouse is moved 3 pixels inside the statement's top-left corner, and the status text
      // then reports that statement's problem or is empty.
      e.x = anw.getPos().x + 3;
      e.y = anw.getPos().y + 3;
      Programm.canvas(Programm.editor()).notifyListeners(SWT.MouseMove, e);
      return Programm.main().getStatusText();
    });
  }

  @Test
  public void globaleVariablenUndKonstanten() throws Exception {
    // zahl = MAX with neither name defined, so the status line reports an unknown variable.
    final Anweisung zuweisung = Programm.ui(() -> new ZuweisungsAnweisung(
        projekt().getStruktogramm("main").getAnweisungsContainer(), 0, "zahl", new Ausdruck("MAX")));
    assertTrue(status(zuweisung).contains("Variable unbekannt"));
    final GlobaleVarsControl g = Programm.ui(() -> Programm.main().getGlobVarsControl());
    final BenamterWertSammlung globale = Programm.ui(() -> projekt().getGlobaleVariablen());

    // Neu: erst ohne Namen, dann richtig
    Programm.asyncUi(() -> g.actionNeu());
    final Shell neu = Programm.fenster("Variable Hinzufügen");
    // OK without a name is refused with a message, and the same dialog is then filled in
    // correctly.
    Programm.asyncUi(() -> Programm.knopf(neu, "&OK"));
    assertTrue(Programm.antworten("Return"));
    Programm.ui(() -> {
      Programm.text(neu, 0, "zahl");
      Programm.waehle(neu, 0, "Ganzzahl");
      Programm.knopf(neu, "&OK");
    });
    // A new Integer variable starts with the value 0.
    assertEquals(Integer.valueOf(0), Programm.ui(() -> globale.getWert("zahl").getWert()));

    // doppelter Name
    Programm.asyncUi(() -> g.actionNeu());
    // ZAHL clashes with zahl and is refused.
    eingabe("Variable Hinzufügen", "ZAHL");
    assertTrue(Programm.antworten("Return"));

    // Konstanten: falscher Wert, dann richtig; der Fehler im Editor verschwindet
    Programm.ui(() -> ((CTabFolder) ((ViewForm) g.getChildren()[0]).getContent()).setSelection(1));
    Programm.asyncUi(() -> g.actionNeu());
    final Shell konst = Programm.fenster("Konstante Hinzufügen");
    Programm.asyncUi(() -> {
      Programm.text(konst, 0, "MAX");
      Programm.waehle(konst, 0, "Ganzzahl");
      // abc is not a valid Integer value and is refused; the same dialog then gets 10.
      Programm.text(konst, 1, "abc");
      Programm.knopf(konst, "&OK");
    });
    assertTrue(Programm.antworten("Return"));
    Programm.ui(() -> {
      Programm.text(konst, 1, "10");
      Programm.knopf(konst, "&OK");
    });
    BenamterWert max = Programm.ui(() -> globale.getWert("MAX"));
    assertEquals(Integer.valueOf(10), max.getWert());
    // With zahl and MAX both defined, the assignment has no problem and the status text is empty.
    assertEquals("", status(zuweisung));

    // Bearbeiten der Variablen: Zeichenkette passt nicht mehr zur Zuweisung
    Programm.ui(() -> {
      ((CTabFolder) ((ViewForm) g.getChildren()[0]).getContent()).setSelection(0);
      Programm.alle(g, Table.class).get(0).setSelection(0);
    });
    Programm.asyncUi(() -> g.actionBearbeiten());
    final Shell bearbeiten = Programm.fenster("Variable Bearbeiten");
    Programm.ui(() -> {
      // Changing zahl to Zeichenkette resets its value to an empty string, and assigning the
      // Integer MAX to it is then reported as incompatible.
      Programm.waehle(bearbeiten, 0, "Zeichenkette");
      Programm.knopf(bearbeiten, "&OK");
    });
    assertEquals("", Programm.ui(() -> globale.getWert("zahl").getWert()));
    assertTrue(status(zuweisung).contains("zuweisungskompatibel"));

    // Loeschen ueber das Menue Bearbeiten bei Fokus auf der Tabelle
    Programm.ui(() -> {
      // Delete in the Bearbeiten menu acts on the table because the control has the focus and row
      // 0 is selected.
      g.setFocus();
      Programm.alle(g, Table.class).get(0).setSelection(0);
      Programm.menue("Bearbeiten", "Löschen");
      assertNull(globale.getWert("zahl"));
    });
    assertTrue(status(zuweisung).contains("Variable unbekannt"));

    // Tabellen in einem geschlossenen Fenster folgen der Sammlung nicht mehr
    Programm.ui(() -> {
      // The two tables are created in a child shell that is disposed at once. Adding MIN
      // afterwards has no assertion, so the test fails here only if the addition throws.
      Shell fenster = new Shell(Programm.main().getShell());
      new VariablenTable(fenster, globale, true);
      new KonstantenTable(fenster, globale, true);
      fenster.dispose();
      globale.wertHinzufuegen(new BenamterWert("MIN", Integer.valueOf(1)));
    });
  }

  @Test
  public void fragenVorDemVerwerfenEinesGeaendertenProjekts() throws Exception {
    final File datei = new File(Programm.VIPS_HOME, "gefragt.vpj");
    // Adding a Struktogramm marks the project as changed, which shows in the title as [geändert].
    Programm.ui(() -> new Struktogramm(projekt(), "geaendert"));
    final Projekt geaendert = Programm.ui(() -> projekt());
    assertTrue(Programm.ui(() -> Programm.main().isModified()));
    assertTrue(Programm.ui(() -> Programm.main().getShell().getText().endsWith("[geändert]")));

    // Abbrechen: Neues Projekt und Beenden tun nichts
    Programm.asyncUi(() -> Programm.menue("Datei", "Neues Projekt"));
    // Each question is answered with Return; afterwards the same project is still loaded and the
    // window is not disposed.
    assertTrue(Programm.antworten("Return"));
    Programm.asyncUi(() -> Programm.menue("Datei", "Beenden"));
    assertTrue(Programm.antworten("Return"));
    assertSame(geaendert, Programm.ui(() -> projekt()));
    assertFalse(Programm.ui(() -> Programm.main().getShell().isDisposed()));

    // Ja, aber Speichern unter abgebrochen: das Projekt bleibt
    Programm.asyncUi(() -> EventManager.actionNeuesProjekt());
    // Tab, Tab, Return answers Yes, which opens the save dialog; Escape closes that dialog.
    assertTrue(Programm.antworten("Tab", "Tab", "Return"));
    assertTrue(Programm.antworten("Escape"));
    // Nothing changes here, so there is no state to wait for and the test simply pauses before
    // checking that the project is still the same and still changed.
    Thread.sleep(500);
    assertSame(geaendert, Programm.ui(() -> projekt()));
    assertTrue(Programm.ui(() -> Programm.main().isModified()));

    // Ja: erst speichern, dann das neue Projekt
    Programm.ui(() -> Programm.main().setFilename(datei.getPath()));
    // Once a file name is set, Yes saves straight to that file and then opens a new, unsaved
    // project.
    Programm.asyncUi(() -> EventManager.actionNeuesProjekt());
    assertTrue(Programm.antworten("Tab", "Tab", "Return"));
    Programm.warten(() -> projekt() != geaendert, 5000);
    assertTrue(datei.exists());
    assertEquals("Vips - nicht gespeichert", Programm.ui(() -> Programm.main().getShell().getText()));

    // Nein: verwerfen
    Programm.ui(() -> new Struktogramm(projekt(), "verworfen"));
    Programm.asyncUi(() -> EventManager.actionNeuesProjekt());
    // Tab then Return answers No, so the change is dropped and the file written before keeps its
    // content.
    assertTrue(Programm.antworten("Tab", "Return"));
    Programm.warten(() -> projekt().getStruktogramm("verworfen") == null, 5000);
    assertFalse(datei.length() == 0);
  }

  @Test
  public void dateidialoge() throws Exception {
    final File datei = new File(Programm.VIPS_HOME, "dialog.vpj");
    // Adds content so the saved project can be recognised later by the Struktogramm gespeichert.
    Programm.ui(() -> new Struktogramm(projekt(), "gespeichert"));
    // Speichern (noch ohne Namen) fuehrt zum Dialog
    Programm.asyncUi(() -> Programm.menue("Datei", "Speichern"));
    // The file dialog is answered by selecting its name field with ctrl+a, typing the path and
    // pressing Return.
    assertTrue(Programm.antworten("ctrl+a", "text:" + datei.getPath(), "Return"));
    // The test waits until the main window's file name equals the chosen path.
    Programm.warten(() -> datei.getPath().equals(Programm.main().getFilename()), 5000);
    assertTrue(datei.exists());

    // Export als Grafik
    final File bild = new File(Programm.VIPS_HOME, "dialog.gif");
    Programm.asyncUi(() -> Programm.menue("Datei", "Export als Grafik"));
    assertTrue(Programm.antworten("ctrl+a", "text:" + bild.getPath(), "Return"));
    Programm.warten(() -> bild.exists(), 5000);

    // Oeffnen im Dialog
    Programm.ui(() -> EventManager.actionNeuesProjekt());
    Programm.asyncUi(() -> Programm.menue("Datei", "Öffnen"));
    // Here ctrl+l comes before the path, where the save dialog took ctrl+a.
    assertTrue(Programm.antworten("ctrl+l", "text:" + datei.getPath(), "Return"));
    Programm.warten(() -> projekt().getStruktogramm("gespeichert") != null, 5000);

    // Neu Oeffnen: der Eintrag der zuletzt geoeffneten Datei
    Programm.ui(() -> {
      EventManager.actionNeuesProjekt();
      // The third argument picks the recent-file entry whose label is the file path.
      Programm.menue("Datei", "Neu Öffnen", datei.getPath());
      assertNotNull(projekt().getStruktogramm("gespeichert"));
      EventManager.actionNeuesProjekt();
      // der Pfeil am Oeffnen-Knopf der Toolbar zeigt dieselbe Liste
      org.eclipse.swt.widgets.ToolItem oeffnen = Programm.alle(Programm.main().getShell(),
          org.eclipse.swt.widgets.ToolBar.class).get(0).getItem(1);
      Event e = new Event();
      e.detail = SWT.ARROW;
      // detail SWT.ARROW marks a Selection event as a click on the drop-down arrow rather than on
      // the button itself.
      oeffnen.notifyListeners(SWT.Selection, e);
    });
    Programm.ui(() -> {
      VipsToolBar leiste = Programm.alle(Programm.main().getShell(), VipsToolBar.class).get(0);
      // menuMRU is a private field of VipsToolBar, read by reflection. Its item 0 must be the most
      // recent file, and selecting it opens that file again.
      java.lang.reflect.Field f = VipsToolBar.class.getDeclaredField("menuMRU");
      f.setAccessible(true);
      org.eclipse.swt.widgets.MenuItem eintrag = ((org.eclipse.swt.widgets.Menu) f.get(leiste)).getItem(0);
      assertEquals(datei.getPath(), eintrag.getText());
      eintrag.notifyListeners(SWT.Selection, new Event());
      assertNotNull(projekt().getStruktogramm("gespeichert"));
      return null;
    });
  }
}
