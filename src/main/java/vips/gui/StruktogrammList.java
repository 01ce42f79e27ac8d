package vips.gui;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import vips.Vips;
import vips.model.Projekt;
import vips.model.Struktogramm;
import vips.model.events.ChangeListener;
import vips.model.wert.BenamterWert;

/**
 * Liste, die alle in einem Projekt vorhandenen Struktogramme anzeigt und deren
 * Auswahl, Umbenennung und Löschung erlaubt. Beim Auswählen eines Struktogramms
 * kann dieses zum Bearbeiten beispielsweise mit Doppelklick geöffnet werden.
 */
public class StruktogrammList extends Composite {
    private ViewForm view;
    private Table table;
    private TableColumn colName;
    private Struktogramm tableAuswahl = null;
    
    private Menu popup;
    private MenuItem miNeu, miOeffnen, miAusschneiden, miKopieren,
                     miEinfuegen, miUmbenennen, miLoeschen;
    
    private CLabel header;
    private ToolBar toolBar;
    private ToolItem itemNeu;
    private ToolItem itemOeffnen;
    private ToolItem itemUmbenennen;
    private ToolItem itemLoeschen;
    
    private Projekt projekt;
    private TabControl tabControl;
    
    /** Tooltip, das die Dokumentation des Struktogramms unter dem Mauszeiger anzeigt. */
    private DokToolTip myToolTip;
    
