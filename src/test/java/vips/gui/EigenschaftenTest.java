/*
 * Tests the properties dialogs of statements and of a Struktogramm. Statements are created
 * directly in the model in the container m, selected by a click, and their dialog is opened with
 * Enter, or with a double-click on an empty area for the Struktogramm itself. The dialog is found
 * by its title with Programm.fenster and filled with the text, waehle and knopf helpers, and then
 * the model is checked after OK or Cancel. Dialogs that can open further windows or warnings are
 * driven with asyncUi, so the test can answer those windows while the first one stays open.
 */
package vips.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

import vips.MitProgramm;
import vips.Programm;
import vips.model.Anweisung;
import vips.model.AnweisungsContainer;
import vips.model.AufrufAnweisung;
import vips.model.ForAnweisung;
import vips.model.IfAnweisung;
import vips.model.ParamInfo;
import vips.model.Struktogramm;
import vips.model.SwitchAnweisung;
import vips.model.UntilAnweisung;
import vips.model.WhileAnweisung;
import vips.model.ZuweisungsAnweisung;
import vips.model.ausdruck.Ausdruck;
import vips.model.wert.Variable;

/**
 * Die Eigenschaften-Dialoge, geoeffnet im Editor mit Enter oder Doppelklick: OK uebernimmt in
 * das Modell, Abbrechen aendert nichts.
 */
public class EigenschaftenTest extends MitProgramm {

  /**
   * The container of the Struktogramm shown in the editor, fetched again before each test.
   */
  private AnweisungsContainer m;

  @Before
  public void container() throws Exception {
    m = Programm.ui(() -> Programm.editor().getStruktogramm().getAnweisungsContainer());
  }

  /** Waehlt anw aus (oder nichts) und oeffnet mit Enter den Dialog mit diesem Titel. */
  private static Shell oeffne(Anweisung anw, String titel) throws Exception {
    // With null, no click is made and whatever is selected in the editor gets the Enter.
    if (anw != null) Programm.klick(anw, 1);
    // asyncUi is used because the Enter opens a dialog and the test has to continue in order to
    // find and fill it; fenster then waits for a window with the given title.
    Programm.asyncUi(() -> {
      Event e = new Event();
      e.keyCode = SWT.CR;
      Programm.canvas(Programm.editor()).notifyListeners(SWT.KeyDown, e);
    });
    return Programm.fenster(titel);
  }

  @Test
  public void zuweisungUndBedingungen() throws Exception {
    final ZuweisungsAnweisung z = Programm.ui(() -> new ZuweisungsAnweisung(m, 0, "a", new Ausdruck("1")));
    final Shell dlg = oeffne(z, "Zuweisung");
    Programm.ui(() -> {
      Programm.text(dlg, 0, "2 * 3");
      Programm.knopf(dlg, "&Abbrechen");
    });
    // Cancel leaves the expression at 1, even though 2 * 3 had been typed.
    assertEquals("1", z.getAusdruck().getAusdruck());
    final Shell dlg2 = oeffne(z, "Zuweisung");
    Programm.ui(() -> {
      // The spaces around b are stripped, because the model then holds just b.
      Programm.alle(dlg2, org.eclipse.swt.widgets.Combo.class).get(0).setText(" b ");
      Programm.text(dlg2, 0, "2 * 3");
      Programm.knopf(dlg2, "&OK");
    });
    assertEquals("b", z.getVariablenName());
    assertEquals("2 * 3", z.getAusdruck().getAusdruck());

    // The three statements take indices 1 to 3 behind z at index 0. Each gets the condition b > 5
    // through its own dialog, but only the If and the Until are checked afterwards.
    Anweisung[] bedingte = Programm.ui(() -> new Anweisung[] {
        new IfAnweisung(m, 1, new Ausdruck("false")), new WhileAnweisung(m, 2, new Ausdruck("false")),
        new UntilAnweisung(m, 3, new Ausdruck("false"))});
    String[] titel = {"Verzweigung", "While-Schleife", "Until-Schleife"};
    for (int i = 0; i < 3; i++) {
      final Shell d = oeffne(bedingte[i], titel[i]);
      Programm.ui(() -> {
        Programm.text(d, 0, "b > 5");
        Programm.knopf(d, "&OK");
      });
    }
    assertEquals("b > 5", ((IfAnweisung) bedingte[0]).getBedingung().getAusdruck());
    assertEquals("b > 5", ((UntilAnweisung) bedingte[2]).getBedingung().getAusdruck());
  }

