/*
 * Tests the Start menu against the running program: running and aborting in the background, and
 * the debugger with single steps, its variable table, changing a value and stopping. Before each
 * test, projekt leaves no Debugger window open and builds main as summe := 0 followed by a for
 * loop over i from 1 to 3 that adds i to summe. The three statements are kept in fields so the
 * editor's highlight and error marks can be compared by identity. A debug step always follows the
 * same order: click Schritt, then haeltVor waits until the editor highlights the next statement
 * and the run thread waits, and only then are values read from the debugger table.
 */
package vips.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

import vips.MitProgramm;
import vips.Programm;
import vips.model.Anweisung;
import vips.model.AnweisungsContainer;
import vips.model.ForAnweisung;
import vips.model.Projekt;
import vips.model.ZuweisungsAnweisung;
import vips.model.ausdruck.Ausdruck;
import vips.model.wert.Variable;

/**
 * Menue Start: Ausfuehren und Abbrechen, der Debugger mit Einzelschritten, Variablenanzeige,
 * Wert aendern und Abbruch.
 */
public class StartMenueTest extends MitProgramm {

  /**
   * Filled by projekt before each test; setzen and schleife sit at positions 0 and 1 of main,
   * addieren inside the loop body.
   */
  private Anweisung setzen, schleife, addieren;

  /** main: summe := 0; for i := 1 bis 3 { summe := summe + i }, summe und i global */
  @Before
  public void projekt() throws Exception {
    Programm.ui(() -> {
      // A Debugger window left over from an earlier test is disposed so findeDebugger finds only
      // the new one.
      for (Shell s : Programm.main().getShell().getShells())
        if ("Debugger".equals(s.getText())) s.dispose();
      Projekt p = Programm.main().getProjekt();
      // summe and i are globals starting at 0, so the table values read later can be traced from
      // 0.
      p.getGlobaleVariablen().wertHinzufuegen(new Variable("summe", Integer.valueOf(0)));
      p.getGlobaleVariablen().wertHinzufuegen(new Variable("i", Integer.valueOf(0)));
      AnweisungsContainer c = p.getStruktogramm("main").getAnweisungsContainer();
      // The constructors receive the container and a position and place the statement there, so
      // nothing else has to insert them.
      setzen = new ZuweisungsAnweisung(c, 0, "summe", new Ausdruck("0"));
      // The null argument leaves the loop without an explicit step.
      ForAnweisung f = new ForAnweisung(c, 1, "i", new Ausdruck("1"), ForAnweisung.HOCH,
          new Ausdruck("3"), null);
      schleife = f;
      addieren = new ZuweisungsAnweisung(f.getRumpf(), 0, "summe", new Ausdruck("summe + i"));
    });
  }

  /**
   * Returns the first direct child of the shell that is of the given kind and, if text is not
   * null, whose button label equals text; a non-null text is therefore only meant for buttons.
   */
  private static Control kind(Shell shell, Class art, String text) {
    for (Control c : shell.getChildren())
      if (art.isInstance(c) && (text == null || text.equals(((Button) c).getText())))
        return c;
    // Throws AssertionError instead of returning null, so a missing control fails the test at
    // once.
    throw new AssertionError("nicht gefunden: " + text);
  }

  /** Wartet, bis die Ausfuehrung vor anw haelt, und prueft die Hervorhebung. */
  private static void haeltVor(Anweisung anw) throws Exception {
    // Both conditions must hold: the editor highlights anw and Schritt is enabled, within 5000 ms.
    Programm.warten(() -> Programm.editor().getEinzelschrittAnweisung() == anw
        && kind(findeDebugger(), Button.class, "&Schritt").isEnabled(), 5000);
    // Then it polls every 10 ms until the run thread is WAITING or gone, so the thread has really
    // stopped and the next read or click does not race with it.
    while (EventManager.runThread != null
        && EventManager.runThread.getState() != Thread.State.WAITING)
      Thread.sleep(10);
  }

  private static Shell findeDebugger() {
    // The first child shell titled "Debugger" counts; if there is none, the test fails with an
    // AssertionError.
    for (Shell s : Programm.main().getShell().getShells())
      if ("Debugger".equals(s.getText())) return s;
    throw new AssertionError("kein Debugger");
  }

