/*
 * Drives the Struktogramm editor through the Programm test helpers: choosing a tool on the
 * EditorToolBar and then clicking a statement inserts a new statement of that kind. The tests
 * cover every statement kind, insertion with the other mouse button, copy, cut and paste of
 * statements and of whole Struktogramme, image export, the Del and Esc keys, and the tab folder's
 * maximize and close buttons. They rely on the editor that MitProgramm provides; the first test
 * shows that its container starts with no statements, because after nine insertions getLaenge is
 * exactly 9.
 */
package vips.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Test;

import vips.MitProgramm;
import vips.Programm;
import vips.model.Anweisung;
import vips.model.AnweisungsContainer;
import vips.model.AufrufAnweisung;
import vips.model.BreakAnweisung;
import vips.model.ContinueAnweisung;
import vips.model.ForAnweisung;
import vips.model.IfAnweisung;
import vips.model.Struktogramm;
import vips.model.SwitchAnweisung;
import vips.model.UntilAnweisung;
import vips.model.WhileAnweisung;
import vips.model.ZuweisungsAnweisung;

/**
 * Der Editor eines Struktogramms: Einfuegen mit der Anweisungs-Toolbar.
 */
public class EditorTest extends MitProgramm {

  /**
   * The toolbar must be the editor's first child; otherwise the cast fails.
   */
  private static EditorToolBar leiste() {
    return (EditorToolBar) Programm.editor().getChildren()[0];
  }

  /**
   * The container is looked up afresh on every call, so after a tab switch it refers to the
   * Struktogramm now shown in the editor.
   */
  private static AnweisungsContainer container() {
    return Programm.editor().getStruktogramm().getAnweisungsContainer();
  }

