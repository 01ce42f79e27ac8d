package vips;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Shell;

import vips.gui.MainShell;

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

  /** Fuehrt r im UI-Thread aus und gibt sein Ergebnis zurueck; Ausnahmen kommen hier an. */
  public static <T> T ui(final Callable<T> r) throws Exception {
    final AtomicReference<Object> ergebnis = new AtomicReference<>();
    final AtomicReference<Exception> fehler = new AtomicReference<>();
    Vips.getDisplay().syncExec(() -> {
      try {
        ergebnis.set(r.call());
      } catch (Exception e) {
        fehler.set(e);
      }
    });
    if (fehler.get() != null) throw fehler.get();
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
