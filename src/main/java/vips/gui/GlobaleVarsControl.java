package vips.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import vips.Vips;
import vips.gui.eigenschaften.KonstantenTable;
import vips.gui.eigenschaften.VariablenTable;
import vips.model.Projekt;
import vips.model.wert.BenamterWertSammlung;

/**
 * Diese Komponente bietet einen zentralen Überblick über die globalen
 * Variablen und Konstanten eines Projekts und erlaubt das Anlegen,
 * Bearbeiten und Löschen dieser.
 *
 */
public class GlobaleVarsControl extends Composite {
	
	private Projekt projekt;
	
	private ViewForm view;
	
	private CLabel header;
	
	private CTabFolder folder;
	
	private VariablenTable varTable;
	private KonstantenTable konstTable;
	
	private ToolBar toolBar;
	private ToolItem itemNeu;
	private ToolItem itemBearbeiten;
	private ToolItem itemLoeschen;
	
	/**
	 * Each tab item stores its table under this key. All action methods dispatch on the table of
	 * the selected tab, so every tab item needs one.
	 */
	private final String TABLE_PROP = "table";
	
	public GlobaleVarsControl(Composite parent, Projekt projekt) {
		super(parent, SWT.NONE);

		// The tables must exist before setProjekt fills them.
		macheGui();
		new ToolBarHelpEnabler(toolBar);
		
		// FocusListener registrieren, der den Header aktualisiert
		SWTUtils.registerWithAll(this,
			new FocusListener() {
				// The handler is registered on every child. Gaining or losing focus anywhere
				// recomputes the header from the whole composite.
				public void focusGained(FocusEvent evt) {
					updateHeader();
				}
				public void focusLost(FocusEvent evt) {
					updateHeader();
				}
			});
		
		setProjekt(projekt);
		// Sets the initial header colors before any focus event has arrived.
		updateHeader();
	}
	
