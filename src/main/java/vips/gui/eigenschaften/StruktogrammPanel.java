/*
 * Builds a tabbed properties panel for one Struktogramm. It has a general tab with a return-type
 * combo and a parameter table, tabs for local variables and for constants, and a documentation
 * tab. The constructor stores the Struktogramm and then calls macheGui, which fills every widget
 * from the model. Later edits change only the widgets, the ParamInfo objects attached to table
 * rows and a cloned variable collection. okGeklickt then writes the return type, parameters,
 * variables and documentation back into the Struktogramm in one pass, replacing what was there.
 * getTitel supplies the Struktogramm's name.
 */
package vips.gui.eigenschaften;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import vips.gui.SWTUtils;
import vips.model.ParamInfo;
import vips.model.Struktogramm;
import vips.model.wert.BenamterWert;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Wert;

/**
 * Leaves the model's parameter objects unchanged while the user edits: an edited parameter gets a
 * new ParamInfo on its row, and variables and constants are edited on a cloned collection.
 */
class StruktogrammPanel extends EigenschaftenPanel
{
	//Schluessel, unter dem die ParamInfo an einem TableItem abgelegt wird
	private final String WERT_PROP = "wert";
	
	/**
	 * Index 0 is "Keiner" and index i+1 stands for TYPEN[i]; okGeklickt relies on this offset of
	 * one.
	 */
	private Combo comboResultTyp;
	/**
	 * Each row carries its ParamInfo under WERT_PROP. That attached object, not the row text, is
	 * what okGeklickt saves and what the duplicate-name checks read.
	 */
	private Table tableParams;
	private VariablenTable tableVars;
	private KonstantenTable tableKonsts;
	
	/**
	 * Holds the documentation text, which okGeklickt stores unchanged, HTML tags included.
	 */
	private Text txtDoku;
	
	//diese Konstanten werden benötigt wenn ein Rückgabetyp angegeben werden soll
	private final Class[] TYPEN = {Boolean.class, Character.class, String.class, Integer.class, Double.class};
	/**
	 * Target of okGeklickt; the constructor rejects null, so it is set for the panel's whole life.
	 */
	private Struktogramm dasStrukto;
	
	/**
	 * The first edit and remove buttons are fields so the parameter table's double-click and DEL
	 * handlers can fire them. Those handlers read the fields only when an event arrives, by which
	 * time macheGui has assigned them.
	 */
	private Button btnBearbeiten1, btnBearbeiten2, btnBearbeiten3,
				   btnEntfernen1, btnEntfernen2, btnEntfernen3;
	
	/** Erzeugt ein neues StruktogrammPanel, das für den Dialog über die
	 * Eigenschaften von dasStrukto gedacht ist.
	 * 
	 * @param parent Das übergeordnete Composite
	 * @param dasStrukto Das Struktogramm, dessen Eigenschaften bearbeitet werden sollen
	 */
	public StruktogrammPanel(Composite parent, Struktogramm dasStrukto)
	{
		// The check runs after super(parent), since the superclass constructor must come first.
		super(parent);
		if (dasStrukto == null)
			throw new IllegalArgumentException("dasStrukto ist null");

		// Must be stored before macheGui runs, because macheGui reads the return type, parameters,
		// variables and documentation from it.
		this.dasStrukto = dasStrukto;
		macheGui();
	}
	
