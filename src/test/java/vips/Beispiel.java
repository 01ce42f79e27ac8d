/*
 * Fills a Projekt with a fixed example program for tests. It adds global variables and constants,
 * a helper "quadrat" with a parameter and a return type, an empty "leer", and a "main" that uses
 * each kind of statement. zweig reaches a switch branch by its position through reflection.
 */
package vips;

import vips.model.AnweisungsContainer;
import vips.model.AufrufAnweisung;
import vips.model.BreakAnweisung;
import vips.model.ContinueAnweisung;
import vips.model.ForAnweisung;
import vips.model.IfAnweisung;
import vips.model.ParamInfo;
import vips.model.Projekt;
import vips.model.Struktogramm;
import vips.model.SwitchAnweisung;
import vips.model.UntilAnweisung;
import vips.model.WhileAnweisung;
import vips.model.ZuweisungsAnweisung;
import vips.model.ausdruck.Ausdruck;
import vips.model.wert.BenamterWert;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Variable;

/**
 * Ein Projekt mit jeder Anweisungsart (verschachtelt, mit leeren Rumpfen und Zweigen), Variablen
 * und Konstanten jedes Typs, Parametern, Rueckgabetyp und Dokumentation. Nach dem Lauf gilt
 * gi = 81 (quadrat(1 + 3 + 5)), gs = "gross", gb = true, gd = 2.5.
 */
public class Beispiel {

  public static void fuellen(Projekt p) {
    BenamterWertSammlung g = p.getGlobaleVariablen();
    g.wertHinzufuegen(new Variable("gi", Integer.valueOf(0)));
    g.wertHinzufuegen(new Variable("gd", Double.valueOf(0)));
    g.wertHinzufuegen(new Variable("gb", Boolean.FALSE));
    g.wertHinzufuegen(new Variable("gs", ""));
    g.wertHinzufuegen(new Variable("gc", Character.valueOf(' ')));
    g.wertHinzufuegen(new BenamterWert("K_I", Integer.valueOf(7)));
    g.wertHinzufuegen(new BenamterWert("K_D", Double.valueOf(2.5)));
    g.wertHinzufuegen(new BenamterWert("K_B", Boolean.TRUE));
    g.wertHinzufuegen(new BenamterWert("K_S", "hallo welt"));
    g.wertHinzufuegen(new BenamterWert("K_C", Character.valueOf('x')));

    Struktogramm quadrat = new Struktogramm(p, "quadrat");
    quadrat.parameterHinzufuegen(new ParamInfo("x", Integer.class));
    quadrat.setRueckgabeTyp(Integer.class);
    quadrat.setDokumentation("Liefert x * x.");
    // The body is a single assignment, result = x * x.
    new ZuweisungsAnweisung(quadrat.getAnweisungsContainer(), 0, "result", new Ausdruck("x * x"));

    new Struktogramm(p, "leer");

    Struktogramm main = p.getStruktogramm("main");
    // An existing "main" is reused, so no second structure diagram with that name is created.
    if (main == null) main = new Struktogramm(p, "main");
    main.setDokumentation("Das Hauptprogramm");
    BenamterWertSammlung l = main.getDeklarierteVariablen();
    l.wertHinzufuegen(new Variable("z", Integer.valueOf(0)));
    l.wertHinzufuegen(new Variable("i", Integer.valueOf(0)));
    l.wertHinzufuegen(new Variable("c", Character.valueOf(' ')));
    l.wertHinzufuegen(new BenamterWert("DREI", Integer.valueOf(3)));

    AnweisungsContainer m = main.getAnweisungsContainer();
    // n is the next position in main; each n++ appends a statement after the previous one.
    int n = 0;
    new ZuweisungsAnweisung(m, n++, "z", new Ausdruck("0"));
    // Counts i = 1, 3, 5 with step 2, so z becomes 0 + 1 + 3 + 5 = 9.
    ForAnweisung hoch = new ForAnweisung(m, n++, "i", new Ausdruck("1"), ForAnweisung.HOCH,
        new Ausdruck("5"), new Ausdruck("2"));
    new ZuweisungsAnweisung(hoch.getRumpf(), 0, "z", new Ausdruck("z + i"));
    // Counts down from DREI = 3 to 1 with no explicit step and an empty body.
    new ForAnweisung(m, n++, "i", new Ausdruck("DREI"), ForAnweisung.RUNTER, new Ausdruck("1"), null);
    // z = 9 > 3 holds, so gs becomes "gross". The other branch stays empty.
    IfAnweisung wenn = new IfAnweisung(m, n++, new Ausdruck("z > DREI"));
    new ZuweisungsAnweisung(wenn.getZweig(true), 0, "gs", new Ausdruck("\"gross\""));
    new ZuweisungsAnweisung(m, n++, "c", new Ausdruck("'A'"));
    SwitchAnweisung fall = new SwitchAnweisung(m, n++, new Ausdruck("c"), true);
    fall.zweigHinzufuegen(new Ausdruck("'a'"));
    fall.zweigHinzufuegen(new Ausdruck("'A'"));
    new ZuweisungsAnweisung(fall.getZweig(new Ausdruck("'a'")), 0, "gd", new Ausdruck("1.5"));
    // Index 1 is the 'A' branch, the second one added. c = 'A', so this branch sets gb = true.
    new ZuweisungsAnweisung(zweig(fall, 1), 0, "gb", new Ausdruck("true"));
    // The condition is false from the start, so the empty body never runs.
    new WhileAnweisung(m, n++, new Ausdruck("false"));
    UntilAnweisung bis = new UntilAnweisung(m, n++, new Ausdruck("false"));
    // break is the only statement, so the loop ends during its first pass.
    new BreakAnweisung(bis.getRumpf(), 0);
    ForAnweisung weiter = new ForAnweisung(m, n++, "i", new Ausdruck("1"), ForAnweisung.HOCH,
        new Ausdruck("2"), null);
    // continue comes first in the body, so the assignment gd = 0.0 after it is always skipped for
    // i = 1 and 2.
    new ContinueAnweisung(weiter.getRumpf(), 0);
    new ZuweisungsAnweisung(weiter.getRumpf(), 1, "gd", new Ausdruck("0.0"));
    // gd ends as K_D = 2.5, whatever the switch set before.
    new ZuweisungsAnweisung(m, n++, "gd", new Ausdruck("K_D"));
    // Calls quadrat with x = z = 9 and stores the result 81 in gi.
    AufrufAnweisung aufruf = new AufrufAnweisung(m, n++, "quadrat");
    aufruf.setArgument("x", new Ausdruck("z"));
    aufruf.setZuweisung("gi");
  }

  /**
   * Der Zweig mit diesem Index; getZweig(Ausdruck) vergleicht ohne Gross-/Kleinschreibung und
   * findet fuer 'A' den Zweig 'a'.
   */
  public static AnweisungsContainer zweig(SwitchAnweisung s, int index) {
    try {
      // Reads the private list "zweige" and calls getAnweisungsContainer on its element. An index
      // out of range, or a missing field or method, ends up wrapped in a RuntimeException.
      java.lang.reflect.Field f = SwitchAnweisung.class.getDeclaredField("zweige");
      f.setAccessible(true);
      Object zweig = ((java.util.List) f.get(s)).get(index);
      java.lang.reflect.Method m = zweig.getClass().getMethod("getAnweisungsContainer");
      m.setAccessible(true);
      return (AnweisungsContainer) m.invoke(zweig);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
