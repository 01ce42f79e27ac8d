/*
 * Panel that edits a call statement: the name of the called operation, an optional variable that
 * receives the return value, and a table of named arguments. The widgets are filled from the
 * statement when the panel is built, but the statement itself is changed only in okGeklickt, which
 * writes all fields back at once. Adding or editing a row opens ArgumentDlg with the operation
 * currently named in the combo. That operation is looked up first in the project, then in the
 * library, so the parameter suggestions follow what the user typed. A DocShell shows documentation
 * for the typed operation name, follows the enclosing shell's bounds and is disposed with the
 * panel.
 */
package vips.gui.eigenschaften;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import vips.model.AufrufAnweisung;
import vips.model.Lib;
import vips.model.Operation;
import vips.model.Struktogramm;
import vips.model.ausdruck.Ausdruck;

/** Panel zum editieren einer Operations-Aufruf-Anweisung */
class AufrufPanel extends EigenschaftenPanel {

   /**
    * The statement being edited. It is never null after construction and is written only in
    * okGeklickt.
    */
   private AufrufAnweisung dieAnweisung;

   // GUI-Aufbau
   private Combo comboName;
   private Combo comboRueckgabe;
   private Table tableParams;
   private TableColumn colName, colWert;
   private Button btnHinzufuegen, btnBearbeiten, btnEntfernen;
   /**
    * Separate documentation window, created after the widgets and tied to the panel's lifetime by
    * the dispose listener below.
    */
   private DocShell docShell;
   
