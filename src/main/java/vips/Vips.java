/*
 * Starts the application: it creates the single Display, shows a splash image, derives the library
 * and documentation paths from user.dir, loads settings over built-in defaults, builds the main
 * window and registers every Operation class listed in the jar files of the lib directory. The
 * static fields must be set in the order main uses: display before openSplash, LIB_DIR and
 * LIB_PARENT_SHELL before ladeLib, which hands that shell to every operation constructor. The
 * splash stays up for at least MIN_SHOW_SPLASH milliseconds, then the main window opens and the
 * event loop runs. Once the loop returns, the settings are written back under the user's home
 * directory.
 */
package vips;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import vips.gui.EventManager;
import vips.gui.Images;
import vips.gui.MainShell;
import vips.gui.Sleak;
import vips.gui.eigenschaften.DocShell;
import vips.model.Lib;
import vips.model.Operation;

/** Vips.java --- Startklasse von Vips
 * -----------------------------------------------------------------------------
 * - erzeugt das globale Display, die Splash-Shell und die MainShell
 * - laedt die Operationen aus den Bibliotheken im lib-Verzeichnis
 */
public class Vips {

  /** MainShell entspicht dem Hauptfenster
   */
  private static MainShell mainShell;

  /** ist das zur Zeit einzige Display und dient fuer alle Komponenten zur
   * Anzeige der Shells
   */
  private static Display display;

  /** Splash-Shell, wird angezeigt, bis die mainShell geoeffnet wird
   */
  private static Shell splashShell;

  /**
   * Minimum splash time in milliseconds, counted from just after openSplash, so the library
   * loading time counts towards it.
   */
  private static final int MIN_SHOW_SPLASH = 3000;

  public static final String VERSION = "1.1";

  /**
   * Invisible parent shell passed to each library operation's constructor; it is null until main
   * creates it as a child of the main window's shell.
   */
  public static Shell LIB_PARENT_SHELL;

  public static Color VIEW_COLOR;

  /**
   * Set in main from user.dir, which may have been replaced by vips.home; directory paths end with
   * a separator, and all four stay null until main runs.
   */
  public static String LIB_DIR;
  public static String API_DOC_DIR;
  public static String HILFE_INHALT_FILE;
  public static String ERSTE_SCHRITTE_FILE;
  public static final String HOMEPAGE = "http://www.project-site.example/vips/index.html";

  /**
   * Resolves to home/.vips/vips.properties with the platform separator; main cuts it at the last
   * separator to get the directory it creates before saving.
   */
  public static final String SETTINGS_FILENAME = new StringBuffer()
      .append(System.getProperty("user.home")).append(File.separator)
      .append(".vips").append(File.separator).append("vips.properties").toString();
  /**
   * Created in the static block with DEFAULT_SETTINGS as its defaults, so getProperty falls back
   * to a default for any key the file lacks, while store writes only keys held in SETTINGS itself.
   */
  public static final Properties SETTINGS;
  public static final Properties DEFAULT_SETTINGS = new Properties();
  static {
    DEFAULT_SETTINGS.setProperty("MainShell.maximized", "true");
    DEFAULT_SETTINGS.setProperty("MainShell.x", "10");
    DEFAULT_SETTINGS.setProperty("MainShell.y", "10");
    DEFAULT_SETTINGS.setProperty("MainShell.width", "850");
    DEFAULT_SETTINGS.setProperty("MainShell.height", "650");
    DEFAULT_SETTINGS.setProperty("MainShell.MainSash.weight_1", "4");
    DEFAULT_SETTINGS.setProperty("MainShell.MainSash.weight_2", "13");
    DEFAULT_SETTINGS.setProperty("MainShell.LinkerSash.weight_1", "1");
    DEFAULT_SETTINGS.setProperty("MainShell.LinkerSash.weight_2", "1");
    DEFAULT_SETTINGS.setProperty("MainShell.RechterSash.weight_1", "70");
    DEFAULT_SETTINGS.setProperty("MainShell.RechterSash.weight_2", "30");
    DEFAULT_SETTINGS.setProperty("MainShell.KonsoleVisible", "true");
    DEFAULT_SETTINGS.setProperty("MainShell.BalloonHelpVisible", "true");
    DEFAULT_SETTINGS.setProperty("Editor.Font.Name", "Fixedsys");
    DEFAULT_SETTINGS.setProperty("Editor.Font.Height", "9");
    DEFAULT_SETTINGS.setProperty("Editor.Font.Style", "0");
    SETTINGS = new Properties(DEFAULT_SETTINGS);
  }

