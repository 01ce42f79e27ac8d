/*
 * Builds projects directly in the model without the GUI, runs them with Projekt.ausfuehren(null)
 * and checks the global variables afterwards. projekt gives every test a fresh project with main
 * and globals s, i and n as 0, t as "", b as false and the constant K as 1. The helpers append
 * each new statement at the end of its container, so the order of calls is the order of execution.
 * fehler runs a project that must throw LaufzeitException; the error test removes each faulty
 * statement with setContainer(null, 0) before adding the next, so only one fault is present at a
 * time.
 */
package vips.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import vips.model.ausdruck.Ausdruck;
import vips.model.wert.BenamterWert;
import vips.model.wert.Variable;

/**
 * Der Interpreter ueber Projekt.ausfuehren, die Fehlerpfade der Ausfuehrung und die Pruefung,
 * deren Fehler der Editor markiert. Erwartete Werte von Hand gerechnet.
 */
public class InterpreterTest {

  private Projekt p;
  private Struktogramm main;
  private AnweisungsContainer m;

  @Before
  public void projekt() {
    p = new Projekt();
    main = new Struktogramm(p, "main");
    m = main.getAnweisungsContainer();
    for (String name : new String[] {"s", "i", "n"})
      p.getGlobaleVariablen().wertHinzufuegen(new Variable(name, Integer.valueOf(0)));
    p.getGlobaleVariablen().wertHinzufuegen(new Variable("t", ""));
    p.getGlobaleVariablen().wertHinzufuegen(new Variable("b", Boolean.FALSE));
    // K is a plain BenamterWert, not a Variable, and assigning to it must fail as a constant.
    p.getGlobaleVariablen().wertHinzufuegen(new BenamterWert("K", Integer.valueOf(1)));
  }

  private Object wert(String name) {
    return p.getGlobaleVariablen().getWert(name).getWert();
  }

  private static ZuweisungsAnweisung zuw(AnweisungsContainer c, String var, String ausdruck) {
    // Using the current length as the position appends, so statements run in the order they were
    // created.
    return new ZuweisungsAnweisung(c, c.getLaenge(), var, new Ausdruck(ausdruck));
  }

  private static ForAnweisung fuer(AnweisungsContainer c, String von, int richtung, String bis,
      String schritt) {
    // The loop variable is always the global i; a null step is passed on as null, which leaves the
    // step open.
    return new ForAnweisung(c, c.getLaenge(), "i", new Ausdruck(von), richtung, new Ausdruck(bis),
        schritt == null ? null : new Ausdruck(schritt));
  }

  private static IfAnweisung wenn(AnweisungsContainer c, String bedingung) {
    return new IfAnweisung(c, c.getLaenge(), new Ausdruck(bedingung));
  }

  private static AufrufAnweisung aufruf(AnweisungsContainer c, String op, String arg, String wert,
      String ergebnis) {
    // The argument is optional, and ergebnis names the variable that takes the return value; it
    // may be null.
    AufrufAnweisung a = new AufrufAnweisung(c, c.getLaenge(), op);
    if (arg != null) a.setArgument(arg, new Ausdruck(wert));
    a.setZuweisung(ergebnis);
    return a;
  }

  /** quadrat(x: Ganzzahl): Ganzzahl, result := x * x */
  private void quadrat() {
    Struktogramm q = new Struktogramm(p, "quadrat");
    q.parameterHinzufuegen(new ParamInfo("x", Integer.class));
    q.setRueckgabeTyp(Integer.class);
    // The return value is delivered by assigning to "result".
    zuw(q.getAnweisungsContainer(), "result", "x * x");
  }

  private LaufzeitException fehler() {
    // Returns the exception so the caller can check its message and source; a run that completes
    // fails the test.
    try {
      p.ausfuehren(null);
    } catch (LaufzeitException e) {
      return e;
    }
    fail("keine LaufzeitException");
    return null;
  }

  @Test
  public void zuweisungUndAusdruecke() throws Exception {
    // Trace: (1 + 2) * 3 - 4 = 5.
    zuw(m, "s", "(1 + 2) * 3 - 4");
    // 1 + 2 * 3 = 7, because multiplication binds tighter than addition.
    zuw(m, "n", "1 + 2 * 3");
    // 5 > 4 is true, and n = 6 is false because n is 7, so b becomes true.
    zuw(m, "b", "s > 4 and not (n = 6)");
    zuw(m, "t", "\"fertig\"");
    p.ausfuehren(null);
    assertEquals(5, wert("s"));
    assertEquals(7, wert("n"));
    assertEquals(Boolean.TRUE, wert("b"));
    assertEquals("fertig", wert("t"));
  }