   /**
    * Konstruiert mit den Daten der angegebenen AufrufAnweisung ein AufrufPanel.
    * @param dieAnweisung Die Anweisung, über die Informationen geändert werden sollen. Illegal wenn null
    */
   public AufrufPanel(Composite parent, AufrufAnweisung dieAnweisung) {
      super(parent);
      if (dieAnweisung == null) {
         throw new IllegalArgumentException("dieAnweisung ist null");
      }
      this.dieAnweisung = dieAnweisung;
      macheGui();
      // Created after macheGui. The combo's initial setText runs before its modify listener is
      // attached, so updateDocShell never fires before this field is set.
      docShell = new DocShell(getShell());
      addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent evt) {
            // The DocShell is built on the enclosing shell rather than on this panel, so it is
            // disposed explicitly when the panel goes away.
            docShell.dispose();
         }
      });
      // Every move or resize of the enclosing shell recomputes the DocShell bounds, so the window
      // keeps following the dialog.
      getShell().addControlListener(new ControlListener() {
         public void controlMoved(ControlEvent evt) {
            docShell.updateShellBounds();
         }
         public void controlResized(ControlEvent evt) {
            docShell.updateShellBounds();
         }
      });
   }

   private void macheGui() {
      GridLayout layout = new GridLayout(2, false);
      layout.marginHeight = layout.marginWidth = 0;
      setLayout(layout);

      Label lblName = new Label(this, SWT.NONE);
      lblName.setText("&Operation:");
      comboName = new Combo(this, SWT.DROP_DOWN);
      // The suggestions cover library and project operations, but the combo stays editable so any
      // name can be entered.
      comboName.setItems(getAlleOperationsNamen());
      comboName.setText(dieAnweisung.getOperation());
      comboName.setVisibleItemCount(10);
      comboName.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent evt) {
            updateDocShell();
         }
      });

      Label lblRueckgabe = new Label(this, SWT.RIGHT);
      lblRueckgabe.setText("&Rückgabevariable:\n(kann auch leer bleiben)");
      comboRueckgabe = new Combo(this, SWT.DROP_DOWN);
      comboRueckgabe.setItems(getAlleBezeichner(dieAnweisung, true, null));
      // A missing return variable is shown as empty text; okGeklickt maps empty text back to null.
      comboRueckgabe.setText(dieAnweisung.getZuweisung() == null ? "" : dieAnweisung.getZuweisung());

      Group grpArgs = new Group(this, SWT.NONE);
      grpArgs.setText("Ar&gumente");
      grpArgs.setLayout(new GridLayout(3, false));

      tableParams = new Table(grpArgs, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
      tableParams.setHeaderVisible(true);
      tableParams.addSelectionListener(new SelectionAdapter() {
         public void widgetDefaultSelected(SelectionEvent evt) {
            // Double-click or Enter on a row reuses the edit button's handler, which works on the
            // current selection.
            btnBearbeiten.notifyListeners(SWT.Selection, new Event());
         }
      });
      tableParams.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent evt) {
            if (evt.keyCode == SWT.DEL) {
               // The Delete key is forwarded to the remove button, so that button's beep on an
               // empty selection applies here too.
               btnEntfernen.notifyListeners(SWT.Selection, new Event());
            }
         }
      });
      colName = new TableColumn(tableParams, SWT.LEFT);
      colName.setText("Parametername");
      colName.setWidth(100);
      colWert = new TableColumn(tableParams, SWT.LEFT);
      colWert.setText("Wert");
      colWert.setWidth(150);

      btnHinzufuegen = new Button(grpArgs, SWT.PUSH);
      btnHinzufuegen.setText("&Hinzufügen");
      btnHinzufuegen.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent evt) {
            ArgumentDlg dlg = new ArgumentDlg(getShell());
            dlg.setText("Argument Hinzufügen");
            // The operation is resolved at click time from the current combo text. An unknown name
            // yields null, and the dialog then offers no parameter names.
            String[] neu = dlg.open(new String[] { "", "" }, getOperation(comboName.getText()));
            if (neu != null) {
               TableItem item = new TableItem(tableParams, SWT.NONE);
               // The dialog's array fills the columns in order: name first, then value.
               item.setText(neu);
            }

         }
      });

      btnBearbeiten = new Button(grpArgs, SWT.PUSH);
      btnBearbeiten.setText("&Bearbeiten");
      btnBearbeiten.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent evt) {
            int index = tableParams.getSelectionIndex();
            // With no row selected, edit only beeps and opens nothing.
            if (index == -1) {
               getDisplay().beep();
            } else {
               TableItem item = tableParams.getItem(index);
               ArgumentDlg dlg = new ArgumentDlg(getShell());
               dlg.setText("Argument Bearbeiten");
               // The row's current name and value become the dialog's start values; cancel leaves
               // the row unchanged.
               String[] neu = dlg.open(new String[] { item.getText(0), item.getText(1) }, getOperation(comboName.getText()));
               if (neu != null) {
                  item.setText(neu);
               }
            }
         }
      });

      btnEntfernen = new Button(grpArgs, SWT.PUSH);
      btnEntfernen.setText("&Entfernen");
      btnEntfernen.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent evt) {
            int index = tableParams.getSelectionIndex();
            if (index == -1) {
               getDisplay().beep();
            } else {
               tableParams.remove(index);
            }
         }
      });

      // Rows are filled from the statement's arguments in the order its iterator yields them, with
      // each value shown as its expression text.
      for (Iterator it = dieAnweisung.argumenteIterator(); it.hasNext();) {
         String name = (String) it.next();
         Ausdruck wert = dieAnweisung.getArgument(name);
         TableItem item = new TableItem(tableParams, SWT.NONE);
         item.setText(new String[] { name, wert.getAusdruck() });
      }

      // Layout-Magie
      GridData gd = new GridData(SWT.DEFAULT, 100);
      gd.verticalAlignment = SWT.FILL;
      gd.horizontalAlignment = SWT.FILL;
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      gd.horizontalSpan = 3;
      tableParams.setLayoutData(gd);

      gd = new GridData();
      btnHinzufuegen.setLayoutData(gd);
      gd = new GridData();
      btnBearbeiten.setLayoutData(gd);
      gd = new GridData();
      btnEntfernen.setLayoutData(gd);

      gd = new GridData();
      gd.horizontalAlignment = GridData.END;
      lblName.setLayoutData(gd);
      gd = new GridData();
      gd.horizontalAlignment = GridData.END;
      lblRueckgabe.setLayoutData(gd);
      gd = new GridData(150, SWT.DEFAULT);
      gd.horizontalAlignment = SWT.FILL;
      gd.grabExcessHorizontalSpace = true;
      comboName.setLayoutData(gd);
      gd = new GridData(150, SWT.DEFAULT);
      gd.horizontalAlignment = SWT.FILL;
      gd.grabExcessHorizontalSpace = true;
      comboRueckgabe.setLayoutData(gd);

      gd = new GridData();
      gd.horizontalAlignment = SWT.FILL;
      gd.verticalAlignment = SWT.FILL;
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = true;
      // The argument group spans both grid columns below the two name fields and takes all extra
      // space.
      gd.horizontalSpan = 2;
      grpArgs.setLayoutData(gd);
   }

   /** Zeigt die Dokumentation der gewählten Operation im DocShell. */
   public void updateDocShell() {
      // Trims the typed text before showing its documentation; it runs on every modification of
      // the operation combo.
      docShell.zeigeDoc(comboName.getText().trim());
   }
   
   // Liefert die Operation mit dem angegebenen Namen aus der Library oder aus dem Projekt (in der Reihenfolge Projekt, Lib)
   private Operation getOperation(String name) {
      // A project structogram takes precedence over a library operation with the same name; the
      // result is null if neither source has the name.
      Operation op = dieAnweisung.getProjekt().getStruktogramm(name);
      if (op == null) {
         op = Lib.getSingleton().getOperation(name);
      }
      return op;
   }

   // Liefert einen Array mit den Namen aller aufrufbaren Operationen
   private String[] getAlleOperationsNamen() {
      // Library names are added first, then project names, and the whole list is sorted. A name
      // present in both sources appears once per source.
      List namen = new ArrayList();
      for (Iterator it = Lib.getSingleton().iterator(); it.hasNext();) {
         Operation op = (Operation) it.next();
         namen.add(op.getName());
      }
      for (Iterator it = dieAnweisung.getProjekt().iterator(); it.hasNext();) {
         Struktogramm s = (Struktogramm) it.next();
         namen.add(s.getName());
      }
      // Case-insensitive order, e.g. "print" and "Add" become Add, print.
      Collections.sort(namen, new Comparator() {
         public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.compareToIgnoreCase(s2);
         }
      });
      return (String[]) namen.toArray(new String[0]);
   }

   public boolean okGeklickt() {
      // Writes everything back in one pass. The operation name and return variable are trimmed,
      // and a blank return variable is stored as null.
      dieAnweisung.setOperation(comboName.getText().trim());
      dieAnweisung.setZuweisung(comboRueckgabe.getText().trim().equals("") ? null : comboRueckgabe.getText().trim());
      // Old arguments are cleared first, so removed rows disappear and renamed rows do not leave
      // their old name behind.
      dieAnweisung.alleArgumenteEntfernen();
      TableItem[] items = tableParams.getItems();
      for (int i = 0; i < items.length; i++) {
         TableItem item = items[i];
         // Each row becomes a new Ausdruck built from its value text and keyed by the trimmed
         // name. Rows are applied in table order.
         dieAnweisung.setArgument(item.getText(0).trim(), new Ausdruck(item.getText(1)));
      }
      // Returns true unconditionally; this panel performs no validation of its own.
      return true;
   }

   public String getTitel() {
      return "Aufruf";
   }
}