  @Test
  public void zaehlschleife() throws Exception {
    final ForAnweisung f = Programm.ui(() -> new ForAnweisung(m, 0, "i", new Ausdruck("1"),
        ForAnweisung.HOCH, new Ausdruck("10"), null));
    // The title contains an umlaut, so it must match the dialog text exactly.
    final Shell dlg = oeffne(f, "Zählschleife");
    Programm.ui(() -> {
      // The first combo holds the counter variable; text fields 0, 1 and 2 are start, end and
      // step, and the second choice sets the direction.
      Programm.alle(dlg, org.eclipse.swt.widgets.Combo.class).get(0).setText("k");
      Programm.text(dlg, 0, "20");
      Programm.text(dlg, 1, "0");
      Programm.waehle(dlg, 1, "Runter");
      Programm.text(dlg, 2, " 2 ");
      Programm.knopf(dlg, "&OK");
    });
    assertEquals("k", f.getZaehlVarName());
    assertEquals("20", f.getStartAusdruck().getAusdruck());
    assertEquals("0", f.getEndAusdruck().getAusdruck());
    assertEquals(ForAnweisung.RUNTER, f.getRichtung());
    // The step " 2 " is stored trimmed as 2.
    assertEquals("2", f.getSchrittweite().getAusdruck());
    final Shell dlg2 = oeffne(f, "Zählschleife");
    Programm.ui(() -> {
      // A step made only of blanks removes the step, so getSchrittweite returns null.
      Programm.text(dlg2, 2, "  ");
      Programm.knopf(dlg2, "&OK");
    });
    assertNull(f.getSchrittweite());
  }

  @Test
  public void aufrufMitArgumentUndErgebnisvariable() throws Exception {
    final AufrufAnweisung a = Programm.ui(() -> {
      // Builds the called Struktogramm quadrat with one Integer parameter x and an Integer return
      // type. Its only statement assigns x * x to result, and a global y with value 0 receives the
      // result.
      Struktogramm q = new Struktogramm(Programm.main().getProjekt(), "quadrat");
      q.parameterHinzufuegen(new ParamInfo("x", Integer.class));
      q.setRueckgabeTyp(Integer.class);
      Programm.main().getProjekt().getGlobaleVariablen().wertHinzufuegen(new Variable("y", Integer.valueOf(0)));
      new ZuweisungsAnweisung(q.getAnweisungsContainer(), 0, "result", new Ausdruck("x * x"));
      // Opens the main tab again so the editor shows the Struktogramm that holds m before the
      // dialog is opened.
      Programm.main().getTabControl().oeffneTab(Programm.main().getProjekt().getStruktogramm("main"));
      // The call starts with the name unbekannt, which the dialog replaces with quadrat.
      return new AufrufAnweisung(m, 0, "unbekannt");
    });
    final Shell dlg = oeffne(a, "Aufruf");
    Programm.ui(() -> {
      Programm.alle(dlg, org.eclipse.swt.widgets.Combo.class).get(0).setText("quadrat");
      // The second combo is the variable that receives the result; " y" is stored as y.
      Programm.alle(dlg, org.eclipse.swt.widgets.Combo.class).get(1).setText(" y");
      // die Dokumentation des Struktogramms erscheint neben dem Dialog
      boolean doku = false;
      // The documentation counts as shown if a visible child shell holds exactly one Browser and
      // starts at or to the right of the dialog's right edge.
      for (Shell s : dlg.getShells())
        doku |= s.isVisible() && Programm.alle(s, org.eclipse.swt.browser.Browser.class).size() == 1
            && s.getBounds().x >= dlg.getBounds().x + dlg.getBounds().width;
      assertTrue(doku);
    });
    // Adding an argument opens its own dialog, so the button is pressed asynchronously.
    Programm.asyncUi(() -> Programm.knopf(dlg, "&Hinzufügen"));
    final Shell arg = Programm.fenster("Argument Hinzufügen");
    Programm.ui(() -> {
      // der einzige Parameter ist vorgegeben
      assertEquals("x", Programm.alle(arg, org.eclipse.swt.widgets.Combo.class).get(0).getText());
      // quadrat has only one parameter, so only the value 7 has to be entered.
      Programm.text(arg, 0, "7");
      Programm.knopf(arg, "&OK");
    });
    Programm.ui(() -> Programm.knopf(dlg, "&OK"));
    assertEquals("quadrat", a.getOperation());
    assertEquals("y", a.getZuweisung());
    assertEquals("7", a.getArgument("x").getAusdruck());
    // Runs the project and waits up to 5000 ms until EventManager.runThread is null, which marks
    // the end of the run; then y must hold 7 * 7 = 49.
    Programm.ui(() -> EventManager.actionAusfuehrenToggle(Programm.main().getProjekt()));
    Programm.warten(() -> EventManager.runThread == null, 5000);
    assertEquals(49, Programm.ui(() -> Programm.main().getProjekt().getGlobaleVariablen().getWert("y").getWert()));
  }

