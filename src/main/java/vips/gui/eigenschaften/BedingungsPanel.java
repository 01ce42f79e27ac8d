/*
 * Panel that edits the condition of an if, while or until statement through a single text field.
 * The field starts with the condition's current expression text. okGeklickt writes the typed text
 * back into that same expression object.
 */
package vips.gui.eigenschaften;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import vips.model.BedingungsAnweisung;
import vips.model.IfAnweisung;
import vips.model.UntilAnweisung;
import vips.model.WhileAnweisung;
import vips.model.ausdruck.Ausdruck;

class BedingungsPanel extends EigenschaftenPanel {

   private BedingungsAnweisung dieAnweisung;

   // GUI-Aufbau
   private Text txtBedingung;
   
   /**
    * Konstruiert ein BedingungsPanel mit den Daten der angegebenen Anweisung
    * @param dieAnweisung Die Anweisung, über die Informationen geändert werden sollen. Illegal wenn null
    */
   public BedingungsPanel(Composite parent, BedingungsAnweisung dieAnweisung) {
      super(parent);
      if (dieAnweisung == null) {
         throw new IllegalArgumentException("dieAnweisung ist null");
      }
      this.dieAnweisung = dieAnweisung;
      macheGui();
   }

   private void macheGui() {
      GridLayout layout = new GridLayout(2, false);
      layout.marginHeight = layout.marginWidth = 0;
      setLayout(layout);

      Label lblBedingung = new Label(this, SWT.NONE);
      lblBedingung.setText("&Bedingung:");
      String bedingung = dieAnweisung.getBedingung().getAusdruck();

      txtBedingung = new Text(this, SWT.BORDER | SWT.SINGLE);
      txtBedingung.setText(bedingung);
      // All text is selected, so typing replaces the old condition at once.
      txtBedingung.selectAll();

      // Layout-Magie
      GridData gd = new GridData();
      gd.horizontalAlignment = GridData.END;
      lblBedingung.setLayoutData(gd);
      gd = new GridData(150, SWT.DEFAULT);
      gd.horizontalAlignment = SWT.FILL;
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      txtBedingung.setLayoutData(gd);
   }


   public boolean okGeklickt() {
      Ausdruck bedingung = dieAnweisung.getBedingung();
      // Changes the existing Ausdruck in place instead of giving the statement a new one. The text
      // is stored as typed, without trimming.
      bedingung.setAusdruck(txtBedingung.getText());
      return true;
   }

   public String getTitel() {
      // The title follows the runtime type of the statement. Any other BedingungsAnweisung subtype
      // throws a RuntimeException naming its class.
      if (dieAnweisung instanceof IfAnweisung) {
         return "Verzweigung";
      } else if (dieAnweisung instanceof WhileAnweisung) {
         return "While-Schleife";
      } else if (dieAnweisung instanceof UntilAnweisung) {
         return "Until-Schleife";
      } else {
         throw new RuntimeException("Unbekannter Anweisungstyp: " + dieAnweisung.getClass());
      }
   }
}
