/*
 * Modal SWT dialog that lets the user enter or change one argument of a call as a name/value pair.
 * open builds the widgets through macheGui, then runs its own event loop until the shell is
 * disposed, and returns whatever the button listeners left in ergebnis. The name combo is
 * prefilled with the parameter names of the given operation, sorted case-insensitively, but stays
 * editable so any name can be typed. OK closes the shell only once both fields hold non-blank
 * text; otherwise the dialog stays open with a warning.
 */
package vips.gui.eigenschaften;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
import vips.model.Operation;
import vips.model.ParamInfo;

/** Dialog zum hinzufügen bzw. verändern eines Argumentes bei einem Anweisungsaufruf */
class ArgumentDlg extends Dialog {

   // GUI-Aufbau
   private Shell shell;
   private Combo comboName;
   private Text txtWert;
   private Button btnOk, btnAbbrechen;

   /**
    * Result handed back by open: a two-element array of trimmed name and value after a valid OK,
    * otherwise null, either after cancel or after closing the window through its title bar.
    */
   private String[] ergebnis;

   public ArgumentDlg(Shell parent) {
      super(parent);
   }

   /**
    * Öffnet den Dialog mit einem Argument zum bearbeiten.
    * @param startWerte enthält das Argument, das in dem Dialog bearbeitet werden soll. Illegal wenn leer/null
    * @param operation Die Operation deren aufruf bearbeitet wird (zum Ermitteln der Liste der zur verfügung stehenden Parameter (für die auswahlbox).
    * @return Ein String[] mit 2 Einträge (0-> Argumentname, 1-> Wert) oder null wenn der benutzer abgebrochen hat.
    */
   public String[] open(String[] startWerte, Operation operation) {
      // Both fields are prefilled from indexes 0 and 1, so arrays with fewer than two entries are
      // rejected before any widget is created.
      if (startWerte == null || startWerte.length < 2) {
         throw new IllegalArgumentException("startWerte ist ungültig");
      }
      shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
      shell.setText(getText());
      shell.setImages(new Image[] { Images.logo16, Images.logo32 });

      macheGui(startWerte, operation);

      // Reset before the event loop so that a dialog instance opened a second time returns null
      // unless OK succeeds again.
      ergebnis = null;
      Display display = shell.getDisplay();
      shell.pack();

      // Positionieren:
      SWTUtils.positioniereShell(shell, getParent());
      shell.open();
      // Blocks the caller while dispatching events until the shell is disposed; the OK and cancel
      // listeners close the shell and thereby end this loop.
      while (!shell.isDisposed()) {
         if (!display.readAndDispatch()) {
            display.sleep();
         }
      }
      return ergebnis;
   }

   private void macheGui(String[] startWerte, final Operation operation) {
      Label lblName = new Label(shell, SWT.NONE);
      lblName.setText("&Name:");
      comboName = new Combo(shell, SWT.DROP_DOWN);
      // Without an operation the combo simply has no suggestions, and the user can still type any
      // name.
      if (operation != null) {
         List params = new ArrayList();
         for (Iterator it = operation.parameterIterator(); it.hasNext();) {
            params.add(it.next());
         }
         // Case-insensitive order, e.g. parameters named "b", "A" and "c" are listed as A, b, c.
         Collections.sort(params, new Comparator() {
            public int compare(Object o1, Object o2) {
               ParamInfo p1 = (ParamInfo) o1;
               ParamInfo p2 = (ParamInfo) o2;
               return p1.getName().compareToIgnoreCase(p2.getName());
            }
         });
         for (Iterator it = params.iterator(); it.hasNext();) {
            ParamInfo p = (ParamInfo) it.next();
            comboName.add(p.getName());
         }
      }
      // The start name is set as text, so it shows even when it is not one of the listed
      // parameters.
      comboName.setText(startWerte[0]);

      Label lblWert = new Label(shell, SWT.NONE);
      lblWert.setText("&Wert:");
      txtWert = new Text(shell, SWT.BORDER | SWT.SINGLE);
      txtWert.setText(startWerte[1]);

      // With exactly one candidate parameter and no start name, as when adding, that parameter is
      // preselected and focus moves to the value field. For example, a single parameter "x" gives
      // the name x and a ready value field.
      if (operation != null && comboName.getItemCount() == 1 && comboName.getText().equals("")) {
         comboName.select(0);
         txtWert.selectAll();
         txtWert.setFocus();
      }

      Composite buttonCompo = new Composite(shell, SWT.NONE);
      RowLayout buttonsLayout = new RowLayout(SWT.HORIZONTAL);
      buttonsLayout.spacing = 5;
      buttonsLayout.fill = true;
      buttonsLayout.marginLeft = buttonsLayout.marginTop = buttonsLayout.marginRight = buttonsLayout.marginBottom = 0;
      buttonCompo.setLayout(buttonsLayout);

      btnOk = new Button(buttonCompo, SWT.PUSH);
      btnOk.setText("&OK");
      shell.setDefaultButton(btnOk);
      btnOk.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent evt) {
            // The name is checked before the value, and whitespace-only text counts as empty.
            // After a warning the dialog stays open and ergebnis is left untouched.
            if (comboName.getText().trim().equals("")) {
               SWTUtils.zeigeWarnungBox(shell, "Bitte geben Sie einen Argumentnamen ein");
            } else if (txtWert.getText().trim().equals("")) {
               SWTUtils.zeigeWarnungBox(shell, "Bitte geben Sie einen Wert für das Argument ein");
            } else {
               ergebnis = new String[] { comboName.getText().trim(), txtWert.getText().trim() };
               shell.close();
            }
         }
      });

      btnAbbrechen = new Button(buttonCompo, SWT.PUSH);
      btnAbbrechen.setText("&Abbrechen");
      btnAbbrechen.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent evt) {
            ergebnis = null;
            shell.close();
         }
      });

      // Layout-Magie
      shell.setLayout(new GridLayout(2, false));
      // Two-column grid: the labels are right-aligned in the first column, and the input fields
      // fill the second.
      GridData gd = new GridData();
      gd.horizontalAlignment = GridData.END;
      lblName.setLayoutData(gd);
      gd = new GridData();
      gd.horizontalAlignment = GridData.END;
      lblWert.setLayoutData(gd);
      // Width hint 150 pixels; SWT.DEFAULT leaves the height at its default.
      gd = new GridData(150, SWT.DEFAULT);
      gd.horizontalAlignment = SWT.FILL;
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      comboName.setLayoutData(gd);
      gd = new GridData(150, SWT.DEFAULT);
      gd.horizontalAlignment = SWT.FILL;
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      txtWert.setLayoutData(gd);

      gd = new GridData();
      gd.horizontalAlignment = GridData.END;
      gd.verticalAlignment = SWT.FILL;
      // The button row spans both columns and is aligned to the right edge.
      gd.horizontalSpan = 2;
      buttonCompo.setLayoutData(gd);
   }

}
