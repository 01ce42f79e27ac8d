package vips.gui;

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

/**
 * Dialog, um eine abzufragende Text-Eingabe von dem Benutzer zu bekommen (d.h. quasi eine
 * InputBox)
 * 
 */
public class InputDlg extends Dialog {
  /**
   * Modal single-line input box. open blocks until the shell is closed.
   */
  private Shell shell;
  private Label lblMessage;
  private Text txtText;
  private Button btnOk;
  private Button btnAbbrechen;

  /**
   * Set anew by every open call and asked each time OK is pressed.
   */
  private Verifizierer checker;
  private String ergebnis;
  
  /**
   * Erzeugt eine neue Inputbox.
   * 
   * @param parent Parent-Shell
   */
  public InputDlg(Shell parent) {
    super(parent);
  }
  
  /**
   * Zeigt die Inputbox an und wartet, bis sie geschlossen wird.
   * 
   * @param nachricht Nachricht, die angezeigt werden soll.
   * @param text Initialer Text.
   * @param checker Uberprueft, bei Betaetigung des OK-Buttons, ob die Eingabe ok ist
   * @param centerOnShell Zentriere auf die Box auf den Parent-Shell, anderenfalls wird sie
   *  auf die Mausposition zentriert.
   * @return Eingegebener Text, wenn der Benutzer mit OK bestätigte. Null, wenn er den Dialog
   *  anderenfalls mit einem Close verlassen hat. 
   */
  public String open(String nachricht, String text, Verifizierer checker, boolean centerOnShell) {
    // Empty strings are allowed; only null is rejected.
    if (text == null || nachricht == null || checker == null) {
      throw new IllegalArgumentException("parameter ist null");
    }
    this.checker = checker;
  
    shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
    shell.setText(getText());
    shell.setImages(new Image[] {Images.logo16, Images.logo32});
    
    // Gui erzeugen
    macheGui();
    
    // Inhalte setzen
    lblMessage.setText(nachricht);
    txtText.setText(text);
    // The initial text is selected, so typing replaces it.
    txtText.selectAll();
    // Reset on every open, so a reused dialog returns null unless OK is accepted this time.
    this.ergebnis = null;
    
    Display display = shell.getDisplay();
    // Packed first, so the shell size is known before it is positioned.
    shell.pack();
    
    if (centerOnShell) {
      SWTUtils.positioniereShell(shell, getParent());
    }
    else {
      Point mousePos = display.getCursorLocation();
      SWTUtils.positioniereShell(shell, mousePos);
    }

    shell.open();
    
    // Warten, bis der Benutzer die InputBox schliesst
    while(!shell.isDisposed()) {
      if(!display.readAndDispatch()) {
        display.sleep();
      }
    }
    
    // Null after Abbrechen or closing the window. Otherwise it is the text that the checker
    // accepted.
    return ergebnis;
  }
  
  
  private void macheGui() {
    // Erzeuge GUI-Komponenten
    lblMessage = new Label(shell, SWT.NONE);
    
    // Single-line, so Enter triggers the default OK button instead of adding a new line.
    txtText = new Text(shell, SWT.BORDER | SWT.SINGLE);
    
    Composite buttonCompo = new Composite(shell, SWT.NONE);
    
    RowLayout buttonsLayout = new RowLayout(SWT.HORIZONTAL);
    buttonsLayout.spacing = 5;
    buttonsLayout.fill = true;
    buttonsLayout.marginLeft = 0;
    buttonsLayout.marginTop = 0;
    buttonsLayout.marginRight = 0;
    buttonsLayout.marginBottom = 0;
    buttonCompo.setLayout(buttonsLayout);
    
    btnOk = new Button(buttonCompo, SWT.PUSH);
    btnOk.setText("&OK");
    shell.setDefaultButton(btnOk);
    btnOk.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        // The checker gets the shell so it can show its own messages. If it returns false, the
        // dialog stays open with the text unchanged and only beeps.
        if (checker.istEingabeOk(shell, txtText.getText())) {
          ergebnis = txtText.getText();
          shell.close();
        }
        else {
          // Eingabe nicht ok
          shell.getDisplay().beep();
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
    
    
    
    // Positionierung und Anordnung festlegen
    shell.setLayout(new GridLayout(1, false));
    
    GridData gd = new GridData();
    gd.horizontalAlignment = GridData.BEGINNING;
    lblMessage.setLayoutData(gd);
    
    // A width hint of 150 pixels sets the minimum width that pack computes for the text field.
    gd = new GridData(150, SWT.DEFAULT);
    gd.horizontalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    txtText.setLayoutData(gd);

    gd = new GridData ();
    gd.horizontalAlignment = GridData.END;
    gd.verticalAlignment = GridData.FILL;
    gd.horizontalSpan = 2;
    buttonCompo.setLayoutData(gd);
  }
  
  /**
   * Accepts every input, including an empty string.
   */
  public static final Verifizierer STANDARD_VERIFIZIERER = new Verifizierer() {
    public boolean istEingabeOk(Shell shell, String text) {
      return true;
    }
  };
  
  /**
   * Interface zum &uuml;berpr&uuml;fen einer Eingabe in der InputBox.
   */
  public static interface Verifizierer {
    /**
     * &Uuml;berpr&uuml;fe, ob die InputBox ok ist.
     * 
     * @param shell Parent-Shell
     * @param input Eingegebener Text
     * @return <code>true</code>, wenn die Eingabe ok ist, anderenfalls <code>false</code>
     */
    public boolean istEingabeOk(Shell shell, String input);
  }
}
