/*
 * Provides a toolbar composite whose flat ToolBar holds push buttons that call static EventManager
 * actions, with each item storing a help text under ToolBarHelpEnabler.HELP_TEXT_PROP. The
 * constructor builds all items in macheGui and only then wraps the finished ToolBar in a
 * ToolBarHelpEnabler. The Open button is a drop-down: a click on the arrow rebuilds a shared popup
 * menu from the MRU manager and shows it below the button, while a click on the button itself
 * starts the normal open action. setIsRunning disables editing and debug buttons during a run and
 * turns the execute button into an abort button by swapping its image and text.
 */
package vips.gui;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import vips.Vips;

/**
 * Beinhaltet die Toolbar von Vips.
 */
public class VipsToolBar extends Composite {
    
    private ToolBar toolBar;
    
    private ToolItem itemNeu;
    private ToolItem itemOeffnen;
    private ToolItem itemSpeichern;
    private ToolItem itemAusschneiden;
    private ToolItem itemKopieren;
    private ToolItem itemEinfuegen;
    private ToolItem itemLoeschen;
    private ToolItem itemAusfuehren;
    private ToolItem itemDebug;
    private ToolItem itemInfo;
    
    private Menu menuMRU;
    
    
    /**
     * Konstruktor.
     * @param parent Composite als Parent-Container
     */
    public VipsToolBar(Composite parent) {
        // SWT.NONE gives a plain composite; the real content is the ToolBar that macheGui adds as
        // its child.
        super(parent, SWT.NONE);
        
        // Order matters: toolBar is null until macheGui has run, and the help enabler receives the
        // toolbar only after every item has its help text set.
        macheGui();
        new ToolBarHelpEnabler(toolBar);
    }
    
    
    /**
     * Aktiviert bzw. deaktiviert bestimmte Programmfunktionen.
     * @param b <code>true</code> falls ein Struktogramm ausgeführt wird,
     * <code>false</code> andernfalls.
     */
    public void setIsRunning(boolean b) {
        // Example: b = true disables cut, copy, paste, delete and debug and shows the abort image
        // and label on the execute button; b = false re-enables them and restores "A&usführen".
        itemAusschneiden.setEnabled(!b);
        itemKopieren.setEnabled(!b);
        itemEinfuegen.setEnabled(!b);
        itemLoeschen.setEnabled(!b);
        itemDebug.setEnabled(!b);
        // There is no separate abort button here; the same item keeps calling
        // actionAusfuehrenToggle, so only its image and label change with the running state.
        if(b) {
            itemAusfuehren.setImage(Images.abbrechen);
            itemAusfuehren.setText("A&bbrechen");
        } else {
            itemAusfuehren.setImage(Images.ausfuehren);
            itemAusfuehren.setText("A&usführen");
        }
    }
    
    
    
