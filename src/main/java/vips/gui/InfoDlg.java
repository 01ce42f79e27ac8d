/*
 * Shows a modal about dialog with a splash image, a read-only info text and two buttons, and
 * blocks the caller until the shell is closed. open creates the shell and the resources it owns
 * (hand cursor, splash image, and through macheGui a bold font). It registers a dispose listener
 * that frees all three, builds the widgets, centers the shell and runs its own event loop.
 * Clicking the image label or the Feedback button hands a link to the system's default program,
 * and either shows a message box if launching fails.
 */
package vips.gui;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import vips.Vips;

public class InfoDlg extends Dialog {

  /**
   * Shown centered and bold in a multi-line read-only field, so its embedded line breaks are kept.
   */
  private static final String INFO_TEXT =
    "Das Programm darf kostenlos genutzt\nund weitergegeben werden.\nEs wird allerdings erwartet, insbesondere von\n" +
    "Institutionen (z.B. Firmen und Schulen),\ndass Sie die Weiterentwicklung des Programms mit\neiner kleinen Spende unterstützen:\n" +
    "Konto-Nr: 123 45 67 890\nBeispielbank, BLZ: 1 234 56 78";

  public InfoDlg(Shell parent) {
    super(parent);
  }

  private Shell shell;
  /**
   * Created in open or macheGui and freed only by the dispose listener, so they live as long as
   * the shell.
   */
  Image img;
  Font font;
  Cursor handCursor;
  
  public void open() {
    shell = new Shell(getParent(),  SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
    shell.setText("Info über Vips 1.1");
    shell.setImages(new Image[] {Images.logo16, Images.logo32});
    Display display = shell.getDisplay();
    handCursor = new Cursor(display, SWT.CURSOR_HAND);
  
    // The stream is closed once the image is read.
    try (InputStream splash = Vips.class.getResourceAsStream("/img/splash.jpg")) {
      img = new Image(display, splash);
    } catch (IOException e) {
      // the image is read already; only closing the stream failed
    }
    // The listener dereferences img, font and handCursor, so all three must exist before the shell
    // can be disposed; font is set only in macheGui, which runs right after this registration.
    shell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent evt) {
        img.dispose();
        font.dispose();
        handCursor.dispose();
      }
    });
    
    macheGui();

    shell.pack();
    shell.pack();
    // Centers on the whole display, not on the parent: a 1920-pixel-wide display and a
    // 400-pixel-wide shell give x = (1920 - 400) / 2 = 760.
    Rectangle screenBounds = display.getBounds();
    shell.setLocation((screenBounds.width - shell.getBounds().width) / 2, (screenBounds.height - shell.getBounds().height) / 2);
  
    shell.open();
    // This local event loop makes open return only after the shell is disposed, whether through OK
    // or the window's close button.
    while(!shell.isDisposed()) {
      if(!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }
  
  private Label lblImg;
  private Text txtInfos;
  private Button btnOk;
  private Button btnFeedback;
  
  private void macheGui() {
    lblImg = new Label(shell, SWT.NONE);
    lblImg.setImage(img);
    lblImg.setCursor(handCursor);
    lblImg.setToolTipText("Mausklick, um die Homepage zu öffnen");
    lblImg.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent evt) {
        // Program.launch returns false when nothing could be started; the warning then goes to the
        // main shell rather than this dialog.
        if (!Program.launch("http://www.vips-homepage.example/vips/index.html")) {
          SWTUtils.zeigeWarnungBox(Vips.getMainShell().getShell(), "Konnte Homepage nicht anzeigen.\n\nDamit die Homepage angezeigt werden kann, muss ein HTML-Browser installiert sein.");
        }
      }
    });
    
    txtInfos = new Text(shell, SWT.CENTER | SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
    Font oldFont = txtInfos.getFont();
    // Builds a bold copy of the field's default font from the name and height of its first
    // FontData.
    font = new Font(shell.getDisplay(), oldFont.getFontData()[0].getName(), oldFont.getFontData()[0].getHeight(), SWT.BOLD);

    txtInfos.setFont(font);
    txtInfos.setText(INFO_TEXT);
    
    Composite compoButtons = new Composite(shell, SWT.NONE);
    
    btnOk = new Button(compoButtons, SWT.PUSH);
    btnOk.setText("&OK");
    btnOk.setFocus();
    // As default button, OK is triggered by Enter.
    shell.setDefaultButton(btnOk);
    btnOk.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        shell.close();
      }
    });
    
    // The separator's height hint of 1 is stretched to the button height because the row layout
    // below sets fill.
    new Label(compoButtons, SWT.VERTICAL | SWT.SEPARATOR).setLayoutData(new RowData(SWT.DEFAULT, 1));

    btnFeedback = new Button(compoButtons, SWT.PUSH);
    btnFeedback.setText("&Feedback...");
    btnFeedback.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        if (!Program.launch("mailto:feedback@vips-homepage.example?subject=Vips ist super!")) {
          SWTUtils.zeigeFehlerBox(shell, "Konnte E-Mail-Programm nicht starten.");
        }
      }
    });
    
    // Positionierung und Anordnung festlegen
    shell.setLayout(new GridLayout(1, false));
    
    GridData gd = new GridData();
    gd.horizontalAlignment = GridData.CENTER;
    gd.verticalAlignment = GridData.CENTER;
    lblImg.setLayoutData(gd);
    
    gd = new GridData();
    gd.horizontalAlignment = GridData.FILL;
    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    txtInfos.setLayoutData(gd);

    gd = new GridData ();
    gd.horizontalAlignment = GridData.CENTER;
    gd.verticalAlignment = GridData.FILL;
    compoButtons.setLayoutData(gd);

    RowLayout layout = new RowLayout(SWT.HORIZONTAL);
    layout.fill = true;
    compoButtons.setLayout(layout);
  }
}
