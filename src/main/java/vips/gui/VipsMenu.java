/*
 * Builds the shell's menu bar with five cascading menus (Datei, Bearbeiten, Start, Optionen,
 * Hilfe) and wires each push item to a static action on EventManager or to the main shell. The
 * constructor checks the shell and then calls macheGui once, which creates every widget and stores
 * the items in fields. Three menus refresh their contents through listeners each time they are
 * shown: Datei sets the export item's enabled state, the recent-files submenu is rebuilt from the
 * MRU manager, and Optionen syncs the console check item. After construction, setIsRunning
 * switches the editing and run items against the abort item while a Struktogramm executes.
 */
package vips.gui;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import vips.Vips;

/**
 * Beinhaltet die MenuBar von Vips.
 */
public class VipsMenu {
    
    /**
     * Owner of the menu bar; the constructor guarantees it is non-null before any widget is
     * created.
     */
    private Shell shell;
    
    // Menu Bar
    private Menu bar;
    
    // Menu Datei
    private Menu datei;
    private MenuItem itemDatei;
    private MenuItem itemNeuesProjekt;
    private MenuItem itemOeffnen;
    private MenuItem itemNeuOeffnen;
    /**
     * Submenu of "Neu Öffnen"; its items are disposed and recreated on every showing, so it holds
     * no lasting entries.
     */
    private Menu mru;
    private MenuItem itemSpeichern;
    private MenuItem itemSpeichernUnter;
    /**
     * Its enabled state is recomputed only when the Datei menu opens, in the listener on datei.
     */
    private MenuItem itemExport;
    private MenuItem itemBeenden;
    
    // Menu Bearbeiten
    private Menu bearbeiten;
    private MenuItem itemBearbeiten;
    private MenuItem itemAusschneiden;
    private MenuItem itemKopieren;
    private MenuItem itemEinfuegen;
    private MenuItem itemLoeschen;
    
    // Menu Start
    private Menu start;
    private MenuItem itemStart;
    /**
     * Created disabled and only enabled through setIsRunning(true), so it is active only during a
     * run.
     */
    private MenuItem itemAbbrechen;
    private MenuItem itemAusfuehren;
    private MenuItem itemDebug;
    
    // Menu Optionen
    private Menu optionen;
    private MenuItem itemOptionen;
    private MenuItem itemEditorSchrift;
    /**
     * Check item whose tick is overwritten from the console's real visibility each time Optionen
     * opens.
     */
    private MenuItem itemKonsoleAnzeigen;
    private MenuItem itemHilfeBlasenAnzeigen;
    
    // Menu Hilfe
    private Menu hilfe;
    private MenuItem itemHilfe;
    private MenuItem itemInhalt;
    private MenuItem itemErsteSchritte;
    private MenuItem itemInfo;
    
    
    /**
     * Konstruktor.
     * @param shell Shell
     */
    public VipsMenu(Shell shell) {
        
        // Rejected early because macheGui passes the shell to new Menu and setMenuBar, which would
        // fail later with a less clear error.
        if(shell == null) throw new IllegalArgumentException("shell ist null");
        this.shell = shell;
        
        // Must run after the field is assigned, since macheGui reads shell; every item field is
        // null until this returns, so setIsRunning must not be called before construction ends.
        macheGui();
    }
    
    
    /**
     * Aktiviert bzw. deaktiviert bestimmte Programmfunktionen.
     * @param b <code>true</code> falls ein Struktogramm ausgeführt wird,
     * <code>false</code> andernfalls.
     */
    public void setIsRunning(boolean b) {
        // Example: b = true disables cut, copy, paste, delete, debug and execute and enables
        // abort; b = false reverses each of these, restoring the state macheGui creates.
        itemAusschneiden.setEnabled(!b);
        itemKopieren.setEnabled(!b);
        itemEinfuegen.setEnabled(!b);
        itemLoeschen.setEnabled(!b);
        itemDebug.setEnabled(!b);
        itemAusfuehren.setEnabled(!b);
        itemAbbrechen.setEnabled(b);
    }
    
    
    
