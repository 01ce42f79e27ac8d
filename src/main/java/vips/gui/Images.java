package vips.gui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Statische Sammlung von allen Bildern, damit man zentral auf sie zugreifen kann.
 *
 */
public class Images {

  /**
   * No instances are created; all images are reached through the static fields.
   */
  private Images () {
  }


  // General Icons
  /** Vips Logo 16x16 Pixel */
  public static Image logo16;
  /** Vips Logo 32x32 Pixel */
  public static Image logo32;
  
  // Editor-Icons
  /** Image-Icon zur Auswahl */
  public static Image editorAuswahl;
  /** Image-Icon zum Aufruf*/
  public static Image editorAufruf;
  /** Image-Icon zum Zuweisung */
  public static Image editorZuweisung;
  /** Image-Icon zum if */
  public static Image editorIf;
  /** Image-Icon zum switch */
  public static Image editorSwitch;
  /** Image-Icon zum for */
  public static Image editorFor;
  /** Image-Icon zum while */
  public static Image editorWhile;
  /** Image-Icon zum until */
  public static Image editorUntil;
  /** Image-Icon zum break */
  public static Image editorBreak;
  /** Image-Icon zum continue */
  public static Image editorContinue;

  
  
  /** Icon zur Anzeige, wenn im Diagramm eine Fehlerhafte Anweisung besteht */
  public static Image anweisungFehlerhaftIcon;
  
  
  // Symbolleiste

  /** Neues Diagramm erzeugen (Dok) */
  public static Image neu;
  /** Ausgewaehltes Objekt bearbeiten */
  public static Image bearbeiten;
  /** Ausgewaehltes Objekt umbenennen */
  public static Image umbenennen;
  /** Objekt loeschen */
  public static Image loeschen;
  /** Vorhandenes Diagramm oeffnen (Dok) */
  public static Image oeffnen;
  /** Diagramm speichern (Dok) */
  public static Image speichern;
  /** Diagramm unter anderem Namen speichern (Dok) */
  public static Image speichernUnter;
  /** Diagramm nach Java oder Ada exportieren */
  public static Image export;
  /** Objekt ausschneiden */
  public static Image ausschneiden;
  /** Kopiere Objekte */
  public static Image kopieren;
  /** Fuege Objekte ein */
  public static Image einfuegen;
  /** Fuehre das Programm aus */
  public static Image ausfuehren;
  /** Breche Programmablauf ab */
  public static Image abbrechen;
  /** Starte Debugausgabe */
  public static Image debug;
  /** Schriftart fuer Diagramm aendern */
  public static Image schrift;
  /** Zeige Fenster mit Programmausgabe */
  public static Image konsole;
  
  // Hilfe
  /** Hilfe-Inhalt */
  public static Image hilfe_inhalt;
  /** Schliessen */
  public static Image schliessen;
  /** Info-Symbol in Form eines Balloons*/
  public static Image balloonInfo;
  
  /**
   * Loaded together with balloonInfo. Like every field here, it stays null until laden has run.
   */
  public static Image balloonInfoKlein;
  
  /**
   * Makes laden run only once. Later calls return without creating new images, even with a
   * different display, so all images stay tied to the first display.
   */
  private static boolean geladen = false;

  /**
   * Laedt alle Bilder.
   * 
   * @param display Display auf dem die Images angezeigt werden sollen.
   */
  public static void laden(Display display) {
    // The null check comes before the geladen test, so a null display is rejected even after the
    // images are loaded.
    if (display == null) {
      throw new IllegalArgumentException("display ist null");
    }
    if (!geladen) {
      // Shell.setImages in InfoDlg and InputDlg receives logo16 and logo32, so laden must have run
      // before either dialog opens.
      logo16 = new Image(display, Images.class.getResourceAsStream("/img/logo16.gif"));
      logo32 = new Image(display, Images.class.getResourceAsStream("/img/logo32.gif"));
     
      editorAuswahl = new Image(display, Images.class.getResourceAsStream("/img/editor_auswahl.gif"));
      editorAufruf = new Image(display, Images.class.getResourceAsStream("/img/editor_aufruf.gif"));
      editorZuweisung = new Image(display, Images.class.getResourceAsStream("/img/editor_zuweisung.gif"));
      editorIf = new Image(display, Images.class.getResourceAsStream("/img/editor_if.gif"));
      editorSwitch = new Image(display, Images.class.getResourceAsStream("/img/editor_switch.gif"));
      editorFor = new Image(display, Images.class.getResourceAsStream("/img/editor_for.gif"));
      editorWhile = new Image(display, Images.class.getResourceAsStream("/img/editor_while.gif"));
      editorUntil = new Image(display, Images.class.getResourceAsStream("/img/editor_until.gif"));
      
      
      editorBreak = new Image(display, Images.class.getResourceAsStream("/img/editor_break.gif"));
      editorContinue = new Image(display, Images.class.getResourceAsStream("/img/editor_continue.gif"));
      
      anweisungFehlerhaftIcon = new Image(display, Images.class.getResourceAsStream("/img/anwFehler.gif"));
      
      neu = new Image(display, Images.class.getResourceAsStream("/img/neu.gif"));
      bearbeiten = new Image(display, Images.class.getResourceAsStream("/img/bearbeiten.gif"));
      umbenennen = new Image(display, Images.class.getResourceAsStream("/img/umbenennen.gif"));
      loeschen = new Image(display, Images.class.getResourceAsStream("/img/loeschen.gif"));
      oeffnen = new Image(display, Images.class.getResourceAsStream("/img/oeffnen.gif"));
      speichern = new Image(display, Images.class.getResourceAsStream("/img/speichern.gif"));
      speichernUnter = new Image(display, Images.class.getResourceAsStream("/img/speichern_unter.gif"));
      export = new Image(display, Images.class.getResourceAsStream("/img/export.gif"));
      ausschneiden = new Image(display, Images.class.getResourceAsStream("/img/ausschneiden.gif"));
      kopieren = new Image(display, Images.class.getResourceAsStream("/img/kopieren.gif"));
      einfuegen = new Image(display, Images.class.getResourceAsStream("/img/einfuegen.gif"));
      ausfuehren = new Image(display, Images.class.getResourceAsStream("/img/ausfuehren.gif"));
      abbrechen = new Image(display, Images.class.getResourceAsStream("/img/abbrechen.gif"));
      debug = new Image(display, Images.class.getResourceAsStream("/img/debug.gif"));
      schrift = new Image(display, Images.class.getResourceAsStream("/img/schrift.gif"));
      konsole = new Image(display, Images.class.getResourceAsStream("/img/konsole.gif"));
      hilfe_inhalt = new Image(display, Images.class.getResourceAsStream("/img/hilfe_inhalt.gif"));
      schliessen = new Image(display, Images.class.getResourceAsStream("/img/close.gif"));
      balloonInfo = new Image(display, Images.class.getResourceAsStream("/img/balloonInfo.gif"));
      balloonInfoKlein = new Image(display, Images.class.getResourceAsStream("/img/balloonInfoKlein.gif"));
      // Set only after every image was created. If a resource cannot be loaded, the Image
      // constructor throws, geladen stays false, and the next call starts again from the first
      // image.
      geladen = true;
    }
  }
}
