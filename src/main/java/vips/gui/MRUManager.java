package vips.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vips.Vips;

/**
 * Verwaltet eine Liste der zuletzt bearbeiteten Dateien. Die Liste
 * enthält maximal MAX_EINTRAEGE Einträge, die aus den Settings
 * geladen und in den Settings gespeichert werden.
 * Die Key/Value-Formatierung ist dabei "MRUManager.n" => Dateiname, wobei n
 * von 0 bis 4 läuft.
 */
public class MRUManager
{
  /**
   * Newest first, with no duplicates and at most MAX_EINTRAEGE entries.
   */
  private List eintraege = new ArrayList();

  // maximale Anzahl der Zuletzt-bearbeitet-Einträge
  private final int MAX_EINTRAEGE = 5;

  // Constructor
  /**
   * Lädt die Einträge aus den Settings.
   */
  public MRUManager()
  {
    // Reads from the highest index down, because hinzufuegen inserts at the front. Entry 0
    // therefore ends up first again, and duplicate values collapse into one.
    for (int i = MAX_EINTRAEGE - 1; i >= 0; i--)
    {
      String value = Vips.SETTINGS.getProperty("MRUManager." + i);
      if (value != null)
      {
        hinzufuegen(value);
      }
    }
  }

  // Public Methoden
  /**
   * Schreibt die Liste in die Settings.
   */
  public void speichern()
  {
    // säubern
    int i = 0;
    // Removes consecutive keys from 0 up to the first gap. A key after a gap is kept.
    while (Vips.SETTINGS.getProperty("MRUManager." + i) != null)
    {
      Vips.SETTINGS.remove("MRUManager." + i);
      i++;
    }

    // neue einfügen
    i = 0;
    Iterator it = iterator();
    while (it.hasNext())
    {
      // Index 0 is the most recent file.
      Vips.SETTINGS.setProperty("MRUManager." + i, (String) it.next());
      i++;
    }
  }

  /**
   * nimmt nen neuen Eintrag auf.
   * 
   * @param dateiname
   */
  public void hinzufuegen(String dateiname)
  {
    if (dateiname == null)
    {
      throw new IllegalArgumentException("dateiname ist null");
    }

    // Eintrag ganz vorn einfügen
    eintraege.add(0, dateiname);

    // altes Vorkommen löschen
    for (int i = 1; i < eintraege.size(); i++)
    {
      // The loop starts at 1 to skip the entry just inserted. One break is enough because the list
      // never holds duplicates.
      String s = (String) eintraege.get(i);
      if (s.equals(dateiname))
      {
        eintraege.remove(i);
        break;
      }
    }

    // evtl. letzten entfernen
    if (eintraege.size() > MAX_EINTRAEGE)
    {
      // Each call adds only one entry, so at most one has to be dropped.
      eintraege.remove(eintraege.size() - 1);
    }
  }

  /**
   * true, wenn keine Einträge vorhanden sind.
   */
  public boolean istLeer()
  {
    return eintraege.isEmpty();
  }

  /**
   * Liefert Iterator über die Einträge in der Liste.
   */
  public Iterator iterator()
  {
    return eintraege.iterator();
  }
}