  @Test
  public void jedeArtWirdHinterDerAngeklicktenAnweisungEingefuegt() throws Exception {
    // The two arrays are parallel: the tool label at index i must produce an instance of the class
    // at index i.
    String[] werkzeuge = {"Zuweisung", "Aufruf", "For", "If", "Switch", "While", "Until",
        "Break", "Continue"};
    Class[] arten = {ZuweisungsAnweisung.class, AufrufAnweisung.class, ForAnweisung.class,
        IfAnweisung.class, SwitchAnweisung.class, WhileAnweisung.class, UntilAnweisung.class,
        BreakAnweisung.class, ContinueAnweisung.class};
    // Clicking the empty placeholder LEERE_ANWEISUNG puts the first statement at index 0.
    Anweisung letzte = Programm.ui(() -> container().LEERE_ANWEISUNG);
    for (int i = 0; i < werkzeuge.length; i++) {
      String werkzeug = werkzeuge[i];
      Programm.ui(() -> Programm.werkzeug(leiste(), werkzeug));
      // Button 1 inserts after the clicked statement. Because each click targets the previously
      // inserted statement, the i-th new statement ends up at index i: 0 for Zuweisung, 1 for
      // Aufruf, up to 8 for Continue.
      Programm.klick(letzte, 1);
      Anweisung neu = Programm.ui(() -> Programm.editor().getAuswahl());
      assertTrue(werkzeug, arten[i].isInstance(neu));
      assertEquals(i, (int) Programm.ui(() -> container().getIndexVonAnweisung(neu)));
      // After each insertion the editor must fall back to selection mode; otherwise the next loop
      // pass would not start from a fresh tool choice.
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
    // Button 3 inserts before the clicked statement, so Break takes index 0 and the If moves to
    // index 1.
    Programm.klick(erste, 3);
    Programm.ui(() -> {
      assertTrue(Programm.editor().getAuswahl() instanceof BreakAnweisung);
      assertEquals(0, container().getIndexVonAnweisung(Programm.editor().getAuswahl()));
      assertEquals(1, container().getIndexVonAnweisung(erste));
      // The items sit in the first ToolBar inside the EditorToolBar. Only item 0, the selection
      // tool, may be checked once the insertion is done.
      ToolItem[] items = ((ToolBar) leiste().getChildren()[0]).getItems();
      assertTrue(items[0].getSelection());
      for (int i = 1; i < items.length; i++)
        assertFalse(items[i].getSelection());
    });
  }

  /** Fuegt eine Anweisung der Art werkzeug hinter anw ein und gibt sie zurueck. */
  private static Anweisung einfuegen(String werkzeug, Anweisung anw) throws Exception {
    Programm.ui(() -> Programm.werkzeug(leiste(), werkzeug));
    Programm.klick(anw, 1);
    return Programm.ui(() -> Programm.editor().getAuswahl());
  }

  @Test
  public void anweisungKopierenAusschneidenUndEinfuegen() throws Exception {
    final IfAnweisung wenn = (IfAnweisung) einfuegen("If", Programm.ui(() -> container().LEERE_ANWEISUNG));
    // Each branch of the If has its own empty placeholder, so the Zuweisung goes into the true
    // branch and the Break into the false branch.
    einfuegen("Zuweisung", Programm.ui(() -> wenn.getZweig(true).LEERE_ANWEISUNG));
    einfuegen("Break", Programm.ui(() -> wenn.getZweig(false).LEERE_ANWEISUNG));
    // Copying the selected If copies it together with both of its branches.
    Programm.klick(wenn, 1);
    Programm.ui(() -> EventManager.actionKopieren());

    // in ein anderes Struktogramm einfuegen
    final Struktogramm zwei = Programm.ui(() -> {
      Struktogramm s = new Struktogramm(Programm.main().getProjekt(), "zwei");
      Programm.main().getTabControl().oeffneTab(s);
      EventManager.actionEinfuegen();
      return s;
    });
    Programm.klick(Programm.ui(() -> zwei.getAnweisungsContainer().LEERE_ANWEISUNG), 1);
    Programm.ui(() -> {
      IfAnweisung kopie = (IfAnweisung) zwei.getAnweisungsContainer().iterator().next();
      // The pasted If is a separate object that still has both branch statements, and once it is
      // placed no paste statement is pending.
      assertNotSame(wenn, kopie);
      assertTrue(kopie.getZweig(true).iterator().next() instanceof ZuweisungsAnweisung);
      assertTrue(kopie.getZweig(false).iterator().next() instanceof BreakAnweisung);
      assertNull(Programm.editor().getPasteAnweisung());
    });

    // ins selbe Struktogramm, dann ausschneiden und zweimal einfuegen
    final Struktogramm main = wenn.getStruktogramm();
    Programm.ui(() -> {
      Programm.main().getTabControl().oeffneTab(main);
      EventManager.actionEinfuegen();
    });
    // Pasting into main and clicking wenn places the copy after wenn, which gives a length of 2.
    Programm.klick(wenn, 1);
    assertEquals(2, (int) Programm.ui(() -> container().getLaenge()));
    Programm.klick(wenn, 1);
    // Cutting the selected wenn leaves one statement in the container and detaches wenn, so its
    // container becomes null.
    Programm.ui(() -> EventManager.actionAusschneiden());
    assertEquals(1, (int) Programm.ui(() -> container().getLaenge()));
    assertNull(wenn.getContainer());
    // Pasting twice from the same cut works, so the clipboard survives a paste. Each copy is
    // placed after the first statement: 1 + 2 = 3 statements in total, and every one still holds
    // exactly one statement in its false branch.
    for (int i = 0; i < 2; i++) {
      Programm.ui(() -> EventManager.actionEinfuegen());
      Programm.klick(Programm.ui(() -> (Anweisung) container().iterator().next()), 1);
    }
    Programm.ui(() -> {
      assertEquals(3, container().getLaenge());
      Iterator it = container().iterator();
      while (it.hasNext())
        assertEquals(1, ((IfAnweisung) it.next()).getZweig(false).getLaenge());
    });
  }

  @Test
  public void einfuegenMitStruktogrammInDerZwischenablage() throws Exception {
    Programm.ui(() -> {
      StruktogrammList liste = Programm.main().getStruktoList();
      // The list's table sits inside a ViewForm. Row 0 is main, so copying it and pasting creates
      // main_neu, which is then opened in the editor.
      Table tabelle = (Table) ((ViewForm) liste.getChildren()[0]).getContent();
      tabelle.setSelection(0);
      liste.actionKopieren();
      EventManager.actionEinfuegen();
      assertNotNull(Programm.main().getProjekt().getStruktogramm("main_neu"));
      assertEquals("main_neu", Programm.editor().getStruktogramm().getName());
    });
  }

  @Test
  public void exportAlsBmpGifUndJpeg() throws Exception {
    Anweisung a = einfuegen("Zuweisung", Programm.ui(() -> container().LEERE_ANWEISUNG));
    einfuegen("If", a);
    for (String name : new String[] {"bild.bmp", "bild.gif", "bild.jpg", "bild.jpeg", "bild"}) {
      final File datei = new File(Programm.VIPS_HOME, name);
      Programm.ui(() -> Programm.editor().actionExport(datei.getPath()));
      File geschrieben = name.equals("bild") ? new File(datei.getPath() + ".bmp") : datei;
      ImageData bild = new ImageLoader().load(geschrieben.getPath())[0];
      // Only a minimum size is checked, enough to show that the two inserted statements produced a
      // drawing.
      assertTrue(name, bild.width > 100 && bild.height > 50);
      // Names ending in .gif must give GIF, names containing .jp (both .jpg and .jpeg) must give
      // JPEG, and everything else, including the bare name, must give BMP.
      int erwartet = name.endsWith(".gif") ? SWT.IMAGE_GIF
          : name.contains(".jp") ? SWT.IMAGE_JPEG : SWT.IMAGE_BMP;
      assertEquals(name, erwartet, bild.type);
    }
  }

  /**
   * Sends KeyDown straight to the editor canvas with only keyCode set, so no real key press is
   * needed.
   */
  private static void taste(int code) throws Exception {
    Programm.ui(() -> {
      Event e = new Event();
      e.keyCode = code;
      Programm.canvas(Programm.editor()).notifyListeners(SWT.KeyDown, e);
    });
  }

  @Test
  public void entfLoeschtUndEscBrichtEinfuegenAb() throws Exception {
    Anweisung a = einfuegen("Zuweisung", Programm.ui(() -> container().LEERE_ANWEISUNG));
    Anweisung b = einfuegen("Break", a);
    Programm.ui(() -> EventManager.actionKopieren());
    Programm.klick(a, 1);
    // Del removes the selected a from its container.
    taste(SWT.DEL);
    assertNull(a.getContainer());
    Programm.ui(() -> EventManager.actionEinfuegen());
    assertNotNull(Programm.ui(() -> Programm.editor().getPasteAnweisung()));
    // Esc drops the pending paste statement, so the click on b afterwards inserts nothing and the
    // length stays 1, with only b left.
    taste(SWT.ESC);
    assertNull(Programm.ui(() -> Programm.editor().getPasteAnweisung()));
    Programm.klick(b, 1);
    assertEquals(1, (int) Programm.ui(() -> container().getLaenge()));
  }

  @Test
  public void reiterMaximierenWiederherstellenUndSchliessen() throws Exception {
    // The CTabFolder is the content of the ViewForm that is the tab control's first child.
    final CTabFolder reiter = Programm.ui(() ->
        (CTabFolder) ((ViewForm) Programm.main().getTabControl().getChildren()[0]).getContent());
    final Struktogramm zwei = Programm.ui(() -> {
      Struktogramm s = new Struktogramm(Programm.main().getProjekt(), "zwei");
      Programm.main().getTabControl().oeffneTab(s);
      return s;
    });
    // der Knopf zum Maximieren und Wiederherstellen oben rechts im Reiterbereich
    for (boolean maximiert : new boolean[] {true, false}) {
      // The first pass presses the visible toolbar button inside the folder to maximize, and the
      // second pass presses it again to restore.
      Programm.ui(() -> {
        // Only a visible ToolBar child of the folder is used, and its item 0 is taken as the
        // maximize/restore button.
        for (org.eclipse.swt.widgets.Control c : reiter.getChildren())
          if (c instanceof ToolBar && c.isVisible())
            ((ToolBar) c).getItem(0).notifyListeners(SWT.Selection, new Event());
      });
      // die anderen Bereiche liegen dann ausserhalb (SashForm.setMaximizedControl)
      Programm.warten(() -> reiter.getMaximized() == maximiert
          && (Programm.main().getStruktoList().getParent().getSize().x == 0) == maximiert, 5000);
    }
    // das x des ausgewaehlten Reiters "zwei" (closeRect: wo CTabFolder es zeichnet)
    org.eclipse.swt.graphics.Point x = Programm.ui(() -> {
      // closeRect is a private field of CTabItem, read by reflection; it holds the bounds of the
      // close button relative to the folder.
      java.lang.reflect.Field f = org.eclipse.swt.custom.CTabItem.class.getDeclaredField("closeRect");
      f.setAccessible(true);
      org.eclipse.swt.graphics.Rectangle r = (org.eclipse.swt.graphics.Rectangle) f.get(reiter.getSelection());
      // The centre of the close button is converted to display coordinates, because mausklick
      // clicks at a screen position.
      return reiter.toDisplay(r.x + r.width / 2, r.y + r.height / 2);
    });
    Programm.mausklick(x);
    // Closing zwei leaves one open tab.
    Programm.warten(() -> Programm.main().getTabControl().getOffeneTabs().length == 1, 5000);
    // Closing a tab keeps the Struktogramm in the project.
    assertNotNull(Programm.ui(() -> Programm.main().getProjekt().getStruktogramm(zwei.getName())));
  }
}
