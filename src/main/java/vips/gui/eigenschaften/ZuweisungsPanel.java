/*
 * Edits an assignment statement: macheGui fills an editable combo with the identifiers from
 * getAlleBezeichner and a text field with the current expression, laid out in a two-column grid.
 * The statement itself changes only when okGeklickt copies the field contents back into it.
 */
package vips.gui.eigenschaften;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import vips.model.ZuweisungsAnweisung;

class ZuweisungsPanel extends EigenschaftenPanel {
	
	// Die Instanzvariablen
	
	private ZuweisungsAnweisung dieAnweisung;
	/**
	 * DROP_DOWN without READ_ONLY, so a name not in the list can also be typed.
	 */
	private Combo comboVarName;
	private Text txtAusdruck;

	public ZuweisungsPanel(Composite parent,
			ZuweisungsAnweisung dieAnweisung) {
		super(parent);
		
		// Checked before macheGui, which reads the statement right away.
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
		
		Label lblVarName = new Label(this, SWT.NONE);
		lblVarName.setText("&Variable:");
		
		comboVarName = new Combo(this,
				SWT.DROP_DOWN);
		comboVarName.setItems(getAlleBezeichner(
				dieAnweisung, true, null));
		// Set after setItems, so the current name shows even if it is not among the offered
		// identifiers.
		comboVarName.setText(dieAnweisung.getVariablenName());

		Label lblAusdruck = new Label(this, SWT.NONE);
		lblAusdruck.setText("Aus&druck:");
	
		txtAusdruck = new Text(this, SWT.SINGLE | SWT.BORDER);
		txtAusdruck.setText(dieAnweisung.getAusdruck().getAusdruck());

		// Widgets anordnen
		
		GridData gd;
		
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblVarName.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		lblAusdruck.setLayoutData(gd);

		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		comboVarName.setLayoutData(gd);

		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		txtAusdruck.setLayoutData(gd);
	}
	
	public boolean okGeklickt() {

		// Only the variable name is trimmed; the expression is stored exactly as typed, and
		// nothing is checked, so true is always returned.
		dieAnweisung.setVariablenName(comboVarName.getText().trim());
		dieAnweisung.getAusdruck().setAusdruck(txtAusdruck.getText());
		
		return true;
	}

	public String getTitel() {
		return "Zuweisung";
	}
}