    /**
     * Erstellt mit allen Bindungen an EventManager usw. das GUI der Toolbar.
     */
    private void macheGui() {
        
        // FillLayout makes the single ToolBar child fill the whole composite.
        setLayout( new FillLayout() );
        
        toolBar = new ToolBar(this, SWT.FLAT);
        
        
        itemNeu = new ToolItem(toolBar, SWT.PUSH);
        itemNeu.setImage(Images.neu);
        itemNeu.setText("&Neues Projekt");
        // Each item keeps its help text under the data key HELP_TEXT_PROP.
        itemNeu.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Erstellt ein neues Projekt mit den Standardwerten.\n\n" +
                "Bevor das alte Projekt geschlossen wird,\n" +
                "bekommen Sie die Möglichkeit,\nnicht gespeicherte Änderungen zu sichern.");
        itemNeu.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionNeuesProjekt();
            }
        });
        
        
        
        /*
         * Here we handle events for Open and Most Recently Used
         * files.
         * 
         * If the button itself was pressed,
         * open the open dialog for normal file opening.
         * 
         * If the drop down arrow was pressed,
         * a drop down menu should appear with the last
         * files that were used.
         */
        
        menuMRU = new Menu(getShell(), SWT.POP_UP);
        
        // SWT.DROP_DOWN gives the item a separate arrow part, which is reported in the selection
        // event's detail field.
        itemOeffnen = new ToolItem(toolBar, SWT.DROP_DOWN);
        itemOeffnen.setImage(Images.oeffnen);
        itemOeffnen.setText("Ö&ffnen");
        itemOeffnen.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Öffnet ein gespeichertes Projekt von der Festplatte.\n\n" +
                "Bevor das alte Projekt geschlossen wird,\n" +
                "bekommen Sie die Möglichkeit,\nnicht gespeicherte Änderungen zu sichern.");
        itemOeffnen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // detail equals SWT.ARROW only when the arrow part was pressed; any other click on
                // the button goes to the else branch.
                if(evt.detail == SWT.ARROW) {
                    // build list of most recently used files
                    // alte Einträge entfernen
                    MenuItem oldItems[] = menuMRU.getItems();
                    // Previous entries are disposed so repeated arrow clicks do not pile up
                    // duplicate items in the reused popup.
                    for(int i = 0; i < oldItems.length; i++) {
                        oldItems[i].dispose();
                    }
                    
                    // An empty MRU manager yields a single disabled "Kein Eintrag vorhanden" item,
                    // so the popup is never empty.
                    if( ! Vips.getMainShell().getMRUManager().istLeer() ) {
                        for(Iterator it = Vips.getMainShell().getMRUManager().iterator(); it.hasNext();) {
                            final String eintrag = (String) it.next();
                            final MenuItem item = new MenuItem(menuMRU, SWT.PUSH);
                            item.setText(eintrag);
                            item.addSelectionListener(new SelectionAdapter() {
                                public void widgetSelected(SelectionEvent evt) {
                                    // When actionCheckModified returns false nothing is opened;
                                    // otherwise the path captured for this item is passed to
                                    // actionOeffnen.
                                    if(!EventManager.actionCheckModified()) return;
                                    EventManager.actionOeffnen(eintrag);
                                }
                            });
                        }
                    } else {
                        final MenuItem item = new MenuItem(menuMRU, SWT.PUSH);
                        item.setText("Kein Eintrag vorhanden");
                        item.setEnabled(false);
                    }
                    
                    // popup menu should appear at the ToolItem's bottom left
                    
                    // get ToolItem's bounds
                    Rectangle bounds = itemOeffnen.getBounds();
                    // The item's bounds are relative to the toolbar; bottom-left is x with y plus
                    // height, e.g. x=40, y=2, height=22 gives (40, 24).
                    Point pt = new org.eclipse.swt.graphics.Point(bounds.x, bounds.y + bounds.height);  // bottom left
                    
                    // calculated bound to display's real popup location
                    pt = toolBar.toDisplay(pt);
                    menuMRU.setLocation(pt);
                    // Making the popup visible shows it at the location just set, directly under
                    // the Open button.
                    menuMRU.setVisible(true);
                } else {
                    // A click on the button body starts the normal open action with no file path
                    // argument.
                    EventManager.actionOeffnen();
                }
            }
        });
        
        
        
        itemSpeichern = new ToolItem(toolBar, SWT.PUSH);
        itemSpeichern.setImage(Images.speichern);
        itemSpeichern.setText("S&peichern");
        itemSpeichern.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Speichert das geöffnete Projekt in eine Datei auf Festplatte.\n\n" +
                "Wenn Sie dieses Projekt bereits gespeichert haben oder\n" +
                "es aus einer bestehenen Datei geladen haben, wird das\n" +
                "Projekt automatisch wieder in diese Datei gespeichert.\n" +
                "Der Name dieser Datei steht in der Titelzeile von Vips.");
        itemSpeichern.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionSpeichern();
            }
        });
        
        new ToolItem(toolBar, SWT.SEPARATOR);
        
        itemAusschneiden = new ToolItem(toolBar, SWT.PUSH);
        itemAusschneiden.setImage(Images.ausschneiden);
        itemAusschneiden.setText("&Ausschneiden");
        itemAusschneiden.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Das ausgewählte Struktogramm oder die in einem\n" +
                "Struktogramm ausgewählte Anweisung wird in die\n" +
        "Zwischenablage kopiert und dann aus dem Projekt entfernt.");
        itemAusschneiden.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionAusschneiden();
            }
        });
        
        itemKopieren = new ToolItem(toolBar, SWT.PUSH);
        itemKopieren.setImage(Images.kopieren);
        itemKopieren.setText("&Kopieren");
        itemKopieren.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Das ausgewählte Struktogramm oder die in einem\n" +
                "Struktogramm ausgewählte Anweisung wird in die\n" +
        "Zwischenablage kopiert.");
        itemKopieren.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionKopieren();
            }
        });
        
        itemEinfuegen = new ToolItem(toolBar, SWT.PUSH);
        itemEinfuegen.setImage(Images.einfuegen);
        itemEinfuegen.setText("&Einfügen");
        itemEinfuegen.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Falls sich in der Zwischenablage ein Struktogram\n" +
                "oder eine Anweisung aus einem Struktogramm befindet,\n" +
                "so wird diese in das Projekt eingefügt.\n" +
        "Andernfalls passiert nichts.");
        itemEinfuegen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionEinfuegen();
            }
        });
        
        itemLoeschen = new ToolItem(toolBar, SWT.PUSH);
        itemLoeschen.setImage(Images.loeschen);
        itemLoeschen.setText("&Löschen");
        itemLoeschen.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Das ausgewählte Struktogramm oder die ausgewählte\n" +
                "Anweisung in einem Struktogramm wird gelöscht.\n" +
                "Beim Löschen von ganzen Struktogrammen wird\n" +
        "vorher nocheinmal nachgefragt.");
        itemLoeschen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionLoeschen();
            }
        });
        
        new ToolItem(toolBar, SWT.SEPARATOR);
        
        itemAusfuehren = new ToolItem(toolBar, SWT.PUSH);
        itemAusfuehren.setImage(Images.ausfuehren);
        itemAusfuehren.setText("A&usführen");
        itemAusfuehren.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Führt das geöffnete Projekt aus.\n" +
                "Damit das Projekt ausführbar ist, muss es\n" +
        "ein Struktogramm mit dem Namen \"main\" haben.");
        itemAusfuehren.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // The project is read at click time, and the same toggle action serves both start
                // and abort depending on the current run state.
                EventManager.actionAusfuehrenToggle(
                        Vips.getMainShell().getProjekt());
            }
        });
        
        itemDebug = new ToolItem(toolBar, SWT.PUSH);
        itemDebug.setImage(Images.debug);
        itemDebug.setText("Debu&g");
        itemDebug.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Öffnet das Debugger-Fenster, mit dem das Projekt\n" +
                "Schritt für Schritt ausgeführt und untersucht werden kann.");
        itemDebug.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionDebug();
            }
        });
        
        // Separators only group buttons visually and carry no help text or listener.
        new ToolItem(toolBar, SWT.SEPARATOR);
        
        itemInfo = new ToolItem(toolBar, SWT.PUSH);
        itemInfo.setImage(Images.logo16);
        itemInfo.setText("Infos über &Vips");
        // The "\n" line breaks in the help texts set the layout of the help text wherever
        // ToolBarHelpEnabler displays it.
        itemInfo.setData(ToolBarHelpEnabler.HELP_TEXT_PROP,
                "Öffnet ein Fenster mit Informationen über\n" +
        "dieses Programm.");
        itemInfo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionInfo();
            }
        });
        
    }
    
    
    
}
