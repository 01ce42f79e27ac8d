package vips.gui.eigenschaften;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import vips.gui.SWTUtils;
import vips.model.events.ChangeListener;
import vips.model.wert.BenamterWert;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Variable;
import vips.model.wert.Wert;

/**
 * Stellt eine Tabelle mit den Variablen eines Programms dar.<p>
 * Andere benamte Werte (z.B. Konstanten) sind hier nicht enthalten.
 * 
 */
public class VariablenTable extends Composite {
	
	// Widgets
	private Table table;
	
	// Bei Änderungen der Variablen wird die Tabelle neu aufgebaut,
	// die Auswahl bleibt dabei erhalten
	private BenamterWertSammlung vars;
	// Die Auswahl beim nächsten Update setzen
	private BenamterWert tableAuswahl = null;
	
	// Werden an die Dialoge weiter gereicht
	private boolean centerOnShell;
	
	// Schlüssel für TableItem.setData
	private final String WERT_PROP = "dieVariable";
	
	/**
	 * Erzeugt eine neue Table
	 * 
	 * @param parent Parent
	 * @param vars Die Variablen
	 * @param centerDlgOnShell Sollen die Variablen-Dialoge (Variable
	 * neu / bearbeiten) mittig auf der Shell zentiert werden? (Hängt
	 * in der Regel davon ab, ob diese Klasse in einem modalen oder
	 * einem nicht-modalen Dialog verwendet wird.
	 */
	public VariablenTable(Composite parent, BenamterWertSammlung vars,
			final boolean centerDlgOnShell) {
		// Field initializers, including listener, have already run at this point, so
		// setVariablen() below can register it.
		super(parent, SWT.NONE);
		centerOnShell = centerDlgOnShell;
		
		// Widgets erzeugen
		macheGui();
		
		// Wert-Sammlung setzen und Tabelle updaten
		setVariablen(vars);
		
		// Die Sammlung kann die Tabelle überleben; danach soll sie diese
		// nicht mehr aktualisieren
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent evt) {
				VariablenTable.this.vars.changeListenerEntfernen(listener);
			}
		});
	}
	
	/**
	 * Erzeugt die Gui und alle nötigen Listener.
	 *
	 */
	private void macheGui() {
		
		// The table fills the whole composite, so this composite's size is the table's size.
		setLayout(new FillLayout());
		
		table = new Table(this,
				SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		table.setHeaderVisible(true);
		
		// Variablen-Dialog bei Doppelklick auf einem Wert-Eintrag starten
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent evt) {
				actionBearbeiten();
			}
		});
		// Bei markiertem Wert-Eintrag die Del-Taste drücken
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if(evt.keyCode == SWT.DEL) {
					actionEntfernen();
				}
			}
		});
		
		// Tabellen-Spalten erzeugen
		TableColumn colName = new TableColumn(table, SWT.LEFT);
		colName.setText("Variablenname");
		colName.setWidth(100);
			
		TableColumn colTyp = new TableColumn(table, SWT.LEFT);
		colTyp.setText("Typ");
		colTyp.setWidth(100);
	}
	
	/**
	 * Erzeugt den Variablen-Dialog und fügt eine neue Variable zu
	 * den Variablen hinzu. Wenn es bereits einen anderen Wert mit
	 * dem angegebenen Namen gibt, wird die Aktion abgebrochen.
	 *
	 */
	public void actionHinzufuegen() {
		BenamterWertDlg dlg = new BenamterWertDlg(getShell());
		dlg.setText("Variable Hinzufügen");
		
		// Als Typ zunächst Boolean vorgeben
		Object[] neu = dlg.open(
				new Object[] {"", Boolean.class}, centerOnShell);
		
		// null means the dialog was cancelled and nothing is added. Otherwise neu holds name and
		// type class.
		if(neu != null) {
			// Neu erzeugen, um den richtigen Wert-Typ zu bekommen
			Variable varNeu = new Variable(
					(String) neu[0], new Wert((Class) neu[1]).getWert());
			
			// Prüfen, ob der Wert schon existiert
			if(vars.getWertHoechstesLevel(
					varNeu.getName())
					!= null) {
				SWTUtils.zeigeWarnungBox(getShell(),
						"Es existiert bereits ein Bezeichner"
						+ " (Variable oder Konstante)"
						+ " mit dem Namen \"" + varNeu.getName() + "\"");
			}
			else {
				// Neuen Wert beim nächsten Update markieren
				tableAuswahl = varNeu;
				
				vars.wertHinzufuegen(varNeu);
			}
		}
	}
	
	/**
	 * Öffnet einen Dialog zum Ändern einer existenten Variable.
	 *
	 */
	public void actionBearbeiten() {
		int index = table.getSelectionIndex();
		// -1 means no row is selected.
		if(index == -1) {
			getDisplay().beep();
		}
		else {
			Variable varAlt = (Variable) 
					table.getItem(index).getData(WERT_PROP);

			// Dialog starten und Daten eintragen
			BenamterWertDlg dlg = new BenamterWertDlg(getShell());
			dlg.setText("Variable Bearbeiten");
			
			Object[] neu = dlg.open(
					new Object[] {varAlt.getName(), varAlt.getWert().getClass()},
					centerOnShell);

			if(neu != null) {
				
				// Neu erzeugen, um den richtigen Wert-Typ zu bekommen
				Variable varNeu = new Variable((String) neu[0],
						new Wert((Class) neu[1]).getWert());
				
				// Prüfen, ob der Wert schon existiert
				if(vars.getWertHoechstesLevel(
						varNeu.getName())
						!= null
						&& vars.getWertHoechstesLevel(
								varNeu.getName())
						!= varAlt) {
					SWTUtils.zeigeWarnungBox(getShell(),
							"Es existiert bereits ein Bezeichner"
							+ " (Variable oder Konstante)"
							+ " mit dem Namen \"" + varNeu.getName() + "\"");
				}
				else {
					// Alten Wert entfernen, sofern es ihn gibt
					vars.wertEntfernen(varAlt);
					
					// Neuen Wert beim nächsten Update markieren
					tableAuswahl = varNeu;
					
					vars.wertHinzufuegen(varNeu);
				}
			}
		}
		
	}
	
	/**
	 * Löscht eine gewählte Variable.
	 *
	 */
	public void actionEntfernen() {
		int index = table.getSelectionIndex();
		if(index == -1) {
			getDisplay().beep();
		}
		else {
			BenamterWert bw = (BenamterWert) 
				table.getItem(index).getData(WERT_PROP);
			
			// The removed object is no longer listed after the rebuild, so no row stays selected.
			vars.wertEntfernen(bw);
		}
	}
	
	/**
	 * Aktualisiert die Table nachdem sich die
	 * Werte geändert haben bzw. füllt sie zum ersten Mal.
	 */
	private void updateTable() {
		// Aktuelle Auswahl merken, um sie danach wieder setzen zu können
		
		BenamterWert auswahl = null;
		
		// Zuerst die vorgemerkte Auswahl verwenden
		auswahl = tableAuswahl;
		// Wenn die nicht belegt ist, die aktuelle Selektion der Tabelle nehmen
		if(auswahl == null) {
			// The selection is kept by object, not by row index, because the rows are rebuilt in
			// sorted order.
			if(table.getSelection().length > 0) {
				auswahl = (BenamterWert) 
					table.getSelection()[0].getData(WERT_PROP);
			}
		}


		
		table.removeAll();

		BenamterWert[] werte = vars.getWerte();
		// Sorted by BenamterWert's natural order, so the row order does not follow insertion.
		Arrays.sort(werte);
		
		for(int i = 0; i < werte.length; i++) {
			BenamterWert bw = werte[i];
			// Constants and other named values are skipped.
			if(bw instanceof Variable) {

				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[] {bw.getName(),
						Wert.typToString(bw.getWert().getClass())});
				
				item.setData(WERT_PROP, bw);
				
				// Markieren
				if(bw == auswahl) {
					// The item just created is the last one, so its index is count - 1.
					table.setSelection(table.getItemCount() - 1);
				}
			}
		}
		
		// tableAuswahl zurücksetzen
		tableAuswahl = null;
	}
	
	public boolean hatFocus() {
		return table.isFocusControl();
	}

	public void setVariablen(
			BenamterWertSammlung vars) {
		if(vars == null) {
			throw new IllegalArgumentException("vars ist null");
		}
		
		// Detaches from the previous collection so its changes no longer rebuild this table.
		if(this.vars != null) {
			this.vars.changeListenerEntfernen(listener);
		}
		
		this.vars = vars;
		this.vars.changeListenerHinzufuegen(listener);

		
		// Tabelle füllen
		updateTable();
	}
	
	public BenamterWertSammlung getVariablen() {
		return vars;
	}

	private final ChangeListener listener
		= new ChangeListener() {
		public void zustandGeaendert(Object sender) {
			updateTable();
		}
	};

}