  @Test
  public void ifUndSwitchMitElse() throws Exception {
    zuw(m, "n", "3");
    IfAnweisung w = wenn(m, "n = 3");
    zuw(w.getZweig(true), "t", "\"ja\"");
    zuw(w.getZweig(false), "t", "\"nein\"");
    // With n = 3, neither branch 1 nor branch 2 matches, so s keeps 0 on the first run.
    SwitchAnweisung fall = new SwitchAnweisung(m, m.getLaenge(), new Ausdruck("n"), true);
    fall.zweigHinzufuegen(new Ausdruck("1"));
    fall.zweigHinzufuegen(new Ausdruck("2"));
    // A branch is found by a new Ausdruck with the same text as its label.
    zuw(fall.getZweig(new Ausdruck("1")), "s", "1");
    zuw(fall.getZweig(new Ausdruck("2")), "s", "2");
    p.ausfuehren(null);
    assertEquals("ja", wert("t"));
    assertEquals(0, wert("s"));

    // ohne passenden Zweig laeuft else
    setzeElse(fall, "s", "99");
    p.ausfuehren(null);
    assertEquals(99, wert("s"));
    ((ZuweisungsAnweisung) m.iterator().next()).setAusdruck(new Ausdruck("2"));
    p.ausfuehren(null);
    assertEquals(2, wert("s"));
    assertEquals("nein", wert("t"));
  }

  private static void setzeElse(SwitchAnweisung fall, String var, String ausdruck) throws Exception {
    // Reaches the private field elseZweig by reflection, so renaming that field breaks this
    // helper.
    java.lang.reflect.Field f = SwitchAnweisung.class.getDeclaredField("elseZweig");
    f.setAccessible(true);
    zuw((AnweisungsContainer) f.get(fall), var, ausdruck);
  }

  @Test
  public void forHochUndRunterMitSchrittweite() throws Exception {
    // Upward in steps of 3: 1 + 4 + 7 + 10 = 22.
    zuw(fuer(m, "1", ForAnweisung.HOCH, "10", "3").getRumpf(), "s", "s + i"); // 1 4 7 10
    // Downward in steps of 4: 10 + 6 + 2 = 18.
    zuw(fuer(m, "10", ForAnweisung.RUNTER, "1", "4").getRumpf(), "n", "n + i"); // 10 6 2
    p.ausfuehren(null);
    assertEquals(22, wert("s"));
    assertEquals(18, wert("n"));
    // i ends at 2, the last value the body used, not at the next value, 2 - 4 = -2.
    assertEquals(2, wert("i"));
  }

  @Test
  public void forNimmtDenEndwertEinmal() throws Exception {
    zuw(m, "n", "5");
    // The end value n is read once: the body sets n to 2, yet the loop still runs 5 times, so s is
    // 5.
    ForAnweisung f = fuer(m, "1", ForAnweisung.HOCH, "n", null);
    zuw(f.getRumpf(), "n", "2");
    zuw(f.getRumpf(), "s", "s + 1");
    p.ausfuehren(null);
    assertEquals(5, wert("s"));
  }

  @Test
  public void whileUndUntil() throws Exception {
    // i counts 0 to 4; while false never runs its body; until true runs its body once, because the
    // condition is checked after the body.
    zuw(new WhileAnweisung(m, m.getLaenge(), new Ausdruck("i < 4")).getRumpf(), "i", "i + 1");
    zuw(new WhileAnweisung(m, m.getLaenge(), new Ausdruck("false")).getRumpf(), "n", "100");
    zuw(new UntilAnweisung(m, m.getLaenge(), new Ausdruck("true")).getRumpf(), "s", "s + 1");
    p.ausfuehren(null);
    assertEquals(4, wert("i"));
    assertEquals(0, wert("n"));
    assertEquals(1, wert("s"));
  }

  @Test
  public void breakUndContinue() throws Exception {
    ForAnweisung f = fuer(m, "1", ForAnweisung.HOCH, "10", null);
    // The break comes before the addition at i = 4, so s = 1 + 2 + 3 = 6.
    new BreakAnweisung(wenn(f.getRumpf(), "i = 4").getZweig(true), 0);
    zuw(f.getRumpf(), "s", "s + i");
    ForAnweisung g = fuer(m, "1", ForAnweisung.HOCH, "5", null);
    // The continue skips i = 2, so n = 1 + 3 + 4 + 5 = 13.
    new ContinueAnweisung(wenn(g.getRumpf(), "i = 2").getZweig(true), 0);
    zuw(g.getRumpf(), "n", "n + i");
    UntilAnweisung u = new UntilAnweisung(m, m.getLaenge(), new Ausdruck("false"));
    // until false only ends through the break, which comes once t has grown to "xx".
    zuw(u.getRumpf(), "t", "t + \"x\"");
    new BreakAnweisung(wenn(u.getRumpf(), "t = \"xx\"").getZweig(true), 0);
    p.ausfuehren(null);
    assertEquals(6, wert("s"));
    assertEquals(13, wert("n"));
    assertEquals("xx", wert("t"));
  }

