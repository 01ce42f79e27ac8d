package vips;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import vips.gui.Editor;
import vips.gui.MainShell;
import vips.model.Anweisung;

/**
 * Startet Vips wie ein Benutzer (Vips.main) in einem eigenen UI-Thread, mit temporaeren
 * Verzeichnissen fuer user.home und vips.home, und fuehrt Testschritte im UI-Thread aus.
 * Je JVM laesst sich das Programm nur einmal starten (ein Display je Prozess).
 */
public class Programm {
  public static final File HOME;
  public static final File VIPS_HOME;
  static {
    try {
      HOME = Files.createTempDirectory("vips-home").toFile();
      VIPS_HOME = Files.createTempDirectory("vips-dir").toFile();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // vor dem ersten Zugriff auf Vips, dessen SETTINGS_FILENAME user.home liest
    System.setProperty("user.home", HOME.getPath());
    System.setProperty("vips.home", VIPS_HOME.getPath());
  }

  private static Thread uiThread;

  public static void starten(final String... args) throws Exception {
    uiThread = new Thread(() -> Vips.main(args), "vips-ui");
    uiThread.start();
    warten(() -> Vips.getMainShell() != null && Vips.getMainShell().getShell().isVisible(), 30000);
  }

  /** Schliesst das Hauptfenster ohne Speichern-Frage und wartet auf das Ende von Vips.main. */
  public static void beenden() throws Exception {
    if (uiThread == null || !uiThread.isAlive()) return;
    asyncUi(() -> {
      Vips.getMainShell().setModified(false);
      Vips.getMainShell().getShell().close();
    });
    uiThread.join(20000);
  }

  public static MainShell main() {
    return Vips.getMainShell();
  }

  public static Editor editor() {
    return main().getTabControl().getAngezeigtenEditor();
  }

  /** Die Zeichenflaeche des Editors (Inhalt seines ScrolledComposite). */
  public static Canvas canvas(Editor editor) {
    for (Control c : editor.getChildren())
      if (c instanceof ScrolledComposite)
        return (Canvas) ((ScrolledComposite) c).getContent();
    throw new AssertionError("keine Zeichenflaeche");
  }

  /**
   * Laesst den angezeigten Editor neu zeichnen und wartet darauf; erst das Zeichnen legt die
   * Positionen der Anweisungen fest. Nicht im UI-Thread aufrufen.
   */
  public static void zeichnen() throws Exception {
    final int[] gezeichnet = {0};
    final PaintListener l = e -> gezeichnet[0]++;
    ui(() -> {
      canvas(editor()).addPaintListener(l);
      canvas(editor()).redraw();
    });
    warten(() -> gezeichnet[0] > 0, 5000);
    ui(() -> canvas(editor()).removePaintListener(l));
  }

  /** Mausklick (Taste 1 = links) auf eine Anweisung im angezeigten Editor, nach dem Zeichnen. */
  public static void klick(final Anweisung anw, final int taste) throws Exception {
    zeichnen();
    ui(() -> {
      Event e = new Event();
      e.button = taste;
      e.x = anw.getPos().x + 3;
      e.y = anw.getPos().y + 3;
      canvas(editor()).notifyListeners(SWT.MouseDown, e);
      canvas(editor()).notifyListeners(SWT.MouseUp, e);
    });
  }

  /** Klick auf das Werkzeug einer Toolbar mit diesem Text. */
  public static void werkzeug(Composite leiste, String text) {
    for (Control c : leiste.getChildren())
      if (c instanceof ToolBar)
        for (ToolItem item : ((ToolBar) c).getItems())
          if (text.equals(item.getText())) {
            if ((item.getStyle() & SWT.RADIO) != 0) item.setSelection(true);
            item.notifyListeners(SWT.Selection, new Event());
            return;
          }
    throw new AssertionError("kein Werkzeug " + text);
  }

  /** Alle Controls der Art in c, rekursiv, in Reihenfolge. */
  public static <T> java.util.List<T> alle(Composite c, Class<T> art) {
    java.util.List<T> liste = new java.util.ArrayList<>();
    for (Control k : c.getChildren()) {
      if (art.isInstance(k)) liste.add(art.cast(k));
      if (k instanceof Composite) liste.addAll(alle((Composite) k, art));
    }
    return liste;
  }

  /** Klickt die Schaltflaeche mit diesem Text (mit &) in c. */
  public static void knopf(Composite c, String text) {
    for (org.eclipse.swt.widgets.Button b : alle(c, org.eclipse.swt.widgets.Button.class))
      if (text.equals(b.getText())) {
        b.notifyListeners(SWT.Selection, new Event());
        return;
      }
    throw new AssertionError("kein Knopf " + text);
  }

  /** Setzt das n-te Textfeld des Fensters. */
  public static void text(Composite c, int n, String text) {
    alle(c, org.eclipse.swt.widgets.Text.class).get(n).setText(text);
  }

  /** Waehlt in der n-ten Auswahlliste des Fensters den Eintrag mit diesem Text. */
  public static void waehle(Composite c, int n, String eintrag) {
    org.eclipse.swt.widgets.Combo combo = alle(c, org.eclipse.swt.widgets.Combo.class).get(n);
    if (combo.indexOf(eintrag) < 0) throw new AssertionError("kein Eintrag " + eintrag);
    combo.select(combo.indexOf(eintrag));
  }

  /** Klickt den Punkt mit diesem Text im Kontextmenue von c. */
  public static void kontextmenue(Control c, String text) {
    c.getMenu().notifyListeners(SWT.Show, new Event());
    for (MenuItem item : c.getMenu().getItems())
      if (item.getText().replace("&", "").equals(text)) {
        item.notifyListeners(SWT.Selection, new Event());
        return;
      }
    throw new AssertionError("kein Menuepunkt " + text);
  }

  /** Waehlt einen Menuepunkt, z.B. menue("Datei", "Speichern"); Kontrollkaestchen wechseln. */
  public static void menue(String... pfad) {
    Menu menu = main().getShell().getMenuBar();
    for (int i = 0; i < pfad.length; i++) {
      MenuItem gefunden = null;
      for (MenuItem item : menu.getItems())
        if (item.getText().replace("&", "").split("\t")[0].equals(pfad[i])) gefunden = item;
      if (gefunden == null) throw new AssertionError("kein Menuepunkt " + pfad[i]);
      if (i < pfad.length - 1) {
        menu = gefunden.getMenu();
        menu.notifyListeners(SWT.Show, new Event());
      } else {
        if ((gefunden.getStyle() & SWT.CHECK) != 0) gefunden.setSelection(!gefunden.getSelection());
        gefunden.notifyListeners(SWT.Selection, new Event());
      }
    }
  }

  /** Fuehrt r im UI-Thread aus und gibt sein Ergebnis zurueck; Ausnahmen kommen hier an. */
  public static <T> T ui(final Callable<T> r) throws Exception {
    final AtomicReference<Object> ergebnis = new AtomicReference<>();
    final AtomicReference<Exception> fehler = new AtomicReference<>();
    final java.util.concurrent.CountDownLatch fertig = new java.util.concurrent.CountDownLatch(1);
    Vips.getDisplay().asyncExec(() -> {
      try {
        ergebnis.set(r.call());
      } catch (Exception e) {
        fehler.set(e);
      } catch (AssertionError e) {
        fehler.set(new Exception(e));
      } finally {
        fertig.countDown();
      }
    });
    // ein haengender Dialog laesst den Test scheitern statt ihn anzuhalten
    if (!fertig.await(60, java.util.concurrent.TimeUnit.SECONDS))
      throw new AssertionError("der UI-Thread antwortet nicht");
    if (fehler.get() != null) {
      if (fehler.get().getCause() instanceof AssertionError) throw (AssertionError) fehler.get().getCause();
      throw fehler.get();
    }
    @SuppressWarnings("unchecked")
    T t = (T) ergebnis.get();
    return t;
  }

  public static void ui(final Runnable r) throws Exception {
    ui(() -> {
      r.run();
      return null;
    });
  }

  /** Fuer Aktionen, die einen eigenen Dialog oeffnen und erst mit ihm zurueckkehren. */
  public static void asyncUi(Runnable r) {
    Vips.getDisplay().asyncExec(r);
  }

  /** Wartet, bis die Bedingung (im UI-Thread geprueft) gilt. */
  public static void warten(final BooleanSupplier bedingung, long ms) throws Exception {
    long ende = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < ende) {
      if (Vips.getDisplay() != null && !Vips.getDisplay().isDisposed()
          && Boolean.TRUE.equals(ui(() -> bedingung.getAsBoolean())))
        return;
      Thread.sleep(50);
    }
    throw new AssertionError("Zeitueberschreitung beim Warten");
  }

