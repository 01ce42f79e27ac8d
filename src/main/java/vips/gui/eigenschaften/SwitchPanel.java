package vips.gui.eigenschaften;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import vips.gui.SWTUtils;
import vips.model.SwitchAnweisung;
import vips.model.ausdruck.Ausdruck;

/**
 * Edits a SwitchAnweisung. Changes to the branches stay in the table until okGeklickt() writes
 * them back, so cancelling leaves the statement untouched.
 */
class SwitchPanel extends EigenschaftenPanel {

	// Die Instanzvariablen

	private SwitchAnweisung dieAnweisung;
	private Text txtAusdruck;
	private Button btnElseZweig;
	
	private Table tableZweige;
	private TableColumn colZweigAusdruck;
	
	private Button btnHinzufuegen;
	private Button btnBearbeiten;
	private Button btnEntfernen;
	
	// Schlüssel für TableItem.setData
	private final String AUSDRUCK_MERKER_PROP = "zweig_ausdruck";
	
	public SwitchPanel(Composite parent, SwitchAnweisung dieAnweisung) {
		super(parent);
		
		if(dieAnweisung == null) {
			throw new IllegalArgumentException("dieAnweisung ist null");
		}
		
		this.dieAnweisung = dieAnweisung;
		
		macheGui();
	}