  /** Wert der Zeile name in der Tabelle des Debuggers */
  private static String wert(String name) throws Exception {
    // Reads on the UI thread; column 0 holds the name and column 2 the value, and null comes back
    // if there is no row with that name.
    return Programm.ui(() -> {
      for (TableItem item : ((Table) kind(findeDebugger(), Table.class, null)).getItems())
        if (item.getText(0).equals(name)) return item.getText(2);
      return null;
    });
  }

  private static void klicke(String knopf) throws Exception {
    // The label includes the mnemonic marker, as in "&Schritt".
    Programm.ui(() -> Programm.knopf(findeDebugger(), knopf));
  }

  @Test
  public void einzelschritteZeigenWerteUndNehmenGeaendertenWert() throws Exception {
    // Debugging stops before the first statement, setzen.
    Programm.ui(() -> EventManager.actionDebug());
    haeltVor(setzen);
    klicke("&Schritt");
    haeltVor(schleife);
    // Trace: summe := 0 ran, so summe is 0 before the loop.
    assertEquals("0", wert("summe"));
    klicke("&Schritt");
    haeltVor(addieren);
    // Entering the loop set i to 1 before the first addition.
    assertEquals("1", wert("i"));
    // waehrend der Debugger laeuft, wird nicht bearbeitet
    Programm.klick(setzen, 1);
    Programm.ui(() -> {
      EventManager.actionLoeschen();
      assertSame(Programm.editor().getStruktogramm().getAnweisungsContainer(), setzen.getContainer());
    });
    klicke("&Schritt");
    haeltVor(addieren);
    // One pass of summe := summe + i gives 0 + 1 = 1, then the loop moves i to 2.
    assertEquals("2", wert("i"));
    assertEquals("1", wert("summe"));

    // summe auf 100 setzen: Doppelklick auf die Zeile, Dialog ausfuellen
    Programm.asyncUi(() -> {
      Table t = (Table) kind(findeDebugger(), Table.class, null);
      for (TableItem item : t.getItems())
        if (item.getText(0).equals("summe")) {
          Event e = new Event();
          e.item = item;
          t.notifyListeners(SWT.DefaultSelection, e);
        }
    });
    final Shell dlg = Programm.fenster("Variablenwert ändern");
    Programm.ui(() -> {
      for (Control c : dlg.getChildren())
        if (c instanceof Text) ((Text) c).setText("100");
      dlg.getDefaultButton().notifyListeners(SWT.Selection, new Event());
    });
    // The table shows the new value right away, before any further step.
    assertEquals("100", wert("summe"));
    klicke("&Schritt");
    haeltVor(addieren);
    // The step computes 100 + 2 = 102 with i = 2, then i becomes 3.
    assertEquals("102", wert("summe"));
    // The last step computes 102 + 3 = 105, and the loop then ends because i has reached 3.
    klicke("&Schritt");

    // Ende: letzter Wert, keine Hervorhebung, Bearbeiten wieder moeglich
    Programm.warten(() -> DebugShell.getLaufendeInstanz() == null && EventManager.runThread == null, 5000);
    assertEquals("105", wert("summe"));
    Programm.ui(() -> {
      // The Debugger window stays open at the end, with Schritt disabled and no highlight, until
      // Beenden closes it.
      assertFalse(kind(findeDebugger(), Button.class, "&Schritt").isEnabled());
      assertNull(Programm.editor().getEinzelschrittAnweisung());
      Programm.knopf(findeDebugger(), "&Beenden");
    });
    // After the run, deleting works again and removes setzen from its container.
    Programm.klick(setzen, 1);
    Programm.ui(() -> {
      EventManager.actionLoeschen();
      assertNull(setzen.getContainer());
    });
  }