	private void macheGui() {
		setLayout(new FillLayout());
		
		view = new ViewForm(this, SWT.BORDER);
		view.setTopCenterSeparate(true);
		
		header = new CLabel(view, SWT.LEFT);
		view.setTopLeft(header);
		header.setText("Globale Variablen und Konstanten");
		header.addMouseListener(
			new MouseAdapter() {
				public void mouseDown(MouseEvent evt) {
					// Clicking the header focuses the visible table through the overridden
					// setFocus.
					GlobaleVarsControl.this.setFocus();
				}
			});
		
		toolBar = new ToolBar(view, SWT.FLAT);
		view.setTopCenter(toolBar);
		
		itemNeu = new ToolItem(toolBar, SWT.PUSH);
		// The help text is kept as widget data under HELP_TEXT_PROP, separate from the short
		// tooltip.
		itemNeu.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, "Öffnet einen Dialog zum Anlegen einer\n" +
			"neuen globalen Variable oder Konstante.");
		itemNeu.setImage(Images.neu);
		itemNeu.setToolTipText("Neu");
		itemNeu.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					actionNeu();
				}
			});
		
		itemBearbeiten = new ToolItem(toolBar, SWT.PUSH);
		itemBearbeiten.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, "Öffnet einen Dialog, in dem die\n" +
			"ausgewählte Variable oder Konstante\n" +
			"bearbeitet werden kann.");
		itemBearbeiten.setImage(Images.bearbeiten);
		itemBearbeiten.setToolTipText("Bearbeiten");
		itemBearbeiten.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					actionBearbeiten();
				}
			});
		
		itemLoeschen = new ToolItem(toolBar, SWT.PUSH);
		itemLoeschen.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, "Löscht die ausgewählte globale Variable\noder Konstante.");
		itemLoeschen.setImage(Images.loeschen);
		itemLoeschen.setToolTipText("Löschen");
		itemLoeschen.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					actionLoeschen();
				}
			});
		
		folder = new CTabFolder(view, SWT.BOTTOM);
		view.setContent(folder);
		
		CTabItem itemVar = new CTabItem(folder, SWT.NONE);
		itemVar.setText("Variablen");
		// Both tables start with empty collections; setProjekt supplies the real globals.
		varTable = new VariablenTable(folder, new BenamterWertSammlung(null), false);
		itemVar.setControl(varTable);
		itemVar.setData(TABLE_PROP, varTable);
		
		CTabItem itemKonst = new CTabItem(folder, SWT.NONE);
		itemKonst.setText("Konstanten");
		konstTable = new KonstantenTable(folder, new BenamterWertSammlung(null), false);
		itemKonst.setControl(konstTable);
		itemKonst.setData(TABLE_PROP, konstTable);
		
		// The action methods read folder.getSelection(), so a tab is selected from the start.
		folder.setSelection(itemVar);
	}

	/*
	 * Passt die Hintergrundfarbe von <code>header</code> an, je nach
	 * dem, ob die <tt>GlobaleVarsControl</tt> den Fokus hat oder nicht.
	 */
	private void updateHeader() {
		// Focused: a vertical gradient from white to VIEW_COLOR over the full height (100
		// percent). Unfocused: the same gradient ends in the widget background color.
		if (SWTUtils.isFocusInComposite(this)) {
			header.setBackground(
				new Color[] {getDisplay().getSystemColor(SWT.COLOR_WHITE), Vips.VIEW_COLOR},
				new int[] {100},
				true);
		}
		else {
			header.setBackground(
				new Color[] {getDisplay().getSystemColor(SWT.COLOR_WHITE), getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)},
				new int[] {100},
				true);
		}
	}
	
	/**
	 * Öffnet einen Dialog zum Erzeugen einer neuen Variable oder Konstante,
	 * je nach dem, welche Tabelle zum Zeitpunkt des Aufrufs im Vordergrund
	 * ist.
	 */
	public void actionNeu() {
		Object table = folder.getSelection().getData(TABLE_PROP);
		
		if (table instanceof VariablenTable) {
			((VariablenTable) table).actionHinzufuegen();
		}
		else if (table instanceof KonstantenTable) {
			((KonstantenTable) table).actionHinzufuegen();
		}
		else {
			// Darf nicht passieren
			throw new RuntimeException("Ungültiger Table: " + table);
		}
	}
	
	/**
	 * Öffnet einen Dialog zum Bearbeiten der ausgewählten Variable
	 * oder Konstante,
	 * je nach dem, welche Tabelle zum Zeitpunkt des Aufrufs im Vordergrund
	 * ist.
	 */
	public void actionBearbeiten() {
		Object table = folder.getSelection().getData(TABLE_PROP);
		
		if (table instanceof VariablenTable) {
			((VariablenTable) table).actionBearbeiten();
		}
		else if (table instanceof KonstantenTable) {
			((KonstantenTable) table).actionBearbeiten();
		}
		else {
			// Darf nicht passieren
			throw new RuntimeException("Ungültiger Table: " + table);
		}
	}
	
	/**
	 * Löscht die ausgewählte Variable
	 * oder Konstante,
	 * je nach dem, welche Tabelle zum Zeitpunkt des Aufrufs im Vordergrund
	 * ist.
	 */
	public void actionLoeschen() {
		Object table = folder.getSelection().getData(TABLE_PROP);
		
		if (table instanceof VariablenTable) {
			((VariablenTable) table).actionEntfernen();
		}
		else if (table instanceof KonstantenTable) {
			((KonstantenTable) table).actionEntfernen();
		}
		else {
			// Darf nicht passieren
			throw new RuntimeException("Ungültiger Table: " + table);
		}
	}

	/**
	 * Gibt <tt>true</tt> zurück, wenn der Fokus sich
	 * auf der momentan sichtbaren Tabelle befindet.
	 */
	public boolean hatFocus() {
		Object table = folder.getSelection().getData(TABLE_PROP);
		
		if (table instanceof VariablenTable) {
			return ((VariablenTable) table).hatFocus();
		}
		else if (table instanceof KonstantenTable) {
			return ((KonstantenTable) table).hatFocus();
		}
		else {
			// Darf nicht passieren
			throw new RuntimeException("Ungültiger Table: " + table);
		}
	}
	
	/**
	 * Setzt den Fokus in die momentan sichtbare Tabelle.
	 */
	public boolean setFocus() {
		// Overrides Composite.setFocus so that focus lands in the visible table, and returns that
		// table's result.
		Object table = folder.getSelection().getData(TABLE_PROP);
		
		if (table instanceof VariablenTable) {
			return ((VariablenTable) table).setFocus();
		}
		else if (table instanceof KonstantenTable) {
			return ((KonstantenTable) table).setFocus();
		}
		else {
			// Darf nicht passieren
			throw new RuntimeException("Ungültiger Table: " + table);
		}
	}
	
	/**
	 * Setzt das angezeigte Projekt. Übergibt dazu die globalen Variablen
	 * des Projekts an die
	 * Variablen- bzw Konstantentabelle.
	 * 
	 * @param neuesProjekt das neu anzuzeigende Projekt
	 * @throws IllegalArgumentException
	 * 	falls <code>neuesProjekt</code> <code>null</code> ist
	 */
	public void setProjekt(Projekt neuesProjekt) {
		// A null project is rejected before anything is assigned, so the displayed project stays
		// unchanged.
		if (neuesProjekt == null)
			throw new IllegalArgumentException("neuesProjekt ist null");
		
		this.projekt = neuesProjekt;
		// Both tables receive the same collection returned by getGlobaleVariablen.
		varTable.setVariablen(projekt.getGlobaleVariablen());
		konstTable.setVariablen(projekt.getGlobaleVariablen());
	}
	
	/**
	 * Gibt das angezeigte Projekt zurück.
	 * 
	 * @return das angezeigte Projekt.
	 */
	public Projekt getProjekt() {
		return projekt;
	}

}