  public static void main(String[] args) {
    // Error output goes to standard output, so printStackTrace traces appear in the same stream as
    // the status lines printed below.
    System.setErr(System.out);
    // falls 'show_sleak=yes' gesetzt, wird Sleak mit Ressourcen-Tracking
    // geladen
    if (System.getProperty("show_sleak") != null && System
    .getProperty("show_sleak").equalsIgnoreCase("yes")) {
      // Tracking has to be set on DeviceData before the Display is constructed; a Display cannot
      // be switched to tracking afterwards.
      DeviceData data = new DeviceData();
      data.tracking = true;
      display = new Display(data);
      Sleak sleak = new Sleak();
      sleak.open();
    } else {
      display = new Display();
    }
    Display.setAppName("Vips");

    // Opened before images, settings and libraries are loaded, so the splash is visible during all
    // of that startup work.
    openSplash();
    long SPLASH_START_TIME = System.currentTimeMillis();

    String vipsHome = System.getProperty("vips.home");
    // Every path built below resolves against vips.home when it is set; an empty value is ignored.
    if (vipsHome != null && !vipsHome.equals(""))
      System.setProperty("user.dir", vipsHome);

    LIB_DIR = new StringBuffer().append(System.getProperty("user.dir"))
        .append(File.separator).append("lib").append(File.separator)
        .toString();
    API_DOC_DIR = new StringBuffer().append(System.getProperty("user.dir"))
        .append(File.separator).append("doc").append(File.separator)
        .append("api").append(File.separator).toString();
    HILFE_INHALT_FILE = new StringBuffer().append(System
        .getProperty("user.dir")).append(File.separator).append("doc").append(
        File.separator).append("index.html").toString();
    ERSTE_SCHRITTE_FILE = new StringBuffer()
        .append(System.getProperty("user.dir")).append(File.separator).append(
            "doc").append(File.separator).append("ersteschritte.html")
        .toString();
    VIEW_COLOR = new Color(display, 200, 220, 255);

    Images.laden(display);

    // If the file is missing or unreadable, SETTINGS stays empty and every lookup returns the
    // value from DEFAULT_SETTINGS.
    try {
      FileInputStream fis = new FileInputStream(SETTINGS_FILENAME);
      SETTINGS.load(fis);
      fis.close();
    } catch (IOException e) {
      System.out.println(new StringBuffer().append(
          "Einstellungen konnten nicht geladen werden, verwende Standardwerte: ")
          .append(e).toString());
    }

    // Hauptfenster erzeugen
    mainShell = new MainShell(display);
    preloadBrowser();

    // unsichtbare Elternshell fuer die Operationen der Bibliothek
    LIB_PARENT_SHELL = new Shell(mainShell.getShell());
    // Zero-size bounds at the screen centre, e.g. (640, 512, 0, 0) on a 1280x1024 screen.
    LIB_PARENT_SHELL.setBounds(new Rectangle(display.getBounds().width / 2,
        display.getBounds().height / 2, 0, 0));
    ladeLib();
    // If 1200 ms have passed since the splash opened, this sleeps about 1800 ms more in 100 ms
    // steps; an interrupt ends the wait early.
    while (SPLASH_START_TIME + MIN_SHOW_SPLASH > System.currentTimeMillis())
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }

    // The main window opens before the splash is disposed, so there is no moment with neither
    // window shown.
    mainShell.getShell().open();
    closeSplash();

    // Only the first argument is used, and only if it is non-empty; it is opened after the main
    // window is visible.
    if (args.length >= 1 && !args[0].equals("")) {
      EventManager.actionOeffnen(args[0]);
    }

    System.out.println();
    // Everything after this call runs only once the event loop has returned.
    mainShell.runEventLoop();
    // Die Konsole ist mit dem Hauptfenster verschwunden
    mainShell.getKonsole().disconnect();