    /**
     * Erstellt einen neuen StruktogrammList, der sich selbst
     * mit dem übergebenen Parent verbindet.
     * 
     * @param arg_parent übergeordnete Composite in der SWT-Komponenten-Hierarchie
     * @param arg_projekt das Projekt, dessen Struktogramme diese Liste anzeigen soll
     * @param arg_tabControl die TabControl, die die zum Bearbeiten der Struktogramme
     *                       benötigten Editoren verwaltet
     */
    public StruktogrammList(Composite arg_parent, Projekt arg_projekt,
                                                  TabControl arg_tabControl) {
        // Java requires the super call first, so the composite already exists in the parent when a
        // null argument is rejected.
        super(arg_parent, SWT.NONE);
        if (arg_projekt == null || arg_tabControl == null)
            throw new IllegalArgumentException("Parameter ist null");
        
        projekt = arg_projekt;
        tabControl = arg_tabControl;
        
        // leeres Tooltip erstellen, das dann spaeter gefuellt wird.
        myToolTip = new DokToolTip();
        
        // oberflaeche erstellen
        macheGui();
        
        // Hilfe-Infos fuer die Werkzeugleiste anzeigen
        new ToolBarHelpEnabler(toolBar);
        
        // Registered on this composite and all its children, so the header gradient follows focus
        // wherever it moves inside the list.
        SWTUtils.registerWithAll(this, new FocusListener() {
            public void focusGained(FocusEvent evt) {
                updateHeader();
            }
            public void focusLost(FocusEvent evt) {
                updateHeader();
            }
        });
        
        // Liste auf Aenderungen im Projekt reagieren lassen
        projekt.changeListenerHinzufuegen(projektListener);
        // mit der Liste den Listener am Projekt und das Tooltip-Fenster freigeben
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent evt) {
                projekt.changeListenerEntfernen(projektListener);
                myToolTip.shell.dispose();
            }
        });
        
        // Daten der Tabelle setzen
        updateTable();
        
        // Sets the initial gradient, because no focus event has arrived yet.
        updateHeader();
    }
    
    /** Erstellt den grafischen Inhalt. */
    private void macheGui() {
        this.setLayout(new FillLayout());
        
        view = new ViewForm(this, SWT.BORDER);
        view.setTopCenterSeparate(true);
        
        table = new Table(view, SWT.SINGLE);
        table.setHeaderVisible(false);
        colName = new TableColumn(table, SWT.LEFT);
        // Spaltenbreite nach dem erstellen der items setzen (vorher: keine items)
        view.setContent(table);
        
        // reagiere auf Doppelklick
        table.addSelectionListener(new SelectionAdapter() {
            // Default selection is a double click or Enter on a row.
            public void widgetDefaultSelected(SelectionEvent evt) {
                actionOeffnen();
            }
        });
        // reagiere auf Tastatur
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.keyCode == SWT.DEL) {
                    actionLoeschen();
                } else if (evt.keyCode == SWT.CR) {
                    actionOeffnen();
                }
            }
        });
        // ToolTip (Kaestchen mit Text) anzeigen, wenn ueber dem Eintrag die
        // Maus verweilt
        table.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseExit(MouseEvent evt) {
                myToolTip.setVisible(false);
            }
            
            // Hover fires only after the mouse rests, so the separate move listener below hides
            // the tooltip once the pointer leaves all rows.
            public void mouseHover(MouseEvent evt) {
                TableItem hoverItem = table.getItem(new Point(evt.x, evt.y));
                if (hoverItem != null) {
                    // Maus ueber einem Tabelleneintrag
                    // -> Daten herausfinden und Tooltip einblenden
                    Struktogramm strukto = (Struktogramm)hoverItem.getData(STRUKTO_PROP);
                    // Position fuer das Tooltip bestimmen
                    Rectangle itemRect = hoverItem.getBounds(0);
                    // The tooltip is its own top-level shell, so the item's right edge must be
                    // converted from table to display coordinates. Example: an item at x=0,
                    // width=120 puts the tooltip's left edge at table x=120 in display terms.
                    Point pos = table.toDisplay(itemRect.x+itemRect.width, itemRect.y);
                    // Fixed 350 by 350 pixels, regardless of content length.
                    myToolTip.setBounds(new Rectangle(pos.x, pos.y, 350, 350));
                    myToolTip.setDok(strukto.getHTMLDokumentation());
                    myToolTip.setVisible(true);
                }
                else {
                    // Maus ueber leerem Platz -> Tooltip verstecken
                    myToolTip.setVisible(false);
                }
            }
        });
        table.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent evt) {
                TableItem hoverItem = table.getItem(new Point(evt.x, evt.y));
                if (hoverItem == null) {
                    // Maus nicht mehr ueber einem Tabelleneintrag
                    // -> verstecken
                    myToolTip.setVisible(false);
                }
            }
        });
        // ToolTip beim Mausklick verbergen
        table.addMouseListener(new MouseAdapter() {
            // Any click hides the tooltip so it does not cover the popup menu or selection.
            public void mouseDown(MouseEvent evt) {
                myToolTip.setVisible(false);
            }
        });
        
        // xxxxxxxx POPUP-Menue xxxxxxxx
        
        // Popup-Menue erstellen
        popup = new Menu(table);
        table.setMenu(popup);
        // Bearbeiten-Menuepunkte zur Laufzeit de-/aktivieren
        popup.addMenuListener(new MenuAdapter() {
            // Enable state is recomputed every time the menu opens, because selection and
            // clipboard can change between openings.
            public void menuShown(MenuEvent evt) {
                if (table.getSelection().length > 0) {
                    miOeffnen.setEnabled(true);
                    miAusschneiden.setEnabled(true);
                    miKopieren.setEnabled(true);
                    miUmbenennen.setEnabled(true);
                    miLoeschen.setEnabled(true);
                } else {
                    miOeffnen.setEnabled(false);
                    miAusschneiden.setEnabled(false);
                    miKopieren.setEnabled(false);
                    miUmbenennen.setEnabled(false);
                    miLoeschen.setEnabled(false);
                }
                
                // Clipboard holds native resources and is disposed at the end of this handler; a
                // new one is created each time.
                Clipboard cb = new Clipboard(getDisplay());
                TransferData[] types = cb.getAvailableTypes();
                // Paste stays disabled unless one clipboard format matches the structogram
                // transfer type.
                miEinfuegen.setEnabled(false);
                // durchsuche die verfuegbaren Datentypen in der Zwischenablage...
                for (int i=0; i<types.length; i++) {
                    // ... ob einer davon der eines Struktogrammes ist
                    if (StruktogrammTransfer.getInstance().isSupportedType(types[i])) {
                        miEinfuegen.setEnabled(true);
                        break;
                    }
                }
                cb.dispose();
            }
        });
        miNeu = new MenuItem(popup, SWT.PUSH);
        miNeu.setText("&Neues Struktogramm");
        miNeu.setImage(Images.neu);
        miNeu.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionNeu();
            }
        });
        new MenuItem(popup, SWT.SEPARATOR);
        miOeffnen = new MenuItem(popup, SWT.PUSH);
        miOeffnen.setText("\u00d6&ffnen");
        miOeffnen.setImage(Images.bearbeiten);
        miOeffnen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionOeffnen();
            }
        });
        new MenuItem(popup, SWT.SEPARATOR);
        miAusschneiden = new MenuItem(popup, SWT.PUSH);
        miAusschneiden.setText("&Ausschneiden");
        miAusschneiden.setImage(Images.ausschneiden);
        miAusschneiden.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionAusschneiden();
            }
        });
        miKopieren = new MenuItem(popup, SWT.PUSH);
        miKopieren.setText("&Kopieren");
        miKopieren.setImage(Images.kopieren);
        miKopieren.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionKopieren();
            }
        });
        miEinfuegen = new MenuItem(popup, SWT.PUSH);
        miEinfuegen.setText("&Einf\u00fcgen");
        miEinfuegen.setImage(Images.einfuegen);
        miEinfuegen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                EventManager.actionEinfuegen();
            }
        });
        new MenuItem(popup, SWT.SEPARATOR);
        miUmbenennen = new MenuItem(popup, SWT.PUSH);
        miUmbenennen.setText("&Umbenennen");
        miUmbenennen.setImage(Images.umbenennen);
        miUmbenennen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionUmbenennen();
            }
        });
        miLoeschen = new MenuItem(popup, SWT.PUSH);
        miLoeschen.setText("&L\u00f6schen");
        miLoeschen.setImage(Images.loeschen);
        miLoeschen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionLoeschen();
            }
        });
        
        
        header = new CLabel(view, SWT.LEFT);
        view.setTopLeft(header);
        header.setText("Struktogramme");
        
        // Klick in den Header setzt den Fokus auf die Tabelle,
        // damit der Header-Hintergrund aktualisiert wird.
        header.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent evt) {
                // Calls this class's setFocus, which focuses the table, so the focus listeners
                // fire and repaint the header.
                setFocus();
            }
        });
        
        // xxxxxxxx Werkzeugleiste xxxxxxxx
        toolBar = new ToolBar(view, SWT.FLAT);
        // The toolbar must exist before the constructor hands it to ToolBarHelpEnabler.
        view.setTopCenter(toolBar);
        
        itemNeu = new ToolItem(toolBar, SWT.PUSH);
        // The HELP_TEXT_PROP key is read by the help mechanism attached to the toolbar; the same
        // key is used on every item.
        itemNeu.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, 
                        "\u00d6ffnet einen Dialog, in dem der Name f\u00fcr ein neues\n"
                      + "Struktogramm eingegeben werden kann.\n"
                      + "Dieses Struktogramm wird dann erzeugt und im Editor ge\u00f6ffnet.");
        itemNeu.setImage(Images.neu);
        itemNeu.setToolTipText("Neues Struktogramm");
        itemNeu.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionNeu();
            }
        });
        new ToolItem(toolBar, SWT.SEPARATOR);
        itemOeffnen = new ToolItem(toolBar, SWT.PUSH);
        itemOeffnen.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, 
                            "\u00d6ffnet das ausgew\u00e4hlte Struktogramm im Editor."); 
        itemOeffnen.setImage(Images.bearbeiten);
        itemOeffnen.setToolTipText("\u00d6ffnen");
        itemOeffnen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionOeffnen();
            }
        });
        new ToolItem(toolBar, SWT.SEPARATOR);
        itemUmbenennen = new ToolItem(toolBar, SWT.PUSH);
        itemUmbenennen.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, 
                                   "\u00d6ffnet einen Dialog, in dem ein neuer Name\n"
                                 + "f\u00fcr das ausgew\u00e4hlte Struktogramm eingegeben werden kann.");
        itemUmbenennen.setImage(Images.umbenennen);
        itemUmbenennen.setToolTipText("Umbenennen");
        itemUmbenennen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionUmbenennen();
            }
        });
        itemLoeschen = new ToolItem(toolBar, SWT.PUSH);
        itemLoeschen.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, 
                                 "Entfernt das ausgew\u00e4hlte Struktogramm aus dem Projekt.\n"
                               + "Vor dem L\u00f6schen wird zur Sicherheit nocheinmal nachgefragt.");
        itemLoeschen.setImage(Images.loeschen);
        itemLoeschen.setToolTipText("L\u00f6schen");
        itemLoeschen.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                actionLoeschen();
            }
        });
    }
    
    /** Setzt den Farbverlauf des Headers je nach Fokus. */
    private void updateHeader() {
        // Gradient from white to the view color when focused, otherwise to the normal widget
        // background; {100} places the second color at the full height, true makes it vertical.
        if (SWTUtils.isFocusInComposite(this)) {
            header.setBackground(new Color[] { getDisplay().getSystemColor(SWT.COLOR_WHITE),
                                               Vips.VIEW_COLOR},
                                 new int[] {100}, true);
        } else {
            header.setBackground(new Color[] { getDisplay().getSystemColor(SWT.COLOR_WHITE),
                                               getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)},
                                 new int[] {100}, true);
        }
    }
    
    /** Methode, die ausgefuehrt wird, um ein neues Struktogramm zu erstellen. */
    public void actionNeu() {
        InputDlg dlg = new InputDlg(this.getShell());
        dlg.setText("Neues Struktogramm");
        String name = dlg.open("Geben Sie den Namen des neuen Struktogramms ein", "",
                               new InputDlg.Verifizierer() {
                                public boolean istEingabeOk(Shell shell, String text) {
                                    // Names are validated trimmed, and the same trimmed value is
                                    // what gets stored below.
                                    if (! BenamterWert.isGueltigerBezeichner(text.trim())) {
                                        SWTUtils.zeigeWarnungBox(shell, "\"" + text.trim()
                                                                       + "\" ist kein g\u00fcltiger Struktogramm-Name");
                                        return false;
                                    }
                                    return true;
                                }
                            }, false);

        if (name != null) {
            name = name.trim();
            // Duplicate names are refused here, after the dialog has closed, so the user must
            // start over.
            if (projekt.getStruktogramm(name) != null) {
                SWTUtils.zeigeWarnungBox(this.getShell(), "Ein Struktogramm mit dem Namen \""
                                        + name + "\" existiert bereits.");
            } else {
                Struktogramm neu = new Struktogramm(projekt, name);
                // gewuenschte Auswahl fuer updateTable() merken:
                tableAuswahl = neu;
                updateTable();
                // Opening the tab and focusing the editor happen after the table refresh so the
                // new entry is already selected in the list.
                tabControl.oeffneTab(neu);
                tabControl.getAngezeigtenEditor().setFocus();
            }
        }
    }
    
    /** Methode, die ein ausgewaehltes Struktogramm bearbeitet. */
    public void actionOeffnen() {
        if (table.getSelection().length == 0) {
            // Keine Auswahl -> nix zu oeffnen...
            this.getDisplay().beep();
        } else {
            // Struktogramm ermitteln...
            Struktogramm s = (Struktogramm)table.getSelection()[0].getData(STRUKTO_PROP);
            // ... und in der TabControl aktivieren
            tabControl.oeffneTab(s);
            tabControl.getAngezeigtenEditor().setFocus();
        }
    }
    
    /** Methode, die ein ausgewaehltes Struktogramm umbenennt. */
    public void actionUmbenennen() {
        if (table.getSelection().length == 0) {
            // Keine Auswahl -> nix zu umzubenennen...
            this.getDisplay().beep();
        } else {
            // Struktogramm ermitteln ...
            Struktogramm s = (Struktogramm)table.getSelection()[0].getData(STRUKTO_PROP);
            // ... und Eingabedialog anzeigen
            InputDlg dlg = new InputDlg(this.getShell());
            dlg.setText("Struktogramm Umbenennen");
            String neuerName = dlg.open("Geben Sie den neuen Namen ein", s.getName(),
                    new InputDlg.Verifizierer() {
                public boolean istEingabeOk(Shell shell, String text) {
                    if (! BenamterWert.isGueltigerBezeichner(text.trim())) {
                        SWTUtils.zeigeWarnungBox(shell, "\"" + text.trim()
                                        + "\" ist kein g\u00fcltiger Struktogramm-Name");
                        return false;
                    }
                    return true;
                }
            }, false);
            
            if (neuerName != null) {
                neuerName = neuerName.trim();
                // Like actionNeu, a name that another structogram holds is refused; the own
                // name in other case is allowed.
                Struktogramm vorhanden = projekt.getStruktogramm(neuerName);
                if (vorhanden != null && vorhanden != s) {
                    SWTUtils.zeigeWarnungBox(this.getShell(), "Ein Struktogramm mit dem Namen \""
                                            + neuerName + "\" existiert bereits.");
                    return;
                }
                // Only the name is changed; the rebuild re-sorts the list so the entry may move.
                s.setName(neuerName);
                // gewuenschte Auswahl fuer updateTable() merken:
                tableAuswahl = s;
                updateTable();
            }
        }
    }
    
    /** Methode, die das ausgewaehlte Struktogramm ausschneidet (kopieren und loeschen). */
    public void actionAusschneiden() {
        if (table.getSelection().length == 0) {
            // Keine Auswahl -> nix zu loeschen...
            this.getDisplay().beep();
        } else {
            // Copy runs before the delete question; if the user answers No, the structogram is
            // still on the clipboard and stays in the project.
            actionKopieren();
            actionLoeschen();
        }
    }
    
    /** Methode, die das ausgewaehlte Struktogramm in die Zwischenablage kopiert. */
    public void actionKopieren() {
        if (table.getSelection().length == 0) {
            // Keine Auswahl -> nix zu kopieren...
            this.getDisplay().beep();
        } else {
            Clipboard cb = new Clipboard(getDisplay());
            Struktogramm strukto = (Struktogramm)table.getSelection()[0].getData(STRUKTO_PROP);
            // Only the Java object is handed over; StruktogrammTransfer turns it into bytes.
            cb.setContents(new Object[] {strukto},
                           new Transfer[] {StruktogrammTransfer.getInstance()});
            cb.dispose();
        }
    }
    
    /** Methode, die ein ausgewaehltes Struktogramm loescht. */
    public void actionLoeschen() {
        if (table.getSelection().length == 0) {
            // Keine Auswahl -> nix zu loeschen...
            this.getDisplay().beep();
        } else {
            // Struktogramm ermitteln...
            Struktogramm s = (Struktogramm)table.getSelection()[0].getData(STRUKTO_PROP);
            // Deletion always asks for confirmation; anything other than YES leaves everything
            // unchanged.
            int res = SWTUtils.messageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO,
                                        "L\u00f6schen",
                                        "Soll das Struktogramm \"" + s.getName()
                                        + "\" wirklich gel\u00f6scht werden?");
            // The editor is closed first, while the structogram still belongs to the project.
            if (res == SWT.YES) {
                // Editor des Struktogramms schliessen
                tabControl.schliesseTab(s);
                // Struktogramm aus Projekt entfernen
                s.setProjekt(null);
            }
        }
    }
    
    /** Konstante fuer den Wert des Daten-Units, unter dem das Struktogramm in
     * einem TableItem gespeichert wird */
    private final String STRUKTO_PROP = "strukogramm";
    /**
     * Methode, die die Tabelle mit den Werten fuellt.
     * Als Auswahl wird das in tableAuswahl gemerkte Struktogramm selektiert.
     * Wenn undefiniert, wird die bisherige Auswahl beibehalten.
     */
    private void updateTable() {
        // aktuelle Selektion
        Struktogramm auswahl = tableAuswahl;
        // Without a remembered choice, the current selection is kept. The item is looked up before
        // the old items are disposed, since their data is gone afterwards.
        if (auswahl == null && table.getSelection().length > 0) {
            auswahl = (Struktogramm)table.getSelection()[0].getData(STRUKTO_PROP);
        }
        
        // All rows are rebuilt from scratch on every change instead of being updated in place.
        TableItem[] alteItems = table.getItems();
        for (int i=0; i<alteItems.length; i++) {
            alteItems[i].dispose();
        }
        
        Struktogramm[] struktos = projekt.getStruktogramme();
        // Arrays.sort on objects requires the elements to be Comparable; the list order is that
        // natural order.
        Arrays.sort(struktos);
        for (int i=0; i<struktos.length; i++) {
            Struktogramm s = struktos[i];
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(s.getName());
            item.setData(STRUKTO_PROP, s);
            // Compared by identity, so a structogram that was replaced by an equal but different
            // object is not reselected.
            if (struktos[i] == auswahl) {
                table.setSelection(i);
            }
        }
        
        // Packed after the items exist so the column fits the longest name; packing an empty table
        // would give a minimal width.
        colName.pack();
        
        // gemerkte Auswahl zuruecksetzen
        tableAuswahl = null;
    }
    
    /** Listener fuer Changes am Projekt. */
    private final ChangeListener projektListener = new ChangeListener() {
        // Any project change rebuilds the whole table.
        public void zustandGeaendert(Object sender) {
            updateTable();
        }
    };
    
    
    // xxxxxxxx GETTER UND SETTER xxxxxxxx
    
    public boolean hatFocus() {
        return table.isFocusControl();
    }
    
    public boolean setFocus() {
        // Focus goes to the table, the only control that handles keys and selection.
        return table.setFocus();
    }
    
    /** Gibt das Projekt zurueck, das von dieser Strukogrammliste bearbeitet wird. */
    public Projekt getProjekt() {
        return projekt;
    }
    
    /** Setzt ein neues Projekt und passt Tabelleneintraege entsprechend an.
     * Es werden ausserdem alle geoeffneten Editoren geschlossen.
     * @param neuesProjekt das anzuzeigende Projekt
     */
    public void setProjekt(Projekt neuesProjekt) {
        // Checked before anything is closed, so a rejected call leaves editors and listener as
        // they were.
        if (neuesProjekt == null)
            throw new IllegalArgumentException("neuesProjekt ist null");
        
        // alle geoeffneten Editoren fuer bisherige Struktogramme schliessen:
        Editor[] offeneEditoren = tabControl.getOffeneTabs();
        // Editors are closed while the old project is still set.
        for (int i=0; i<offeneEditoren.length; i++) {
            tabControl.schliesseTab(offeneEditoren[i].getStruktogramm());
        }
        
        // Listener beim alten Projekt austragen:
        projekt.changeListenerEntfernen(projektListener);
        projekt = neuesProjekt;
        projekt.changeListenerHinzufuegen(projektListener);
        updateTable();
    }
    
    /** Gibt die TabControl zurueck, die diese Liste steuert. */
    public TabControl getTabControl() {
        return tabControl;
    }
    
    
    /**
     * Hilfsklasse, die als Tooltip die Dokumentation des Struktogramms
     * unter dem Mauszeiger anzeigt.
     * Wenn das darunterliegende Betriebssystem keinen Browser erzeugen
     * kann, dann hat das Tooltip keinen sichtbaren Effekt.
     */
    private class DokToolTip {
        private Shell shell;
        private Browser browser;
        private boolean verfuegbar = true;
        private String dokBackup = "";
        
        /** Erstellt ein neues Tooltip Shell. */
        public DokToolTip() {
            // Tooltip Shell erzeugen
            shell = new Shell(StruktogrammList.this.getDisplay(), SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
            // The 1-pixel margin over the black shell background draws a one-pixel black border
            // around the browser.
            FillLayout layout = new FillLayout();
            layout.marginHeight = 1;
            layout.marginWidth = 1;
            shell.setLayout(layout);
            shell.setBackground(StruktogrammList.this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            // Shell verstecken, wenn sie deaktiviert wird.
            shell.addShellListener(new ShellAdapter() {
                // The tooltip disappears as soon as its shell loses activation.
                public void shellDeactivated(ShellEvent evt) {
                    setVisible(false);
                }
                public void shellClosed(ShellEvent evt) {
                    // Fenster wieder unsichtbar machen statt wirklich zu schliessen
                    evt.doit = false;
                    setVisible(false);
                }
            });
            
            // Browser erzeugen
            try {
                // Browser creation throws SWTError when the platform has no browser support.
                browser = new Browser(shell, SWT.NONE);
            } catch (SWTError e) {
                // Browser wird vom Betriebssystem nicht zur Verfuegung gestellt
                // -> keinen Browser erzeugen, das Tooltip bleibt unsichtbar.
                verfuegbar = false;
                // From here on verfuegbar is false, and setDok, setVisible and setBounds do
                // nothing.
                shell.dispose();
                browser = null;
                return;
            }
            
            browser.setBackground(StruktogrammList.this.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        }
        
        public void setDok(String html) {
            if (! verfuegbar) return;
            
            // ueberschreibe nur dann den Browser, wenn wirklich nötig:
            if (dokBackup.equals(html)) {
                return;
            } else {
                dokBackup = html;
            }
            
            browser.setText(html);
        }
        
        /** Macht das Tooltip sichtbar bzw. unsichtbar. */
        public void setVisible(boolean visible) {
            if (! verfuegbar) return;
            
            shell.setVisible(visible);
        }
        
        public boolean isVisible() {
            return shell.isVisible();
        }
        
        /** Setzt die Groesse und Position des Tooltips. */
        public void setBounds(Rectangle bounds) {
            if (! verfuegbar) return;
            
            shell.setBounds(bounds);
        }
    }
}