  /**
   * Beantwortet die naechste Meldungsbox (ein GTK-Dialog, kein SWT-Fenster) mit echten
   * Tastendruecken ueber xdotool, z.B. "Return" fuer die Vorgabe, "Tab", "Return" fuer die
   * Schaltflaeche rechts daneben, "text:..." tippt Text. Gibt zurueck, ob eine Box da war.
   */
  public static boolean antworten(String... tasten) throws Exception {
    String suche = "for w in $(xdotool search --onlyvisible --name '^$'); do "
        + "xdotool getwindowgeometry --shell $w | grep -q 'WIDTH=1$' || echo $w; done | tail -1";
    String fenster = "";
    for (int i = 0; i < 100 && fenster.isEmpty(); i++) {
      Thread.sleep(100);
      fenster = befehl("sh", "-c", suche);
    }
    if (fenster.isEmpty()) return false;
    befehl("xdotool", "windowfocus", fenster);
    Thread.sleep(200);
    for (String taste : tasten)
      if (taste.startsWith("text:"))
        befehl("xdotool", "type", "--delay", "20", taste.substring(5));
      else
        befehl("xdotool", "key", "--delay", "100", taste);
    for (int i = 0; i < 100 && befehl("sh", "-c", suche).equals(fenster); i++)
      Thread.sleep(100);
    return true;
  }

  /** Echter Mausklick mit xdotool an diese Stelle der Anzeige. */
  public static void mausklick(org.eclipse.swt.graphics.Point p) throws Exception {
    befehl("xdotool", "mousemove", "" + p.x, "" + p.y);
    Thread.sleep(200);
    befehl("xdotool", "click", "1");
  }

  private static String befehl(String... befehl) throws Exception {
    Process p = new ProcessBuilder(befehl).redirectErrorStream(true).start();
    if (!p.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) {
      p.destroyForcibly();
      throw new AssertionError("haengt: " + String.join(" ", befehl));
    }
    return new String(p.getInputStream().readAllBytes()).trim();
  }

  /** Wartet auf ein offenes Fenster (ausser dem Hauptfenster) mit diesem Titel. */
  public static Shell fenster(final String titel) throws Exception {
    final AtomicReference<Shell> gefunden = new AtomicReference<>();
    warten(() -> {
      for (Shell s : Vips.getDisplay().getShells())
        if (s.isVisible() && titel.equals(s.getText())) {
          gefunden.set(s);
          return true;
        }
      return false;
    }, 10000);
    return gefunden.get();
  }
}