  @Test
  public void fallauswahlMitZweigenUndElse() throws Exception {
    // The last constructor argument false creates the Switch without an else branch; the dialog
    // has to turn it on.
    final SwitchAnweisung s = Programm.ui(() -> new SwitchAnweisung(m, 0, new Ausdruck("x"), false));
    final Shell dlg = oeffne(s, "Fallauswahl");
    // Else ohne Zweige wird abgewiesen
    Programm.asyncUi(() -> {
      Programm.text(dlg, 0, "n");
      // The loop keeps the last check box it finds, and that one is assumed to be the else switch.
      Button b = null;
      for (Button k : Programm.alle(dlg, Button.class))
        if ((k.getStyle() & SWT.CHECK) != 0) b = k;
      b.setSelection(true);
      Programm.knopf(dlg, "&OK");
    });
    // Else without any branch is refused with a message, which Return closes. The dialog stays
    // open, so the same dlg is used below with the branches added first.
    assertTrue(Programm.antworten("Return"));
    // Each branch value is entered in its own input dialog opened by the add button.
    for (String wert : new String[] {"1", "2"}) {
      Programm.asyncUi(() -> Programm.knopf(dlg, "&Hinzufügen"));
      final Shell eingabe = Programm.fenster("Eingabe");
      Programm.ui(() -> {
        Programm.text(eingabe, 0, wert);
        Programm.knopf(eingabe, "&OK");
      });
    }
    Programm.ui(() -> Programm.knopf(dlg, "&OK"));
    assertEquals("n", s.getAusdruck().getAusdruck());
    // After OK the else branch is on, and branches for 1 and 2 exist.
    assertTrue(s.istMitElse());
    assertNotNull(s.getZweig(new Ausdruck("1")));
    assertNotNull(s.getZweig(new Ausdruck("2")));
  }

  @Test
  public void struktogrammPerDoppelklickOhneAuswahl() throws Exception {
    final Struktogramm main = Programm.ui(() -> Programm.editor().getStruktogramm());
    // The click on the placeholder comes first, so the double-click at (1, 1) that follows targets
    // no statement.
    Programm.klick(Programm.ui(() -> m.LEERE_ANWEISUNG), 1);
    Programm.asyncUi(() -> {
      Event e = new Event();
      e.x = 1;
      e.y = 1;
      e.button = 1;
      // MouseDown is sent before MouseDoubleClick, as the two would arrive for a real
      // double-click; the dialog that opens is titled with the Struktogramm's name, main.
      Programm.canvas(Programm.editor()).notifyListeners(SWT.MouseDown, e);
      Programm.canvas(Programm.editor()).notifyListeners(SWT.MouseDoubleClick, e);
    });
    final Shell dlg = Programm.fenster("main");
    Programm.ui(() -> {
      // The first choice is the return type, and the documentation is the last Text field of the
      // dialog.
      Programm.waehle(dlg, 0, "Ganzzahl");
      Programm.text(dlg, Programm.alle(dlg, org.eclipse.swt.widgets.Text.class).size() - 1, "<b>Doku</b>");
    });
    // Each row holds the button label, the title of the dialog it opens and the name to enter. The
    // n-th add button in the dialog opens the parameter, variable and constant dialog in that
    // order.
    String[][] schritte = {{"&Hinzufügen", "Parameter Hinzufügen", "p"},
        {"&Hinzufügen", "Variable Hinzufügen", "v"}, {"&Hinzufügen", "Konstante Hinzufügen", "K"}};
    for (int i = 0; i < schritte.length; i++) {
      final int n = i;
      Programm.asyncUi(() -> {
        int gefunden = 0;
        // gefunden counts the matching buttons and fires only the one at position n; for n = 2 the
        // third add button is fired.
        for (Button b : Programm.alle(dlg, Button.class))
          if (b.getText().equals("&Hinzufügen") && gefunden++ == n)
            b.notifyListeners(SWT.Selection, new Event());
      });
      final Shell d = Programm.fenster(schritte[i][1]);
      Programm.ui(() -> {
        Programm.text(d, 0, schritte[n][2]);
        Programm.waehle(d, 0, "Ganzzahl");
        // Only the constant dialog has a second text field, which holds the value 3.
        if (n == 2) Programm.text(d, 1, "3");
        Programm.knopf(d, "&OK");
      });
    }
    Programm.ui(() -> Programm.knopf(dlg, "&OK"));
    assertEquals(Integer.class, main.getRueckgabeTyp());
    assertEquals(Integer.class, main.getParameter("p").getTyp());
    // v is stored as a Variable, while K holds 3 but is not a Variable, which tells a constant
    // apart.
    assertTrue(main.getDeklarierteVariablen().getWert("v") instanceof Variable);
    assertEquals(Integer.valueOf(3), main.getDeklarierteVariablen().getWert("K").getWert());
    assertFalse(main.getDeklarierteVariablen().getWert("K") instanceof Variable);
    assertEquals("<b>Doku</b>", main.getDokumentation());
  }
}