  @Test
  public void aufrufMitParameterUndErgebnisUndRekursion() throws Exception {
    quadrat();
    // quadrat(7) = 49 goes into s.
    aufruf(m, "quadrat", "x", "7", "s");
    // fak(n): if n <= 1 { result := 1 } else { r := fak(n - 1); result := n * r }
    Struktogramm fak = new Struktogramm(p, "fak");
    fak.parameterHinzufuegen(new ParamInfo("n", Integer.class));
    fak.setRueckgabeTyp(Integer.class);
    fak.getDeklarierteVariablen().wertHinzufuegen(new Variable("r", Integer.valueOf(0)));
    IfAnweisung w = wenn(fak.getAnweisungsContainer(), "n <= 1");
    zuw(w.getZweig(true), "result", "1");
    aufruf(w.getZweig(false), "fak", "n", "n - 1", "r");
    zuw(w.getZweig(false), "result", "n * r");
    // The call names "FAK" in capitals and still reaches fak, so operation names are matched
    // without regard to case; fak(5) = 5 * 4 * 3 * 2 * 1 = 120 goes into global n.
    aufruf(m, "FAK", "n", "5", "n");
    p.ausfuehren(null);
    assertEquals(49, wert("s"));
    assertEquals(120, wert("n"));
  }

  @Test
  public void fehlerBeimAusfuehren() throws Exception {
    // The error names an unknown variable and points at the statement that caused it.
    Anweisung a = zuw(m, "gibtsnicht", "1");
    LaufzeitException e = fehler();
    assertTrue(e.getMessage().startsWith("Variable unbekannt"));
    assertSame(a, e.getFehlerQuelle());

    // Removes the faulty statement from main so that the next run meets only the next fault.
    a.setContainer(null, 0);
    a = zuw(m, "K", "2");
    assertTrue(fehler().getMessage().contains("ist eine Konstante"));
    a.setContainer(null, 0);
    a = zuw(m, "s", "\"text\"");
    // Assigning a string to the integer s fails as incompatible types.
    assertTrue(fehler().getMessage().startsWith("Typen sind nicht zuweisungskompatibel"));
    a.setContainer(null, 0);
    a = aufruf(m, "nix", null, null, null);
    assertTrue(fehler().getMessage().startsWith("Operation unbekannt"));
    a.setContainer(null, 0);
    quadrat();
    // Calling quadrat without setting x fails because the argument is missing, and the call is the
    // error source.
    a = aufruf(m, "quadrat", null, null, "s");
    e = fehler();
    assertTrue(e.getMessage().startsWith("Es gibt kein Argument"));
    assertSame(a, e.getFehlerQuelle());
    a.setContainer(null, 0);
    // A break at the top level of main is outside every loop.
    a = new BreakAnweisung(m, 0);
    e = fehler();
    assertEquals("Break muss innerhalb einer Schleife sein", e.getMessage());
    assertSame(a, e.getFehlerQuelle());
    a.setContainer(null, 0);
    // A continue inside an if but outside any loop fails the same way.
    a = new ContinueAnweisung(wenn(m, "true").getZweig(true), 0);
    assertEquals("Continue muss innerhalb einer Schleife sein", fehler().getMessage());

    // main with a parameter fails before any statement runs, so there is no source statement.
    main.parameterHinzufuegen(new ParamInfo("x", Integer.class));
    e = fehler();
    assertTrue(e.getMessage().contains("keine Parameter"));
    assertNull(e.getFehlerQuelle());
    // main detached from its project fails with a message that names "main".
    main.setProjekt(null);
    assertTrue(fehler().getMessage().contains("\"main\""));
  }

  @Test
  public void pruefenFindetDieFehlerhaftenAnweisungen() {
    // pruefen collects Fehler without running anything: an unknown variable, a constant, a number
    // assigned to the string t and the incomplete expression "1 +".
    Anweisung unbekannt = zuw(m, "gibtsnicht", "1");
    Anweisung konstante = zuw(m, "K", "2");
    Anweisung typ = zuw(m, "t", "1 + 1");
    Anweisung ausdruck = zuw(m, "s", "1 +");
    // A valid for loop adds no error, so exactly the four faults above are reported.
    zuw(fuer(m, "1", ForAnweisung.HOCH, "3", null).getRumpf(), "s", "s + i");
    List fehler = new ArrayList();
    main.pruefen(fehler);
    List quellen = new ArrayList();
    for (Object f : fehler)
      quellen.add(((Fehler) f).getQuelle());
    assertEquals(4, fehler.size());
    assertTrue(quellen.contains(unbekannt) && quellen.contains(konstante)
        && quellen.contains(typ) && quellen.contains(ausdruck));

    // Parameter verdeckt lokale Variable; "result" bei Rueckgabewert
    Struktogramm f = new Struktogramm(p, "f");
    // Parameter x hides the local x, and a declared result clashes with the return value; the
    // parameter error is reported first.
    f.getDeklarierteVariablen().wertHinzufuegen(new Variable("x", Integer.valueOf(0)));
    f.getDeklarierteVariablen().wertHinzufuegen(new Variable("result", Integer.valueOf(0)));
    ParamInfo x = new ParamInfo("x", Integer.class);
    f.parameterHinzufuegen(x);
    f.setRueckgabeTyp(Integer.class);
    fehler.clear();
    f.pruefen(fehler);
    assertEquals(2, fehler.size());
    assertSame(x, ((Fehler) fehler.get(0)).getQuelle());
    assertTrue(((Fehler) fehler.get(1)).getBeschreibung().contains("\"result\""));
  }
}
