package vips.gui.eigenschaften;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import vips.gui.Images;
import vips.gui.SWTUtils;
import vips.model.wert.BenamterWert;
import vips.model.wert.Wert;

/**
 * Dialog zum Hinzufügen und Bearbeiten von globalen Variablen, Konstanten und
 * Parametern.
 * 
 * @see vips.model.wert.BenamterWert
 */
public class BenamterWertDlg extends Dialog
{
	/**
	 * Die zur Auswahl stehenden Typen, die für einen BenamtenWert vergeben werden
	 * können.
	 */
	private final Class[] TYPEN = {Boolean.class, Character.class,
		String.class, Integer.class, Double.class};
	
	/** Das Dialogfenster */
	private Shell shell;

	/** Das Textfeld des Namens */
	private Text txtName;
	
	/** Das Combo für den Typen */
	private Combo comboTyp;
	
	/** Das Textfeld des Wertes */
	private Text txtWert;
	
	/** Der OK-Button */
	private Button btnOk;
	
	/** Der Abbrechen-Button */
	private Button btnAbbrechen;
	
	/**
	 * Das Ergebnis, oder null wenn der Dialog abgebrochen wurde.
	 */
	private Object[] ergebnis;
	
	
	/**
	 * Konstruktor für die Klasse.
	 *
	 * @param parent das Fenster, von dem der Dialog aus aufgerufen wird
	 */
	public BenamterWertDlg(Shell parent)
	{
		super(parent);
	}
	
	
	/**
	 * Öffnet den Dialog blockierend.
	 * 
	 * @param startWerte Name, Typ und ggf. Wert des betreffenden BenamtenWertes,
	 * 	bzw. der neue Name und Typ. Muss ein Objektarray sein, dessen erstes
	 * 	Element ein String für den Namen, sein zweites Element ein Class-Objekt
	 * 	für den Typen ist. Bei der Variablenbearbeitung gibt es ein drittes
	 * 	Element für den Wert als x-beliebiges Objekt
	 * @param centerOnShell der Dialog öffnet an Position der Maus, oder mittig
	 * 	auf gelten shell?
	 * @return NULL wenn Benutzer den Dialog abgebrochen hat, sonst die neuen
	 * 	Name, Typ und ggf. Wert in einem Objektarray, wobei im Array das erste
	 * 	Element Name und das zweite Element der Typ ist. Falls es einen dritten
	 * 	Eintrag gibt, kodiert er über den Typen den Wert als Objekt.
	 */
	public Object[] open(Object[] startWerte, boolean centerOnShell)
	{
		// At least name and type are required, and a third element switches on the value field.
		if (startWerte == null || startWerte.length < 2)
			throw new IllegalArgumentException("startWerte ist ungültig");
		
		// Dialog erzeugen
		shell = new Shell(getParent(), SWT.TITLE | SWT.BORDER
			| SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setImages(new Image[] {Images.logo16, Images.logo32});
		
		// GUI erzeugen
		macheGui(startWerte);

		// Dialog starten
		ergebnis = null;
		Display display = shell.getDisplay();
		// Packing first gives the shell its final size, which the positioning needs.
		shell.pack();
		if (centerOnShell)
		{
			SWTUtils.positioniereShell(shell, getParent());
		}
		else
		{
			Point mousePos = display.getCursorLocation();
			SWTUtils.positioniereShell(shell, mousePos);
		}
		// ergebnis stays null until OK sets it, so closing the window with its close box returns
		// null just like Abbrechen.
		shell.open();
		
		// Durch Nachrichtenverteiler laufen lassen, damit überhaupt Aktionen
		// stattfinden können.
		while (!shell.isDisposed())
		{
			// Blocks until a button or the close box disposes the shell; open returns only then.
			if (!display.readAndDispatch()) display.sleep();
		}
		
		// Dialogergebnis zurückgeben
		return ergebnis;
	}
	
	
	/**
	 * Generiert den gesamten GUI-Aufbau des Fensters.
	 * 
	 * @param startWerte Name, Typ und ggf. Wert des betreffenden BenamtenWertes,
	 * 	bzw. der neue Name und Typ. Muss ein Objektarray sein, dessen erstes
	 * 	Element ein String für den Namen, sein zweites Element ein Class-Objekt
	 * 	für den Typen ist. Bei der Variablenbearbeitung gibt es ein drittes
	 * 	Element für den Wert als x-beliebiges Objekt
	 */
	private void macheGui(Object[] startWerte)
	{
		Label lblName = new Label(shell, SWT.NONE);
		lblName.setText("&Name:");
		txtName = new Text(shell, SWT.BORDER | SWT.SINGLE);
		txtName.setText((String)startWerte[0]);
		txtName.selectAll();
		
		Label lblTyp = new Label(shell, SWT.NONE);
		lblTyp.setText("&Typ:");
		comboTyp = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboTyp.setVisibleItemCount(TYPEN.length);
		
		for (int i = 0; i < TYPEN.length; i++)
		{
			comboTyp.add(Wert.typToString(TYPEN[i]));
			// Matching is by class identity, so only the exact classes in TYPEN are found. The
			// combo index then equals the TYPEN index, which the OK handler relies on when it
			// reads getSelectionIndex.
			if ((Class)startWerte[1] == TYPEN[i]) comboTyp.select(i);
		}
		
		// A type outside TYPEN leaves nothing selected and aborts before the dialog opens. Because
		// the combo is read-only, the selection stays within TYPEN afterwards.
		if (comboTyp.getSelectionIndex() == -1)
			throw new RuntimeException("Unbekannter Typ: " + startWerte[1]);
		
		// WERT-INHALT
		Label lblWert = null;
		txtWert = null;
		
		// The value field exists only when a third start value is given. The OK handler and the
		// layout test txtWert for null to know which case applies.
		if (startWerte.length >= 3)
		{
			lblWert = new Label(shell, SWT.NONE);
			lblWert.setText("&Wert:");
			txtWert = new Text(shell, SWT.BORDER | SWT.SINGLE);
			txtWert.setText(startWerte[2].toString());
		}
		
		// Komposit für Buttons erzeugen
		Composite buttonCompo = new Composite(shell, SWT.NONE);
		RowLayout buttonsLayout = new RowLayout(SWT.HORIZONTAL);
		buttonsLayout.spacing = 5;
		buttonsLayout.fill = true;
		buttonsLayout.marginLeft = 0;
		buttonsLayout.marginTop = 0;
		buttonsLayout.marginRight = 0;
		buttonsLayout.marginBottom = 0;
		buttonCompo.setLayout(buttonsLayout);
		
		// OK-Button erzeugen
		btnOk = new Button(buttonCompo, SWT.PUSH);
		btnOk.setText("&OK");
		// Enter in any field triggers the OK handler.
		shell.setDefaultButton(btnOk);
		btnOk.addSelectionListener(new SelectionAdapter()
		{
			// Implementiert die Aktionen, die der OK-Button ausführt. Setzt
			// ergebnis auf das Ergebnis des Dialogs und schließt den Dialog.
			public void widgetSelected(SelectionEvent evt)
			{
				// The name is trimmed both for the check and in the result, so surrounding spaces
				// are never stored.
				if (!BenamterWert.isGueltigerBezeichner(txtName.getText().trim()))
				{
					SWTUtils.zeigeWarnungBox(shell, "\"" + txtName.getText().trim()
						+ "\" ist kein gültiger Bezeichnername");
					return;
				}

				Object wert = null;
				if (txtWert != null)
				{
					try
					{
						// The text is converted to the selected type. On failure the warning is
						// shown and the dialog stays open with the input unchanged.
						wert = new Wert(TYPEN[comboTyp.getSelectionIndex()],
							txtWert.getText()).getWert();
					}
					catch (Wert.ConvertException e)
					{
						SWTUtils.zeigeWarnungBox(shell, e.getMessage());
						return;
					}
				}
				
				// wert stays null only when there is no value field, so the result then has two
				// elements like the input, otherwise three.
				if (wert == null)
				{
					ergebnis = new Object[] {txtName.getText().trim(),
						TYPEN[comboTyp.getSelectionIndex()]};
				}
				else
				{
					ergebnis = new Object[] {txtName.getText().trim(),
						TYPEN[comboTyp.getSelectionIndex()], wert};
				}
				
				shell.close();
			}
		});

		// Abbrechen-Button erzeugen
		btnAbbrechen = new Button(buttonCompo, SWT.PUSH);
		btnAbbrechen.setText("&Abbrechen");
		btnAbbrechen.addSelectionListener(new SelectionAdapter()
		{
			// Implementiert die Aktionen, die der Abbrechen-Button ausführt.
			// Setzt ergebnis auf null (Abbruch) und schließt den Dialog.
			public void widgetSelected(SelectionEvent evt)
			{
				ergebnis = null;
				shell.close();
			}
		});
		
		// LAYOUT
		shell.setLayout(new GridLayout(2, false));
		GridData gd;
		
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblName.setLayoutData(gd);
		
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblTyp.setLayoutData(gd);
		
		if (txtWert != null)
		{
			gd = new GridData();
			gd.horizontalAlignment = GridData.END;
			lblWert.setLayoutData(gd);
		}
		
		// A width hint of 150 pixels gives the entry column its packed width; the labels keep
		// their natural width.
		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		txtName.setLayoutData(gd);

		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		comboTyp.setLayoutData(gd);
		
		if (txtWert != null)
		{
			gd = new GridData(150, SWT.DEFAULT);
			gd.horizontalAlignment = SWT.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = true;
			txtWert.setLayoutData(gd);
		}
		
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		gd.verticalAlignment = SWT.FILL;
		gd.horizontalSpan = 2;
		// The button row spans both grid columns and is right-aligned.
		buttonCompo.setLayoutData(gd);
	}
}