	private void macheGui()
	{
		// FillLayout makes the single tab folder take up the whole panel.
		this.setLayout(new FillLayout());
		TabFolder folder = new TabFolder(this, SWT.NONE);

		TabItem tabAllgemein = new TabItem(folder, SWT.NONE);
		tabAllgemein.setText("Allge&mein");
		Composite compoAllgemein = new Composite(folder, SWT.NONE);
		compoAllgemein.setLayout(new GridLayout(2, false));
		tabAllgemein.setControl(compoAllgemein);
		
		//Label und Combobox zum Auswählen des Rückgabetyps
		Label lblResultTyp;
		lblResultTyp = new Label(compoAllgemein, SWT.NONE);
		lblResultTyp.setText("&Rückgabetyp:");
		
		comboResultTyp = new Combo(compoAllgemein, SWT.READ_ONLY | SWT.DROP_DOWN);
		// Six visible rows, one per TYPEN entry plus "Keiner", so the list opens without
		// scrolling.
		comboResultTyp.setVisibleItemCount(TYPEN.length + 1);
		comboResultTyp.add("Keiner");
		for(int i=0; i < TYPEN.length; i++)
		{
			// Example: a return type of Integer.class is TYPEN[3], so combo index 4 gets selected.
			comboResultTyp.add(Wert.typToString(TYPEN[i]));
			//zu welchem wird die DropDownBox initialisiert?
			if (dasStrukto.getRueckgabeTyp() == TYPEN[i])
				comboResultTyp.select(i + 1);
		}
		//passt kein Typ, wird "Keiner" selektiert, damit immer ein Eintrag
		//ausgewaehlt ist
		if (comboResultTyp.getSelectionIndex() == -1)
			comboResultTyp.select(0);
		
		Group grpParams = new Group(compoAllgemein, SWT.NONE);
		grpParams.setText("&Parameter");
		// Three columns: the table spans all three and the three buttons sit side by side below
		// it.
		grpParams.setLayout(new GridLayout(3, false));
		//Tabelle mit den Parametern des Struktogramms
		tableParams = new Table(grpParams, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		tableParams.setHeaderVisible(true);
		tableParams.addSelectionListener(new SelectionAdapter() {
			// A double-click or Enter on a row runs the same code as the Bearbeiten button.
			public void widgetDefaultSelected(SelectionEvent evt)
			{
				btnBearbeiten1.notifyListeners(SWT.Selection, new Event());
			}
		});
		// The DEL key removes the selected row through the Entfernen button's listener, which
		// beeps if nothing is selected.
		tableParams.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt)
			{
				if (evt.keyCode == SWT.DEL) btnEntfernen1.notifyListeners(SWT.Selection, new Event());
			}
		});

		TableColumn colName = new TableColumn(tableParams, SWT.LEFT);
		colName.setText("Parametername");
		colName.setWidth(100);

		TableColumn colTyp = new TableColumn(tableParams, SWT.LEFT);
		colTyp.setText("Typ");
		colTyp.setWidth(100);
		
		//Button(s)
		Button btnHinzufuegen = new Button(grpParams, SWT.PUSH);
		btnHinzufuegen.setText("&Hinzufügen");
		btnHinzufuegen.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt)
			{
				BenamterWertDlg dlg = new BenamterWertDlg(getShell());
				dlg.setText("Parameter Hinzufügen");
				// The dialog starts with an empty name and Boolean. A null result means the dialog
				// was cancelled, so nothing is added.
				Object[] neu = dlg.open(new Object[] {"", Boolean.class}, true);
				
				if (neu != null)
				{
					ParamInfo paramNeu = new ParamInfo((String)(neu[0]), (Class)(neu[1]));
					TableItem[] items = tableParams.getItems();
					int i;
					// Names are compared ignoring case, so adding "zahl" when "Zahl" exists shows
					// a warning and creates no row.
					for (i = 0; i < items.length; i++)
					{
						if (((ParamInfo)(items[i].getData(WERT_PROP))).getName().equalsIgnoreCase(paramNeu.getName()))
						{
							SWTUtils.zeigeWarnungBox(getShell(), new StringBuffer("Es existiert bereits ein Parameter mit dem Namen \"").append(paramNeu.getName()).append("\"").toString());
							return;
						}
					}

					TableItem item = new TableItem(tableParams, SWT.NONE);
					item.setText(new String[] {paramNeu.getName(), Wert.typToString(paramNeu.getTyp())});
					// The ParamInfo stored here is what okGeklickt later hands to the
					// Struktogramm.
					item.setData(WERT_PROP, paramNeu);
					//Item selektieren, damit kann dasselbe vom User gleich weiterbearbeitet werden
					tableParams.select(tableParams.indexOf(item));
				}
			}
		});
		
		btnBearbeiten1 = new Button(grpParams, SWT.PUSH);
		btnBearbeiten1.setText("&Bearbeiten");
		btnBearbeiten1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt)
			{
				int index = tableParams.getSelectionIndex(); 
				// Without a selection the display beeps and no dialog opens.
				if (index == -1)
				{
					getDisplay().beep();
				} else
				{
					TableItem item = tableParams.getItem(index);
					ParamInfo paramAlt = (ParamInfo)(item.getData(WERT_PROP));
					
					
					BenamterWertDlg dlg = new BenamterWertDlg(getShell());
					dlg.setText("Parameter Bearbeiten");
					// The dialog is prefilled with the row's current name and type.
					Object[] neu = dlg.open(new Object[] {paramAlt.getName(), paramAlt.getTyp()}, true);
					//wurde OK geklickt?
					if (neu != null)
					{
						ParamInfo paramNeu = new ParamInfo((String)(neu[0]), (Class)(neu[1]));
						
						
						TableItem[] items = tableParams.getItems();
						int i;
						// The edited row itself is skipped, so keeping its name or changing only
						// its case is allowed. Taking another row's name is rejected, and the row
						// then stays as it was.
						for (i = 0; i < items.length; i++)
						{
							//gibt es ausser item noch einen Eintrag mit diesem Namen?
							if (items[i] != item && ((ParamInfo)(items[i].getData(WERT_PROP))).getName().equalsIgnoreCase(paramNeu.getName()))
							{
								SWTUtils.zeigeWarnungBox(getShell(), new StringBuffer("Es existiert bereits ein Parameter mit dem Namen \"").append(paramNeu.getName()).append("\"").toString());
								return;
							}
							
						}
						item.setText(new String[] {paramNeu.getName(), Wert.typToString(paramNeu.getTyp())});
						// A new ParamInfo replaces the old one on the row, so the object that came
						// from the model is not changed before OK.
						item.setData(WERT_PROP, paramNeu);
					}
				}
			}
		});
		
		btnEntfernen1 = new Button(grpParams, SWT.PUSH);
		btnEntfernen1.setText("&Entfernen");
		btnEntfernen1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt)
			{
				int index = tableParams.getSelectionIndex(); 
				if (index == -1)
				{
					getDisplay().beep();
				} else
				{
					// Only the table row goes; the model loses the parameter when okGeklickt
					// rebuilds its parameter list.
					tableParams.remove(index);
				}
			}
		});
		
		//aktuelle Parameter in Tabelle aufnehmen
		Iterator it = dasStrukto.parameterIterator();
		// Rows are added in the Struktogramm's iteration order, and okGeklickt writes them back in
		// table order.
		while (it.hasNext())
		{
			ParamInfo param = (ParamInfo)(it.next());
			TableItem item = new TableItem(tableParams, SWT.NONE);
			item.setText(new String[] {param.getName(), Wert.typToString(param.getTyp())});
			item.setData(WERT_PROP, param);
		}
		
		GridData gd;
		// The height hint of 100 gives the table a minimum visible height; it spans the three
		// columns and takes any extra space.
		gd = new GridData(SWT.DEFAULT, 100);
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 3;
		tableParams.setLayoutData(gd);

		gd = new GridData();
		btnHinzufuegen.setLayoutData(gd);
		
		gd = new GridData();
		btnBearbeiten1.setLayoutData(gd);
		
		gd = new GridData();
		btnEntfernen1.setLayoutData(gd);


		//Combo und Label
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblResultTyp.setLayoutData(gd);
		// Width hint of 100, stretched to fill the second column beside the right-aligned label.
		gd = new GridData(100, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		comboResultTyp.setLayoutData(gd);
		
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 2;
		// The group spans both columns under the label and combo, and grows with the tab.
		grpParams.setLayoutData(gd);

		
		//Lokale Variablen, Konstanten (werden beide in sammlungKopie gehalten)
		TabItem tabVars = new TabItem(folder, SWT.NONE);
		tabVars.setText("Lokale &Variablen");
		Composite compoVars = new Composite(folder, SWT.NONE);
		compoVars.setLayout(new GridLayout(3, false));
		tabVars.setControl(compoVars);
		BenamterWertSammlung sammlungKopie = null;
		try
		{
			// Cloning gives the tables a separate collection object instead of the model's own, so
			// additions and removals do not reach the Struktogramm before okGeklickt. Both tables
			// below receive this same object.
			sammlungKopie = (BenamterWertSammlung)(dasStrukto.getDeklarierteVariablen().clone());
		} catch (CloneNotSupportedException e)
		{
			//sollte, bei einer korrekten implementation von BenamterWertSammlung
			//niemals passieren
			e.printStackTrace();
		}
		tableVars = new VariablenTable(compoVars, sammlungKopie, true);
		
		btnHinzufuegen = new Button(compoVars, SWT.PUSH);
		btnHinzufuegen.setText("&Hinzufügen");
		btnHinzufuegen.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt)
			{
				// These buttons only forward to the table's own actions; unlike the parameter tab,
				// no double-click or DEL handling is added here.
				tableVars.actionHinzufuegen();
			}
		});
		
		btnBearbeiten2 = new Button(compoVars, SWT.PUSH);
		btnBearbeiten2.setText("&Bearbeiten");
		btnBearbeiten2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt)
			{
				tableVars.actionBearbeiten();
			}
		});
		
		btnEntfernen2 = new Button(compoVars, SWT.PUSH);
		btnEntfernen2.setText("&Entfernen");
		btnEntfernen2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt)
			{
				tableVars.actionEntfernen();
			}
		});
		
		gd = new GridData(SWT.DEFAULT, 100);
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 3;
		tableVars.setLayoutData(gd);

		gd = new GridData();
		btnHinzufuegen.setLayoutData(gd);
		
		gd = new GridData();
		btnBearbeiten2.setLayoutData(gd);
		
		gd = new GridData();
		btnEntfernen2.setLayoutData(gd);
		
		//-------------------------- Kontanten Tab
		TabItem tabKonsts = new TabItem(folder, SWT.NONE);
		tabKonsts.setText("&Konstanten");
		
		Composite compoKonsts = new Composite(folder, SWT.NONE);
		compoKonsts.setLayout(new GridLayout(3, false));
		tabKonsts.setControl(compoKonsts);
		// Shares sammlungKopie with tableVars, so both tabs work on one collection.
		tableKonsts = new KonstantenTable(compoKonsts, sammlungKopie, true);
		
		btnHinzufuegen = new Button(compoKonsts, SWT.PUSH);
		btnHinzufuegen.setText("&Hinzufügen");
		btnHinzufuegen.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt)
			{
				tableKonsts.actionHinzufuegen();
			}
		});
		
		btnBearbeiten3 = new Button(compoKonsts, SWT.PUSH);
		btnBearbeiten3.setText("&Bearbeiten");
		btnBearbeiten3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt)
			{
				tableKonsts.actionBearbeiten();
			}
		});
		
		btnEntfernen3 = new Button(compoKonsts, SWT.PUSH);
		btnEntfernen3.setText("&Entfernen");
		btnEntfernen3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt)
			{
				tableKonsts.actionEntfernen();
			}
		});
		
		gd = new GridData(SWT.DEFAULT, 100);
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 3;
		tableKonsts.setLayoutData(gd);

		gd = new GridData();
		btnHinzufuegen.setLayoutData(gd);
		
		gd = new GridData();
		btnBearbeiten3.setLayoutData(gd);
		
		gd = new GridData();
		btnEntfernen3.setLayoutData(gd);
		
		
		TabItem tabDoku = new TabItem(folder, SWT.NONE);
		tabDoku.setText("&Dokumentation");
		Composite compoDoku = new Composite(folder, SWT.NONE);
		FormLayout dokuLayout = new FormLayout();
		dokuLayout.marginHeight = 5;
		dokuLayout.marginWidth = 5;
		compoDoku.setLayout(dokuLayout);
		tabDoku.setControl(compoDoku);
		
		// Multi-line with word wrap and a vertical scrollbar, so long documentation stays inside
		// the tab's width.
		txtDoku = new Text(compoDoku, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		txtDoku.setText(dasStrukto.getDokumentation());
		FormData fd;
		
		final Label lblHtmlHinweis = new Label(compoDoku, SWT.CENTER);
		// Copies the first FontData of the label's font and changes only the style, keeping its
		// name and size.
		FontData fontDat = lblHtmlHinweis.getFont().getFontData()[0];
		fontDat.setStyle(SWT.ITALIC);
		// Italic variant of the label's current font, used only for this hint and freed with it.
		lblHtmlHinweis.setFont(new Font(getDisplay(), fontDat));
		// SWT does not release a Font the code created itself, so the label's dispose event is
		// where this one is released.
		lblHtmlHinweis.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent evt) {
				lblHtmlHinweis.getFont().dispose();
			}
		});
		lblHtmlHinweis.setText("Die Dokumentation kann mit HTML-Tags formatiert werden.");

		//Layout einrichten für Text und Label
		fd = new FormData(0, 0);
		// Width and height hints of 0 let the attachments alone size the text. It fills the tab
		// from the top and stops 5 pixels above the hint label.
		fd.left = new FormAttachment(0);
		fd.top = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(lblHtmlHinweis, -5);
		txtDoku.setLayoutData(fd);
		
		fd = new FormData();
		// The label is pinned to the bottom across the full width and keeps its natural height.
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(100);
		lblHtmlHinweis.setLayoutData(fd);
	}

	public boolean okGeklickt()
	{
		// Example: index 4 maps to TYPEN[3], which is Integer, while index 0 sets the return type
		// to null.
		int comboSelectIndex = comboResultTyp.getSelectionIndex();
		//Index 0 ist der Eintrag "Keiner" => kein Rueckgabetyp
		if (comboSelectIndex != 0)
		{
			//der Index wird um 1 erniedrigt
			//wegen dem Eintrag "Keiner" an 1. Stelle
			dasStrukto.setRueckgabeTyp(TYPEN[comboSelectIndex - 1]);
		}
		else dasStrukto.setRueckgabeTyp(null);
		
		//vorige Parameterliste loeschen, weil neue noch hinzuzufuegen sind
		dasStrukto.alleParameterEntfernen();
		//aktuelle Parameterliste speichern
		TableItem paramItems[] = tableParams.getItems(); 
		// The old list was cleared first, so removed parameters do not survive. The rows are added
		// again in table order.
		for (int i = 0; i < paramItems.length; i++)
		{
			TableItem item = paramItems[i];
			ParamInfo param = (ParamInfo)(item.getData(WERT_PROP));
			dasStrukto.parameterHinzufuegen(param);
		}

		//alte Variablen entfernen und neue hinzufuegen
		dasStrukto.getDeklarierteVariablen().alleWerteEntfernen();
		// Only tableVars is read; tableKonsts was built on the same sammlungKopie object. The
		// model's collection was emptied just before, so deleted entries do not remain.
		BenamterWertSammlung varsUndKonsts = tableVars.getVariablen();
		Iterator it = varsUndKonsts.iterator();
		while (it.hasNext())
		{
			dasStrukto.getDeklarierteVariablen().wertHinzufuegen((BenamterWert)it.next());
		}
		
		//Dokumentation speichern
		dasStrukto.setDokumentation(txtDoku.getText());
		
		// Always returns true. Nothing is rejected at this point, because parameter names were
		// already checked for duplicates while editing.
		return true;
	}
	
	public String getTitel()
	{
		// The title is the Struktogramm's name, read each time it is asked for.
		return dasStrukto.getName();
	}
}