    // For /home/u/.vips/vips.properties this yields /home/u/.vips; the result of mkdirs is
    // ignored, so a failure shows up as the IOException caught below.
    File settingsFile = new File(SETTINGS_FILENAME.substring(0,
        SETTINGS_FILENAME.lastIndexOf(File.separator)));
    settingsFile.mkdirs();
    try {
      FileOutputStream fos = new FileOutputStream(SETTINGS_FILENAME);
      SETTINGS.store(fos, null);
      fos.close();
    } catch (IOException e) {
      System
          .out
          .println(new StringBuffer().append(
              "Einstellungen konnten nicht gespeichert werden: ").append(e)
              .toString());
    }
  }

  /**
   * Builds a DocShell in a throwaway shell only to ask isVerfuegbar, prints a notice if no HTML
   * engine is present, then disposes the shell together with the widgets created under it.
   */
  private static void preloadBrowser() {
    Shell aShell = new Shell(display);
    DocShell docShell = new DocShell(aShell);
    if (!docShell.isVerfuegbar())
      System.out.println(
          "Anzeige der Dokumentation konnte nicht initialisiert werden: " +
          "Es ist kein HTML-Rendering-Engine installiert");
    aShell.dispose();
  }

  /**
   * Loads /img/splash.jpg from the classpath, sizes a borderless system-modal shell to the image
   * and centres it; a 400x300 image on a 1280x1024 screen lands at (440, 362). The dispose
   * listener frees the Image, because disposing the label does not release it.
   */
  private static void openSplash() {
    Display display = Vips.display;

    final Image img = new Image(display, Vips.class
        .getResourceAsStream("/img/splash.jpg"));
    splashShell = new Shell(Vips.display, SWT.SYSTEM_MODAL | SWT.NO_TRIM);

    Label lblImage = new Label(splashShell, SWT.NONE);
    lblImage.setImage(img);
    lblImage.setBounds(0, 0, img.getImageData().width,
        img.getImageData().height);

    splashShell.setSize(img.getImageData().width, img.getImageData().height);
    Rectangle screenBounds = Vips.display.getBounds();
    splashShell.setLocation((screenBounds.width - splashShell.getBounds().width) / 2,
                            (screenBounds.height - splashShell.getBounds().height) / 2);
    splashShell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent evt) {
        img.dispose();
      }
    });
    splashShell.open();
  }

  /**
   * The null check makes repeated calls harmless.
   */
  private static void closeSplash() {
    if (splashShell != null) {
      splashShell.dispose();
      splashShell = null;
    }
  }

  /**
   * Each file in LIB_DIR whose name ends in .jar, in any letter case, gets its own class loader;
   * the resource "operations" in it is read line by line, and each trimmed non-blank line is
   * treated as a class name.
   */
  private static void ladeLib() {
    final String OPERATIONS_LISTEN_DATEI = "operations";

    File libDir = new File(LIB_DIR);
    File[] jars = libDir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.toUpperCase().endsWith(".JAR");
      }
    });
    // listFiles returns null when the directory is missing or unreadable; the method then returns
    // before printing the summary line.
    if (jars == null) return;
    for (int i = 0; i < jars.length; i++) {
      URL jarUrl;
      try {
        jarUrl = jars[i].toURI().toURL();
      } catch (MalformedURLException e) {
        e.printStackTrace();
        continue;
      }

      System.out.println(new StringBuffer().append("Lade Bibliothek: ").append(jarUrl.toString()).toString());

      URL[] urls = new URL[] { jarUrl };
      // The application class loader is the parent, so the jar's classes see vips.model.Operation
      // and the SWT types, and resource lookups ask the parent before the jar.
      URLClassLoader loader = new URLClassLoader(urls, Vips.class.getClassLoader());

      // Operationsliste aus der Jar-Datei lesen
      InputStream stream = loader.getResourceAsStream(OPERATIONS_LISTEN_DATEI);
      if (stream == null) {
        System.out.println("Operationslistendatei nicht gefunden");
        continue;
      }
      BufferedReader in = new BufferedReader(new InputStreamReader(stream));
      String operation;
      try {
        // Each line passes five checks in turn: the class loads, it implements Operation, it has a
        // public (Display, Shell) constructor, construction succeeds, and its name is not yet
        // registered. Any failed check prints a message and moves to the next line.
        while ((operation = in.readLine()) != null) {
          operation = operation.trim();
          if (operation.equals("")) continue;
          Class opClass;
          try {
            opClass = loader.loadClass(operation);
          } catch (ClassNotFoundException e) {
            System.out.println(new StringBuffer().append("Operation nicht gefunden: ").append(
                operation).toString());
            continue;
          }
          if (!Operation.class.isAssignableFrom(opClass)) {
            System.out
                .println(new StringBuffer()
                    .append(
                        "Operation implementiert das Interface \"vips.model.Operation\" nicht: ")
                    .append(operation).toString());
            continue;
          }
          Constructor konstruktor;
          try {
            // getConstructor finds only a public constructor with exactly these parameter types.
            konstruktor = opClass.getConstructor(new Class[] { Display.class,
                Shell.class });
          } catch (NoSuchMethodException e) {
            System
                .out
                .println(new StringBuffer()
                    .append("Operation hat keinen passenden Konstruktor: ")
                    .append(operation).toString());
            continue;
          }
          Object op;
          try {
            // Any exception from construction, including one thrown inside the constructor, is
            // reported the same way; the operation is built before the duplicate-name check below.
            op = konstruktor.newInstance(new Object[] { display, LIB_PARENT_SHELL});
          } catch (Exception e) {
            System
                .out
                .println(new StringBuffer()
                    .append(
                        "Operation konnte nicht erzeugt werden: Fehler im Konstruktor: ")
                    .append(operation).toString());
            continue;
          }

          // The first jar to register a name keeps it, and listFiles gives no guaranteed order of
          // jars.
          if (Lib.getSingleton().getOperation(((Operation) op).getName()) != null) {
            System
            .out
            .println(new StringBuffer()
                .append(
                    "Eine Operation mit diesem Namen existiert bereits: ")
                    .append(((Operation) op).getName()).toString());
            continue;
          }
          Lib.getSingleton().operationRegistrieren((Operation) op);
        }
      } catch (IOException e) {
        // A read error stops the rest of this jar's list, while operations already registered
        // stay; the finally block closes the reader and with it the jar's stream.
        e.printStackTrace();
      } finally {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Prints the size of the shared Lib after every jar has been processed.
    System.out.println(new StringBuffer().append("Bibliothek: ").append(
        Lib.getSingleton().getSize()).append(" Operationen registriert.")
        .toString());
  }

  /**
   * Null until main has created the main window.
   */
  public static MainShell getMainShell() {
    return mainShell;
  }

  /**
   * Null until main has created the Display.
   */
  public static Display getDisplay() {
    return display;
  }
}