	private void macheGui() {
		
		// Seitliche Einrückung vermeiden
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		// Widgets erzeugen
		
		Label lblAusdruck = new Label(this, SWT.NONE);
		lblAusdruck.setText("A&uswahl-Ausdruck:");
		
		txtAusdruck = new Text(this, SWT.SINGLE | SWT.BORDER);
		txtAusdruck.setText(dieAnweisung.getAusdruck().getAusdruck());
		// Preselects the whole text so typing replaces the current expression.
		txtAusdruck.selectAll();
		
		btnElseZweig = new Button(this, SWT.CHECK);
		btnElseZweig.setText("&Mit Else-Zweig");
		btnElseZweig.setSelection(dieAnweisung.istMitElse());
		
		Group grpZweige = new Group(this, SWT.NONE);
		grpZweige.setText("&Zweige");
		grpZweige.setLayout(new GridLayout(3, false));

		tableZweige = new Table(grpZweige, SWT.SINGLE | SWT.BORDER);
		tableZweige.setHeaderVisible(false);
		
		colZweigAusdruck = new TableColumn(tableZweige, SWT.LEFT);
		
		// Doppelklick auf Zweig-Eintrag macht dassebe wie Klick auf den Bearbeiten-Button
		tableZweige.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent evt) {
				// Double-click is routed through the button's listeners so both paths share one
				// code path. The field is already set when this runs, because events only arrive
				// after macheGui() has finished.
				btnBearbeiten.notifyListeners(SWT.Selection, new Event());
			}
		});
		
		// Del-Taste bei markiertem Zweig macht dasselbe wie der Kick auf den Entfernen-Button
		tableZweige.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if(evt.keyCode == SWT.DEL) {
					// Same routing for the Del key, so deleting follows the button's rule,
					// including the beep when nothing is selected.
					btnEntfernen.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		
		// Zweige aus der Liste (bzw. dem Set) dieAnwisung in die Tabelle füllen
		Iterator it = dieAnweisung.iterator();
		while(it.hasNext()) {
			Ausdruck a = (Ausdruck) it.next();
			
			TableItem item = new TableItem(tableZweige, SWT.NONE);
			// The column header is hidden, so index 0 is the only column.
			item.setText(0, a.getAusdruck());
			// Referenz auf das Objekt dahinter merken
			item.setData(AUSDRUCK_MERKER_PROP, a);
		}
		
		// Größe von Spalte berechnen
		colZweigAusdruck.pack();

		
		// Zweige hinzufügen:
		
		btnHinzufuegen = new Button(grpZweige, SWT.PUSH);
		btnHinzufuegen.setText("&Hinzufügen");
		btnHinzufuegen.addSelectionListener(
				new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent evt) {
				String neu;
				// Nach neuem Zweigausdruck fragen
				if( (neu = SWTUtils.inputBox(getShell(),
						"Neuen Zweigausdruck eingeben:", ""))
						!= null ) {
					// Neuen Eintrag zur Tabelle eintragen
					TableItem item = new TableItem(tableZweige, SWT.NONE);
					item.setText(0, neu);
					// Referenz vorerst mit diesem Schlüssel auf null setzen,
					// dann erkennt okGeklickt() neue Ausdrücke daran
					item.setData(AUSDRUCK_MERKER_PROP, null);
					
					// Größe von Spalte neu berechnen
					colZweigAusdruck.pack();
				}
			}
		});
	
		
		btnBearbeiten = new Button(grpZweige, SWT.PUSH);
		btnBearbeiten.setText("&Bearbeiten");
		btnBearbeiten.addSelectionListener(
				new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				if(tableZweige.getSelectionCount() > 0) {
					// The table is SWT.SINGLE, so at most one item is selected and index 0 is that
					// item.
					TableItem selection = tableZweige.getSelection()[0];
					String ausdruck = selection.getText();
					
					String neu;
					// Neuen Zweigausdruck erfragen
					if( (neu = SWTUtils.inputBox(getShell(),
							"Zweigausdruck bearbeiten:", ausdruck))
							!= null ) {
						// Selektierten Eintrag neu setzen
						selection.setText(0, neu);
						// Größe von Spalte neu berechnen
						colZweigAusdruck.pack();
					}
				}
				else {
					getDisplay().beep();
				}
			}
		});
	
		
		btnEntfernen = new Button(grpZweige, SWT.PUSH);
		btnEntfernen.setText("&Entfernen");
		btnEntfernen.addSelectionListener(
				new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				if(tableZweige.getSelectionCount() > 0 ) {
					// This only removes the row. The branch stays in dieAnweisung until
					// okGeklickt() finds its reference missing from the table.
					tableZweige.getSelection()[0].dispose();
				}
				else {
					getDisplay().beep();
				}
				
			}
		});

	
		// Widgets anordnen
		
		GridData gd;

		// Zweig-Panel
		
		gd = new GridData(SWT.DEFAULT, 100);
		// Height hint 100 with span 3 puts the table on a row of its own, so the three buttons
		// share the row below it.
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 3;
		tableZweige.setLayoutData(gd);
		
		gd = new GridData();
		btnHinzufuegen.setLayoutData(gd);
		
		gd = new GridData();
		btnBearbeiten.setLayoutData(gd);
		
		gd = new GridData();
		btnEntfernen.setLayoutData(gd);
		
		// Labels und Eingabefelder
		
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblAusdruck.setLayoutData(gd);

		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		txtAusdruck.setLayoutData(gd);

		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		// Span 2 gives the checkbox the full row of the two-column layout.
		gd.horizontalSpan = 2;
		btnElseZweig.setLayoutData(gd);
		
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 2;
		grpZweige.setLayoutData(gd);
	}
	
	/**
	 * Returning false keeps the dialog open and changes nothing. Removals run before additions, so
	 * rows added in this dialog (data null) never match an existing branch.
	 */
	public boolean okGeklickt() {
		
		// Ein Else-Zweig braucht mindestens einen normalen Zweig
		if(btnElseZweig.getSelection() && tableZweige.getItemCount() == 0) {
			SWTUtils.zeigeWarnungBox(getShell(),
					"Wenn es einen Else-Zweig geben soll, dann muss es auch mindestens einen normalen Zweig geben!");
			
			// Dialog blockieren
			return false;
		}
		
		// Die einfachen Änderungen übernehmen
		dieAnweisung.setMitElse(btnElseZweig.getSelection());
		dieAnweisung.getAusdruck().setAusdruck( txtAusdruck.getText() );
		
		// Gelöschte Zweige entfernen
		TableItem[] items = tableZweige.getItems();
		
		Iterator it = dieAnweisung.iterator();
		while(it.hasNext()) {
			Ausdruck a = (Ausdruck) it.next();
			
			// Schauen, ob der Ausdruck noch in der Tabelle enthalten ist
			boolean istNochDrin = false;
			for(int i = 0; i < items.length; i++) {
				// Wenn das Objekt noch in der Tabelle enthalten ist, ...
				Ausdruck tableAusdruck = (Ausdruck) items[i].getData(AUSDRUCK_MERKER_PROP);
				// Compared by identity, not text, so a branch whose text was edited still matches
				// its original object.
				if(tableAusdruck == a) {
					istNochDrin = true;
					break;
				}
			}
			
			// Zweig entfernen, wenn er nicht mehr in der Tabelle enthalten ist
			if(! istNochDrin) {
				dieAnweisung.zweigEntfernen(a);
			}
		}
		
		// Groß- / Kleinschreibung und neue Zweige übernehmen
		
		for(int i = 0; i < items.length; i++) {
			Ausdruck a = (Ausdruck) items[i].getData(AUSDRUCK_MERKER_PROP);
			
			// TableItem hatte den Schlüssel nicht, dann ist es ein Zweig, der
			// noch nicht von der SwitchAnweisung enthalten ist
			if(a == null || dieAnweisung.getZweig(a) == null) {
				dieAnweisung.zweigHinzufuegen(new Ausdruck(items[i].getText()));
			}
			// Sonst evtl. Groß- / Kleinschreibung ändern
			else {
				// Updated in place, so the branch keeps its identity and only its text changes.
				a.setAusdruck(items[i].getText());
			}
		}
		
		
		return true;
	}

	public String getTitel() {
		return "Fallauswahl";
	}

}
