package vips.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import vips.Programm;
import vips.model.Anweisung;
import vips.model.AnweisungsContainer;
import vips.model.AufrufAnweisung;
import vips.model.BreakAnweisung;
import vips.model.ContinueAnweisung;
import vips.model.ForAnweisung;
import vips.model.IfAnweisung;
import vips.model.SwitchAnweisung;
import vips.model.UntilAnweisung;
import vips.model.WhileAnweisung;
import vips.model.ZuweisungsAnweisung;

/**
 * Der Editor eines Struktogramms: Einfuegen mit der Anweisungs-Toolbar.
 */
public class EditorTest {

  @BeforeClass
  public static void starten() throws Exception {
    Programm.starten();
  }

  @AfterClass
  public static void beenden() throws Exception {
    Programm.beenden();
  }

  @Before
  public void neuesProjekt() throws Exception {
    Programm.ui(() -> {
      Programm.main().setModified(false);
      EventManager.actionNeuesProjekt();
    });
  }

  private static EditorToolBar leiste() {
    return (EditorToolBar) Programm.editor().getChildren()[0];
  }

  private static AnweisungsContainer container() {
    return Programm.editor().getStruktogramm().getAnweisungsContainer();
  }

  @Test
  public void jedeArtWirdHinterDerAngeklicktenAnweisungEingefuegt() throws Exception {
    String[] werkzeuge = {"Zuweisung", "Aufruf", "For", "If", "Switch", "While", "Until",
        "Break", "Continue"};
    Class[] arten = {ZuweisungsAnweisung.class, AufrufAnweisung.class, ForAnweisung.class,
        IfAnweisung.class, SwitchAnweisung.class, WhileAnweisung.class, UntilAnweisung.class,
        BreakAnweisung.class, ContinueAnweisung.class};
    Anweisung letzte = Programm.ui(() -> container().LEERE_ANWEISUNG);
    for (int i = 0; i < werkzeuge.length; i++) {
      String werkzeug = werkzeuge[i];
      Programm.ui(() -> Programm.werkzeug(leiste(), werkzeug));
      Programm.klick(letzte, 1);
      Anweisung neu = Programm.ui(() -> Programm.editor().getAuswahl());
      assertTrue(werkzeug, arten[i].isInstance(neu));
      assertEquals(i, (int) Programm.ui(() -> container().getIndexVonAnweisung(neu)));
      assertEquals(Editor.MODUS_AUSWAHL, (int) Programm.ui(() -> Programm.editor().getModus()));
      letzte = neu;
    }
    assertEquals(werkzeuge.length, (int) Programm.ui(() -> container().getLaenge()));
  }

  @Test
  public void andereMaustasteFuegtDavorEinUndLeisteZeigtWiederAuswahl() throws Exception {
    Programm.ui(() -> Programm.werkzeug(leiste(), "If"));
    Programm.klick(Programm.ui(() -> container().LEERE_ANWEISUNG), 1);
    Anweisung erste = Programm.ui(() -> Programm.editor().getAuswahl());
    Programm.ui(() -> Programm.werkzeug(leiste(), "Break"));
    Programm.klick(erste, 3);
    Programm.ui(() -> {
      assertTrue(Programm.editor().getAuswahl() instanceof BreakAnweisung);
      assertEquals(0, container().getIndexVonAnweisung(Programm.editor().getAuswahl()));
      assertEquals(1, container().getIndexVonAnweisung(erste));
      ToolItem[] items = ((ToolBar) leiste().getChildren()[0]).getItems();
      assertTrue(items[0].getSelection());
      for (int i = 1; i < items.length; i++)
        assertFalse(items[i].getSelection());
    });
  }
}