  @Test
  public void beendenBrichtAbUndLaufzeitfehlerWirdGemeldet() throws Exception {
    Programm.ui(() -> EventManager.actionDebug());
    haeltVor(setzen);
    // ein zweiter Debugger oder eine zweite Ausfuehrung startet nicht
    Programm.ui(() -> assertFalse(DebugShell.open(Programm.main().getShell(), Programm.main().getProjekt())));
    klicke("&Beenden");
    // Beenden stops before any statement has run, and the highlight is cleared as well.
    Programm.warten(() -> DebugShell.getLaufendeInstanz() == null && EventManager.runThread == null
        && Programm.editor().getEinzelschrittAnweisung() == null, 5000);
    // i is still 0 because the loop was never reached.
    assertEquals("0", Programm.ui(() -> Programm.main().getProjekt().getGlobaleVariablen().getWert("i").getWert().toString()));

    // unbekannte Variable: die Meldung kommt wie bei Ausfuehren
    Programm.ui(() -> ((ZuweisungsAnweisung) setzen).setVariablenName("gibtsnicht"));
    Programm.ui(() -> EventManager.actionDebug());
    haeltVor(setzen);
    klicke("&Schritt");
    assertTrue(Programm.antworten("Return"));
    Programm.warten(() -> DebugShell.getLaufendeInstanz() == null, 5000);
    // The editor marks the failing statement as the source of the error.
    assertSame(setzen, Programm.ui(() -> Programm.editor().getLaufzeitfehlerAnweisung()));
  }

  @Test
  public void ausfuehrenLaeuftImHintergrundUndAbbrechenBeendetEndlosschleife() throws Exception {
    Programm.ui(() -> {
      // An endless while true loop at position 2, after the for loop, that keeps incrementing
      // summe.
      vips.model.WhileAnweisung endlos = new vips.model.WhileAnweisung(
          setzen.getContainer(), 2, new Ausdruck("true"));
      new ZuweisungsAnweisung(endlos.getRumpf(), 0, "summe", new Ausdruck("summe + 1"));
      // The run starts in the background; the title gets "[running]" and the console becomes
      // visible.
      EventManager.actionAusfuehrenToggle(Programm.main().getProjekt());
      assertTrue(Programm.main().getShell().getText().contains("[running]"));
      assertTrue(Programm.main().getKonsole().isVisible());
    });
    // summe passing 1000 within 5 seconds shows that the endless loop is running.
    Programm.warten(() -> ((Integer) Programm.main().getProjekt().getGlobaleVariablen()
        .getWert("summe").getWert()) > 1000, 5000);
    // Debug startet nicht neben dem Lauf
    Programm.ui(() -> assertFalse(DebugShell.open(Programm.main().getShell(), Programm.main().getProjekt())));
    // Aborting must end the run thread, clear "[running]" from the title and show the tab control
    // again.
    Programm.ui(() -> EventManager.actionAusfuehrungAbbrechen());
    Programm.warten(() -> EventManager.runThread == null
        && !Programm.main().getShell().getText().contains("[running]")
        && Programm.main().getTabControl().isVisible(), 5000);
  }

  @Test
  public void nachDemLaufZeigtDieKonsoleIhrEnde() throws Exception {
    Programm.ui(() -> {
      // Fifty lines fill the console before the short run, so there is something to scroll.
      for (int i = 1; i <= 50; i++)
        System.out.println("Zeile " + i);
      EventManager.actionAusfuehrenToggle(Programm.main().getProjekt());
    });
    // The loop program ends by itself; the wait requires the run thread to be gone and the tab
    // control visible again.
    Programm.warten(() -> EventManager.runThread == null && Programm.main().getTabControl().isVisible(), 5000);
    Programm.ui(() -> {
      Text text = Programm.main().getKonsole().getTextControl();
      ScrollBar leiste = text.getVerticalBar();
      // die Leiste passt zur kleineren Konsole und steht am Ende
      assertTrue(leiste.getThumb() <= text.getClientArea().height);
      assertEquals(leiste.getMaximum(), leiste.getSelection() + leiste.getThumb());
    });
  }

  @Test
  public void laufzeitfehlerBeimAusfuehrenMarkiertDieAnweisung() throws Exception {
    Programm.ui(() -> {
      ((ZuweisungsAnweisung) addieren).setAusdruck(new Ausdruck("summe + \"x\""));
      EventManager.actionAusfuehrenToggle(Programm.main().getProjekt());
    });
    assertTrue(Programm.antworten("Return"));
    Programm.warten(() -> EventManager.runThread == null, 5000);
    // The editor marks the statement inside the loop body, not the loop, as the error source.
    assertSame(addieren, Programm.ui(() -> Programm.editor().getLaufzeitfehlerAnweisung()));
  }
}
