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
 * Dies ist eine Tabelle zur Anzeige aller Konstanten, die dem User zur Verfügung stehen.
 *
 */
public class KonstantenTable extends Composite {
	private Table table;
	private BenamterWertSammlung vars;
	private BenamterWert tableAuswahl = null;
	private boolean centerOnShell;
	/**
	 * Each TableItem holds its BenamterWert under this key. The edit, delete and selection code
	 * reads it back through this key.
	 */
	private final String WERT_PROP = "dieKonstante";
	/**
	 * Aktualisiert die Tabelle, sobald sich <code>vars</code> ändert.
	 */
	private final ChangeListener listener = new ChangeListener() {
		public void zustandGeaendert(Object sender) {
			updateTable();
		}
	};

	/**
	 * Erzeugt eine neue <code>KonstantenTable</code>.
	 * @param parent das übergeordnete Widget, welches diese Tabelle enthält
	 * @param vars diejenigen Konstanten, die in der Tabelle angezeigt werden
	 * @param centerDlgOnShell ob die Dialoge auf der übergeordneten Shell
	 * zentriert werden sollen
	 */
	public KonstantenTable(Composite parent, BenamterWertSammlung vars,
		boolean centerDlgOnShell)
	{
		super(parent, SWT.NONE);
		this.centerOnShell = centerDlgOnShell;
		// macheGui() must create the table before setVariablen(), whose updateTable() fills it.
		macheGui();
		setVariablen(vars);
		// Die Sammlung kann die Tabelle überleben; danach soll sie diese nicht mehr aktualisieren.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent evt) {
				KonstantenTable.this.vars.changeListenerEntfernen(listener);
			}
		});
	}
	
	private void macheGui() {
		setLayout(new FillLayout());
		table = new Table(this, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		
		//Table-Listener verwalten
		table.addSelectionListener(new SelectionAdapter() {
			// Double-click or Enter on a row opens the edit dialog.
			public void widgetDefaultSelected(SelectionEvent evt) {
				actionBearbeiten();
			}
		});
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.keyCode == SWT.DEL)
					actionEntfernen();
			}
		});
		
		//Columns anlegen
		TableColumn colName = new TableColumn(table, SWT.LEFT);
		colName.setText("Konstantenname");
		colName.setWidth(100);
		TableColumn colTyp = new TableColumn(table, SWT.LEFT);
		colTyp.setText("Typ");
		colTyp.setWidth(90);
		TableColumn colWert = new TableColumn(table, SWT.LEFT);
		colWert.setText("Wert");
		colWert.setWidth(100);
	}
	
	/**
	 * Zeigt einen Dialog an, der das Hinzufügen einer neuen Konstante erlaubt.
	 * Danach wird die neue Konstante tatsächlich zu <code>vars</code> hinzugefügt
	 * und die Table aktualisiert.
	 */
	public void actionHinzufuegen() {
		BenamterWertDlg dlg = new BenamterWertDlg(getShell());
		dlg.setText("Konstante Hinzufügen");
		// The dialog starts with an empty name, type Boolean and value false.
		Object[] os = new Object[3];
		os[0] = "";
		os[1] = Boolean.class;
		os[2] = Boolean.FALSE;
		Object[] neu = dlg.open(os, centerOnShell);
		if (neu != null) {
			BenamterWert konstNeu = new BenamterWert((String) neu[0], neu[2]);
			// A duplicate name, whether of a variable or a constant, only shows a warning, and
			// vars stays unchanged.
			if (vars.getWertHoechstesLevel(konstNeu.getName()) != null) {
				SWTUtils.zeigeWarnungBox(getShell(),
					"Es existiert bereits ein Bezeichner (Variable oder Konstante) mit dem "+
					"Namen \""+konstNeu.getName()+"\"");
				return;
			}
			// This is set before the addition so that the rebuild the addition triggers selects
			// the new constant.
			tableAuswahl = konstNeu;
			vars.wertHinzufuegen(konstNeu);
		}
	}
	
	/**
	 * Zeigt einen Dialog an, der das Bearbeiten der markierten Konstante erlaubt.
	 * Danach wird die geänderte Konstante in <code>vars</code> übernommen
	 * und die Table aktualisiert.
	 */
	public void actionBearbeiten() {
		int index = table.getSelectionIndex();
		if (index == -1) {
			getDisplay().beep();
			//nichts markiert
			return;
		}
		else {
			BenamterWert konstAlt = (BenamterWert) table.getItem(index).getData(WERT_PROP);
			//Dialog öffnen
			BenamterWertDlg dlg = new BenamterWertDlg(getShell());
			dlg.setText("Konstante Bearbeiten");
			// The dialog gets the name, the value's class as the type, and the value itself.
			Object[] neu = dlg.open(new Object[] {
				konstAlt.getName(), konstAlt.getWert().getClass(), konstAlt.getWert()},
				centerOnShell);
			//Daten auswerten
			if (neu != null) {
				BenamterWert konstNeu = new BenamterWert((String) neu[0], neu[2]);
				//beachte: Wenn der Name gleich geblieben ist, darf die alte Konstante
				//nicht als Konflikt betrachtet werden!
				if (vars.getWertHoechstesLevel(konstNeu.getName()) != null &&
					vars.getWertHoechstesLevel(konstNeu.getName()) != konstAlt)
				{
					SWTUtils.zeigeWarnungBox(getShell(),
						"Es existiert bereits ein Bezeichner (Variable oder Konstante) mit dem "+
						"Namen \""+konstNeu.getName()+"\"");
					return;
				}
				//Konstanten updaten
				vars.wertEntfernen(konstAlt);
				tableAuswahl = konstNeu;
				vars.wertHinzufuegen(konstNeu);
			}
		}
	}
	
	/**
	 * Entfernt die angeklickte Konstante.
	 * Anschließend wird die Tabelle aktualisiert.
	 */
	public void actionEntfernen() {
		int index = table.getSelectionIndex();
		if (index == -1) {
			getDisplay().beep();
			//nichts markiert
			return;
		}
		else {
			//Konstante ermitteln
			BenamterWert bw = (BenamterWert) table.getItem(index).getData(WERT_PROP);
			// The constant is removed without asking. The table updates through the listener.
			vars.wertEntfernen(bw);
		}
	}
	
	/**
	 * Initialisiert <code>table</code> mit den in <code>vars</code>
	 * vorgefundenen Daten. Behandelt außerdem die neu hinzugefügte Konstante
	 * <code>tableAuswahl</code>.
	 */
	private void updateTable() {
		//Werte speichern
		BenamterWert auswahl = tableAuswahl;
		// A pending new constant wins. Otherwise the row selected before the rebuild is restored,
		// matched by object identity.
		if (auswahl == null && table.getSelection().length > 0)
			auswahl = (BenamterWert) table.getSelection()[0].getData(WERT_PROP);
		
		table.removeAll();
		BenamterWert[] werte = vars.getWerte();
		//alphabetisch sortieren
		Arrays.sort(werte);
		for (int i = 0; i < werte.length; i++) {
			BenamterWert bw = werte[i];
			// Variables share the collection but are left out, so row indexes differ from
			// positions in werte.
			if (! (bw instanceof Variable)) {
				//also nur Konstanten
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[] {
					bw.getName(),
					Wert.typToString(bw.getWert().getClass()),
					bw.getWert().toString()});
				item.setData(WERT_PROP, bw);
				if (bw == auswahl)
					table.setSelection(table.getItemCount()-1);
			}
		}
		//fertig
		tableAuswahl = null;
	}
	
	/**
	 * Gibt zurück, ob die Table focussiert ist
	 * @return ob die Table focussiert ist
	 */
	public boolean hatFocus() {
		return table.isFocusControl();
	}
	
	/**
	 * Setzt, welche Werte in der Tabelle erscheinen sollen.
	 * @param vars die Werte, deren Konstanten in dieser Tabelle angezeigt werden
	 */
	public void setVariablen(BenamterWertSammlung vars) {
		// Null is rejected before the old listener is detached, so the table keeps its current
		// collection on error.
		if (vars == null) throw new IllegalArgumentException("vars ist null");
		// On the first call from the constructor, this.vars is still null. Later calls detach from
		// the old collection so its changes stop rebuilding this table.
		if (this.vars != null)
			this.vars.changeListenerEntfernen(listener);
		this.vars = vars;
		this.vars.changeListenerHinzufuegen(listener);
		updateTable();
	}
	
	/**
	 * Gibt zurück, welche Variablen gerade in der Tabelle angezeigt werden.
	 * @return die aktuelle Menge der anzuzeigenden Variablen
	 */
	public BenamterWertSammlung getVariablen() {
		return vars;
	}
}
