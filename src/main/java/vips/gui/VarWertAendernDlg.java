/*
 * Modal dialog for editing a Variable's value: open builds the shell, places it at the mouse
 * cursor and runs its own event loop until the shell is disposed, so the call blocks. OK converts
 * the trimmed text into a new instance of the current value's class through its String
 * constructor, or takes a single character when the value is a Character. On success the variable
 * receives the new value and the dialog closes; conversion errors show a warning and keep the
 * dialog open. Cancel closes without changing anything.
 */
package vips.gui;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import vips.model.wert.Variable;
import vips.model.wert.Wert;

/**
 * Zeigt einen Dialog an, in dem der Wert einer Variable verändert werden kann.
 */
class VarWertAendernDlg extends Dialog {

  public VarWertAendernDlg(Shell parent)
  {
    super(parent);
  }

  /**
   * Oeffnet den Dialog.
   */
  public void open(Variable var)
  {
    if (var == null) throw new IllegalArgumentException("var ist null");

    variable = var;
    // APPLICATION_MODAL blocks input to the rest of the application while the loop below runs.
    shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.RESIZE);
    shell.setText("Variablenwert ändern");
    shell.setImages(new Image [] {Images.logo16, Images.logo32});
    macheGui();

    Display display = shell.getDisplay();
    shell.pack();
    Point mousePos = display.getCursorLocation();
    SWTUtils.positioniereShell(shell, mousePos);
    shell.open();
    // Returns only after OK or Cancel closes the shell, or the user closes the window.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  private void macheGui()
  {
    lblUeberschrift = new Label(shell, SWT.NONE);
    lblUeberschrift.setText("Geben Sie einen neuen Wert für die Variable \""
                            + variable.getName()
                            + "\" ein.\n(Typ: "
                            + Wert.typToString(variable.getWert().getClass())
                            + ")");

    txtWert = new Text(shell, SWT.SINGLE|SWT.BORDER);
    // Preselected so typing replaces the old value.
    txtWert.setText(variable.getWert().toString());
    txtWert.selectAll();
      
    Composite buttonCompo = new Composite(shell, SWT.NONE);
    RowLayout buttonsLayout = new RowLayout ( SWT.HORIZONTAL );
    buttonsLayout.spacing = 5;
    buttonsLayout.fill = true;
    buttonsLayout.marginLeft = 0;
    buttonsLayout.marginTop = 0;
    buttonsLayout.marginRight = 0;
    buttonsLayout.marginBottom = 0;
    buttonCompo.setLayout ( buttonsLayout );
    
    btnOk = new Button(buttonCompo,SWT.PUSH);
    btnOk.setText("&OK");
    shell.setDefaultButton(btnOk);
    btnOk.addSelectionListener
    (
    		new SelectionAdapter()
    		{
    			
    			public void widgetSelected(SelectionEvent evt) {
    				Object wert = null;
    				try
    				{
    				// Neuer Wert über den String-Konstruktor des Werttyps, Zeichen direkt
    				if ( variable.getWert().getClass() != Character.class )
    				{
    					// A value class without a public String constructor throws
    					// NoSuchMethodException here, which ends in the generic catch below.
    					Constructor ctor = variable.getWert().getClass().getConstructor(new Class[] { String.class });
    					// Boolean(String) takes every text other than "true" as false; Wert refuses it
    					if ( variable.getWert() instanceof Boolean )
    						new Wert(Boolean.class, txtWert.getText().trim());
    					// E.g. Integer with " 42 " yields 42; "abc" makes the constructor throw,
    					// wrapped as InvocationTargetException.
    					wert = ctor.newInstance(txtWert.getText().trim());
    				}
    				else {
    					// Not trimmed, so a single space is accepted as a character while "ab" is
    					// rejected.
    					if ( txtWert.getText().length() != 1 )
    					{
    						 SWTUtils.zeigeWarnungBox(shell, "Der Wert darf nur aus einem Zeichen bestehen!");
    						 return;
    					}
    					wert = new Character ( txtWert.getText().charAt(0) );
    				}
    				} catch ( InvocationTargetException e )
    				{
			    		// Constructor failures become a warning naming the text and the target
			    		// type; the dialog stays open for correction.
			    		SWTUtils.zeigeWarnungBox
			    		(
			    			shell,
			    			"\"" + txtWert.getText().trim() + "\" kann nicht in "
			    			+ "Wert vom Typ " + Wert.typToString(variable.getWert().getClass())
			    		    + " umgewandelt werden."
			    		);
			    		return;
    				} catch ( Wert.ConvertException e )
    				{
			    		// Thrown by the Wert check for Boolean text; its own message is shown.
			    		SWTUtils.zeigeWarnungBox(shell, e.getMessage());
			    		return;
    				} catch ( Exception e )
    				{
    					// Any other reflective failure is rethrown unchecked, leaving the variable
    					// unchanged.
    					throw new RuntimeException ( "Konnte keine Instanz erzeugen: " + e );
    				}
    				
    			// Reached only after a successful conversion, so the variable never gets a null
    			// value from this dialog.
    			variable.setWert(wert);
    			shell.close();
    	}
    	}
    );

    
    
    btnAbbrechen = new Button(buttonCompo,SWT.PUSH);
    btnAbbrechen.setText("&Abbrechen");
    btnAbbrechen.addSelectionListener
    (
        new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                shell.close();
            }
        }
    );
    
    // One column: heading, then the text field taking spare width and height, then the buttons
    // aligned right.
    GridLayout gridLayout = new GridLayout ( 1, false );
      
    shell.setLayout(gridLayout);

    GridData gd = new GridData();
    lblUeberschrift.setLayoutData(gd);

    gd = new GridData();
    gd.horizontalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    txtWert.setLayoutData(gd);

    gd = new GridData();
    gd.horizontalAlignment = GridData.END;
    gd.grabExcessHorizontalSpace = true;
    buttonCompo.setLayoutData(gd);
  }

  /**
   * Set anew by each open call; macheGui and the OK handler read variable, shell and txtWert.
   */
  private Variable variable;
  private Shell shell;
  private Label lblUeberschrift;
  private Text txtWert;
  private Button btnOk, btnAbbrechen;
}