    /**
     * Erstellt mit allen Bindungen an EventManager usw. das GUI des Menüs.
     */
    private void macheGui() {
        
        // An SWT.BAR menu installed with setMenuBar becomes the window's menu bar; each top-level
        // entry below is a CASCADE item on it carrying its own drop-down Menu.
        bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);
        
        
        // Menu "Datei"
        itemDatei = new MenuItem(bar, SWT.CASCADE);
        itemDatei.setText("&Datei");
        
        datei = new Menu(itemDatei);
        itemDatei.setMenu(datei);
        
        // Runs each time Datei opens, so export is enabled only while the tab control shows an
        // editor; when getAngezeigtenEditor() returns null the item is greyed out.
        datei.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent evt) {
                itemExport.setEnabled(
                        (Vips.getMainShell().getTabControl().getAngezeigtenEditor() != null) );
            }
        });
        
        
        itemNeuesProjekt = new MenuItem(datei, SWT.PUSH);
        itemNeuesProjekt.setText("&Neues Projekt\tStrg+N");
        // The accelerator triggers the selection listener even with the menu closed; the text
        // after the tab is only the shortcut label shown beside the item.
        itemNeuesProjekt.setAccelerator(SWT.CTRL + 'N');
        itemNeuesProjekt.setImage(Images.neu);
        itemNeuesProjekt.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionNeuesProjekt();
            }
        });
        
        itemOeffnen = new MenuItem(datei, SWT.PUSH);
        itemOeffnen.setText("Ö&ffnen\tStrg+O");
        itemOeffnen.setAccelerator(SWT.CTRL + 'O');
        itemOeffnen.setImage(Images.oeffnen);
        itemOeffnen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionOeffnen();
            }
        });
        
        itemNeuOeffnen = new MenuItem(datei, SWT.CASCADE);
        itemNeuOeffnen.setText("N&eu Öffnen");
        
        mru = new Menu(itemNeuOeffnen);
        itemNeuOeffnen.setMenu(mru);
        
        // The recent-files list is rebuilt on every showing so that it reflects the MRU manager's
        // current contents.
        mru.addMenuListener(new MenuAdapter() {
            public void menuShown(MenuEvent evt) {
                // alte Einträge entfernen
                MenuItem oldItems[] = mru.getItems();
                // Old items are disposed first; without this each opening would append the full
                // list again and entries would repeat.
                for(int i = 0; i < oldItems.length; i++) {
                    oldItems[i].dispose();
                }
                
                // With an empty MRU manager the submenu gets a single disabled placeholder item
                // instead of staying blank.
                if( ! Vips.getMainShell().getMRUManager().istLeer() ) {
                    for(Iterator it = Vips.getMainShell().getMRUManager().iterator(); it.hasNext();) {
                        // The cast assumes the iterator yields Strings; each item's listener
                        // captures its own final eintrag, so selecting it opens exactly that path.
                        final String eintrag = (String) it.next();
                        final MenuItem item = new MenuItem(mru, SWT.PUSH);
                        item.setText(eintrag);
                        item.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent evt) {
                                // When actionCheckModified returns false the entry does nothing
                                // and no file is opened.
                                if(!EventManager.actionCheckModified()) return;
                                EventManager.actionOeffnen(eintrag);
                            }
                        });
                    }
                } else {
                    final MenuItem item = new MenuItem(mru, SWT.PUSH);
                    item.setText("Kein Eintrag vorhanden");
                    item.setEnabled(false);
                }
            }
        });
        
        // Separators only divide the menu visually and get no fields or listeners.
        new MenuItem(datei, SWT.SEPARATOR);
        
        itemSpeichern = new MenuItem(datei, SWT.PUSH);
        itemSpeichern.setText("&Speichern\tStrg+S");
        itemSpeichern.setAccelerator(SWT.CTRL + 'S');
        itemSpeichern.setImage(Images.speichern);
        itemSpeichern.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionSpeichern();
            }
        });
        
        itemSpeichernUnter = new MenuItem(datei, SWT.PUSH);
        itemSpeichernUnter.setText("Speichern &unter...");
        itemSpeichernUnter.setImage(Images.speichernUnter);
        itemSpeichernUnter.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionSpeichernUnter();
            }
        });
        
        new MenuItem(datei, SWT.SEPARATOR);
        
        itemExport = new MenuItem(datei, SWT.PUSH);
        itemExport.setText("E&xport als Grafik");
        itemExport.setImage(Images.export);
        itemExport.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionExport();
            }
        });
        
        new MenuItem(datei, SWT.SEPARATOR);
        
        
        itemBeenden = new MenuItem(datei, SWT.PUSH);
        itemBeenden.setText("&Beenden");
        itemBeenden.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // Shell.close() sends SWT's Close event instead of disposing directly, so close
                // listeners on the main shell run and can veto the exit.
                Vips.getMainShell().getShell().close();
            }
        });
        
        
        // Menu "Bearbeiten"
        itemBearbeiten = new MenuItem(bar, SWT.CASCADE);
        itemBearbeiten.setText("&Bearbeiten");
        
        bearbeiten = new Menu(itemBearbeiten);
        itemBearbeiten.setMenu(bearbeiten);
        
        itemAusschneiden = new MenuItem(bearbeiten, SWT.PUSH);
        itemAusschneiden.setText("&Ausschneiden\tStrg+X");
        itemAusschneiden.setAccelerator(SWT.CTRL + 'X');
        itemAusschneiden.setImage(Images.ausschneiden);
        itemAusschneiden.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionAusschneiden();
            }
        });
        
        itemKopieren = new MenuItem(bearbeiten, SWT.PUSH);
        itemKopieren.setText("&Kopieren\tStrg+C");
        itemKopieren.setAccelerator(SWT.CTRL + 'C');
        itemKopieren.setImage(Images.kopieren);
        itemKopieren.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionKopieren();
            }
        });
        
        itemEinfuegen = new MenuItem(bearbeiten, SWT.PUSH);
        itemEinfuegen.setText("&Einfügen\tStrg+V");
        itemEinfuegen.setAccelerator(SWT.CTRL + 'V');
        itemEinfuegen.setImage(Images.einfuegen);
        itemEinfuegen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionEinfuegen();
            }
        });
        
        new MenuItem(bearbeiten, SWT.SEPARATOR);
        
        itemLoeschen = new MenuItem(bearbeiten, SWT.PUSH);
        itemLoeschen.setText("&Löschen\tEntf");
        // SWT.DEL binds the Delete key as the accelerator, matching the "Entf" label.
        itemLoeschen.setAccelerator(SWT.DEL);
        itemLoeschen.setImage(Images.loeschen);
        itemLoeschen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionLoeschen();
            }
        });
        
        
        // Menu "Start"
        itemStart = new MenuItem(bar, SWT.CASCADE);
        itemStart.setText("&Start");
        
        start = new Menu(itemStart);
        itemStart.setMenu(start);
        
        itemAusfuehren = new MenuItem(start, SWT.PUSH);
        itemAusfuehren.setText("&Ausführen\tF9");
        itemAusfuehren.setAccelerator(SWT.F9);
        itemAusfuehren.setImage(Images.ausfuehren);
        itemAusfuehren.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // The current project is fetched at click time and passed to the toggle action, so
                // it always refers to the project open at that moment.
                EventManager.actionAusfuehrenToggle(Vips.getMainShell().getProjekt());
            }
        });
        
        itemAbbrechen = new MenuItem(start, SWT.PUSH);
        itemAbbrechen.setText("A&bbrechen\tESC");
        itemAbbrechen.setAccelerator(SWT.ESC);
        itemAbbrechen.setImage(Images.abbrechen);
        // Starts disabled because nothing runs at startup; setIsRunning(true) is what enables it.
        itemAbbrechen.setEnabled(false);
        itemAbbrechen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionAusfuehrungAbbrechen();
            }
        });
        
        new MenuItem(start, SWT.SEPARATOR);
        
        itemDebug = new MenuItem(start, SWT.PUSH);
        itemDebug.setText("&Debug\tF8");
        itemDebug.setAccelerator(SWT.F8);
        itemDebug.setImage(Images.debug);
        itemDebug.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionDebug();
            }
        });
        
        
        // Menu "Optionen"
        itemOptionen = new MenuItem(bar, SWT.CASCADE);
        itemOptionen.setText("&Optionen");
        
        optionen = new Menu(itemOptionen);
        itemOptionen.setMenu(optionen);
        
        // The console's visibility can change elsewhere, so the check item is resynced from it
        // whenever Optionen opens.
        optionen.addMenuListener(new MenuAdapter() {
            
            public void menuShown(MenuEvent evt) {
                itemKonsoleAnzeigen.setSelection(Vips.getMainShell().getKonsole().isVisible());
            }
            
        });
        
        
        itemEditorSchrift = new MenuItem(optionen, SWT.PUSH);
        itemEditorSchrift.setText("&Schriftart ändern");
        itemEditorSchrift.setImage(Images.schrift);
        itemEditorSchrift.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionSchriftAnpassen();
            }
        });
        
        new MenuItem(optionen, SWT.SEPARATOR);
        
        // SWT flips a CHECK item's selection before firing the event; this listener ignores the
        // selection and only toggles the console, relying on the menuShown resync to keep the tick
        // correct.
        itemKonsoleAnzeigen = new MenuItem(optionen, SWT.CHECK);
        itemKonsoleAnzeigen.setText("&Konsole anzeigen");
        itemKonsoleAnzeigen.setImage(Images.konsole);
        itemKonsoleAnzeigen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                Vips.getMainShell().toggleKonsoleVisible();
            }
        });
        
        itemHilfeBlasenAnzeigen = new MenuItem(optionen, SWT.CHECK);
        itemHilfeBlasenAnzeigen.setText("&Hilfe-Blasen anzeigen");
        // Initial tick comes from ToolBarHelpEnabler.isEnabled() once at creation; unlike the
        // console item it is not resynced when the menu opens.
        itemHilfeBlasenAnzeigen.setSelection(ToolBarHelpEnabler.isEnabled());
        itemHilfeBlasenAnzeigen.setImage(Images.balloonInfoKlein);
        itemHilfeBlasenAnzeigen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // getSelection already returns the new, flipped state, so a ticked item enables
                // help balloons and an unticked one disables them.
                if(itemHilfeBlasenAnzeigen.getSelection()) {
                    ToolBarHelpEnabler.enableAll();
                } else {
                    ToolBarHelpEnabler.disableAll();
                }
            }
        });
        
        
        // Menu "Hilfe"
        itemHilfe = new MenuItem(bar, SWT.CASCADE);
        itemHilfe.setText("&Hilfe");
        
        hilfe = new Menu(itemHilfe);
        itemHilfe.setMenu(hilfe);
        
        itemInhalt = new MenuItem(hilfe, SWT.PUSH);
        itemInhalt.setText("&Inhalt\tF1");
        // F1 works as an accelerator from anywhere in the shell, not only while the Hilfe menu is
        // open.
        itemInhalt.setAccelerator(SWT.F1);
        itemInhalt.setImage(Images.hilfe_inhalt);
        itemInhalt.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionHilfeInhalt();
            }
        });
        
        itemErsteSchritte = new MenuItem(hilfe, SWT.PUSH);
        itemErsteSchritte.setText("&Erste Schritte");
        itemErsteSchritte.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionErsteSchritte();
            }
        });
        
        new MenuItem(hilfe, SWT.SEPARATOR);
        
        itemInfo = new MenuItem(hilfe, SWT.PUSH);
        itemInfo.setText("Inf&o");
        itemInfo.setImage(Images.logo16);
        itemInfo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionInfo();
            }
        });
    }
    
    
}
