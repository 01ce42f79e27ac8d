package vips.gui.eigenschaften;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import vips.model.ForAnweisung;
import vips.model.ausdruck.Ausdruck;

/**
 * Dieses Panel dient zum Eintragen der Eigenschaften von Zählschleife-Anweisungen.
 *
 */
class ForPanel extends EigenschaftenPanel {
	private ForAnweisung dieAnweisung;
	private Combo comboVarName;
	private Text txtStartAusdruck;
	private Text txtEndAusdruck;
	private Combo comboRichtung;
	private Text txtSchrittweite;
	
	/**
	 * Erzeugt ein neues <code>ForPanel</code>.
	 * @param parent das Panel, in dem es angezeigt wird
	 * @param dieAnweisung die Anweisungen, deren Einstellungen bearbeitet werden sollen
	 */
	public ForPanel(Composite parent, ForAnweisung dieAnweisung) {
		// The null check runs only after the superclass constructor. It must come before
		// macheGui(), which reads the statement right away.
		super(parent);
		if (dieAnweisung == null)
			throw new IllegalArgumentException("dieAnweisung ist null");
		this.dieAnweisung = dieAnweisung;
		
		macheGui();
	}
	
	private void macheGui() {
		GridLayout layout = new GridLayout(2,false);
		layout.marginHeight = layout.marginWidth = 0;
		setLayout(layout);
		
		//Varname
		Label lblVarName = new Label(this, SWT.NONE);
		lblVarName.setText("&Variable:");
		comboVarName = new Combo(this, SWT.DROP_DOWN);
		// Only identifiers of type Integer are offered. The combo is not READ_ONLY, so any name
		// can still be typed; okGeklickt trims it.
		comboVarName.setItems(
			EigenschaftenPanel.getAlleBezeichner(dieAnweisung, true, Integer.class));
		comboVarName.setText(dieAnweisung.getZaehlVarName());
		
		//Startausdruck
		Label lblStartAusdruck = new Label(this, SWT.NONE);
		lblStartAusdruck.setText("&Startausdruck:");
		txtStartAusdruck = new Text(this, SWT.SINGLE | SWT.BORDER);
		txtStartAusdruck.setText(dieAnweisung.getStartAusdruck().getAusdruck());
		
		//Endausdruck
		Label lblEndAusdruck = new Label(this, SWT.NONE);
		lblEndAusdruck.setText("&Endausdruck:");
		txtEndAusdruck = new Text(this, SWT.SINGLE | SWT.BORDER);
		txtEndAusdruck.setText(dieAnweisung.getEndAusdruck().getAusdruck());
		
		//Durchlaufrichtung
		Label lblRichtung = new Label(this, SWT.NONE);
		lblRichtung.setText("&Zählrichtung:");
		comboRichtung = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboRichtung.setItems(new String[] {"Hoch", "Runter"});
		// HOCH shows "Hoch" and every other value shows "Runter". On OK, "Runter" is stored
		// as RUNTER, so a direction such as 0 comes back as RUNTER.
		if (dieAnweisung.getRichtung() == ForAnweisung.HOCH) {
			comboRichtung.select(0);
		}
		else {
			comboRichtung.select(1);
		}
		
		//Schrittweite
		Label lblSchrittweite = new Label(this, SWT.RIGHT);
		lblSchrittweite.setText("Schritt&weite:\n(kann auch leer bleiben,\ndann Standard 1)");
		txtSchrittweite = new Text(this, SWT.SINGLE | SWT.BORDER);
		// A null step width is shown as an empty field. okGeklickt turns an empty or blank field
		// back into null, so the round trip keeps it null.
		txtSchrittweite.setText(dieAnweisung.getSchrittweite() == null ?
			"" : dieAnweisung.getSchrittweite().getAusdruck());
		
		//Layout
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblVarName.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblStartAusdruck.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblEndAusdruck.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblRichtung.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblSchrittweite.setLayoutData(gd);
		
		// The width hint is 150 pixels. The height SWT.DEFAULT lets SWT compute the control's own
		// height.
		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		comboVarName.setLayoutData(gd);
		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		txtStartAusdruck.setLayoutData(gd);
		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		txtEndAusdruck.setLayoutData(gd);
		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		comboRichtung.setLayoutData(gd);
		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		txtSchrittweite.setLayoutData(gd);
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Bei Zählschleifen werden alle Eingaben in die Anweisung übernommen.
	 */
	public boolean okGeklickt() {
		//Eingaben übernehmen
		dieAnweisung.setZaehlVarName(comboVarName.getText().trim());
		dieAnweisung.getStartAusdruck().setAusdruck(txtStartAusdruck.getText());
		dieAnweisung.getEndAusdruck().setAusdruck(txtEndAusdruck.getText());
		// Only the step width is trimmed before it is stored. The start and end texts are stored
		// exactly as typed.
		if (txtSchrittweite.getText().trim().equals(""))
			dieAnweisung.setSchrittweite(null);
		else
			dieAnweisung.setSchrittweite(new Ausdruck(txtSchrittweite.getText().trim()));
		// The READ_ONLY combo always has an item selected by macheGui(), so the index can only be
		// 0 or 1.
		switch (comboRichtung.getSelectionIndex()) {
			case 0:
				dieAnweisung.setRichtung(ForAnweisung.HOCH);
				break;
			case 1:
				dieAnweisung.setRichtung(ForAnweisung.RUNTER);
				break;
			default:
				//kann nicht passieren, nur einer der obigen Fälle trifft ein
				throw new RuntimeException("Komischer Itemindex: "+comboRichtung.getSelectionIndex());
		}
		// No input is checked here, so OK always accepts.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * Hier "Zählschleife".
	 */
	public String getTitel() {
		return "Zählschleife";
	}
}
