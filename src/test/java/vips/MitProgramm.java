package vips;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import vips.gui.EventManager;

/**
 * Basis der Testklassen, die das laufende Programm brauchen: Start vor, Ende nach der Klasse.
 * Eine Klasse, die vor dem Start etwas vorbereitet, verdeckt starten().
 */
public abstract class MitProgramm {

  @BeforeClass
  public static void starten() throws Exception {
    Programm.starten();
  }

  @AfterClass
  public static void beenden() throws Exception {
    Programm.beenden();
  }

  /** Vor jedem Test ein neues Projekt mit "main", ohne nach dem Speichern des alten zu fragen. */
  @Before
  public void neuesProjekt() throws Exception {
    Programm.ui(() -> {
      Programm.main().setModified(false);
      EventManager.actionNeuesProjekt();
    });
  }
}
