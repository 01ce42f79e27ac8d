/*
 * Shows everything written to System.out in a read-only, scrollable text field inside a bordered
 * ViewForm. A header label sits at the top left, and a save/close toolbar sits at the top center.
 * connect() replaces System.out with a PrintStream over the inner MyOutputStream, which appends
 * each written byte range on the UI thread and scrolls to the end. disconnect() restores the
 * stream that was System.out when this object was created. A focus listener on the panel and on
 * all controls built in macheGui repaints the header gradient, so it shows whether focus lies
 * anywhere inside the panel.
 */
package vips.gui;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import vips.Vips;

/**
 * Konsole zur Ausgabe des Vips-Interpreters. Wird benutzt, um {@link System#out}
 * umzuleiten.
 */
public class Konsole extends Composite
{
  // ursprünglicher Ausgabekanal
  private PrintStream savedOut = System.out;

  /**
   * Frame that places header at top left, toolBar at top center and the text field as content.
   */
  private ViewForm view;

  // Inhalt von Text
  private Text out;

  // Zeile mit Überschrift + Toolbar
  private CLabel header;
  private ToolBar toolBar;

  // Text speichern
  private ToolItem itemSave;

  // schließen
  private ToolItem itemClose;

  // Constructoren

  /**
   * Mach' ne Konsole.
   */
  public Konsole(Composite parent)
  {
    super(parent, SWT.NONE);
    // GUI aufbauen
    macheGui();

    // Ballonhilfe der Toolbar aktivieren
    new ToolBarHelpEnabler(toolBar);

    // FocusListener anmelden
    FocusListener fl = new FocusListener()
    {
      public void focusGained(FocusEvent evt)
      {
        updateHeader();
      }

      public void focusLost(FocusEvent evt)
      {
        updateHeader();
      }
    };
    // Runs after macheGui because registerWithAll only reaches controls that already exist;
    // controls added later get no focus listener.
    SWTUtils.registerWithAll(this, fl);

    // header initialisieren
    updateHeader();
  }

  // Public Methoden

  /**
   * Verbindet System.out mit der Konsole.
   */
  public void connect()
  {
    // Each call installs a new stream, but savedOut is not touched, so disconnect still restores
    // the original output.
    System.setOut(new PrintStream(new MyOutputStream()));
  }

  /**
   * Verbindet den PrintStream wieder mit dem Standard-Ausgabekanal.
   */
  public void disconnect()
  {
    // Restores the stream captured at construction time, which is not necessarily the one active
    // just before connect.
    System.setOut(savedOut);
  }

  /**
   * GUI aufbauen
   */
  private void macheGui()
  {
    // Komposition erzeugen
    setLayout(new FillLayout());
    view = new ViewForm(this, SWT.BORDER);
    // Puts the toolbar on its own row below the header instead of beside it.
    view.setTopCenterSeparate(true);

    // Text
    out = new Text(view, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
    // The greeting is part of the text content, so actionSave writes it into the file as well.
    out.setText("Wilkommen bei Vips 1.1 !!\n\n");
    view.setContent(out);

    // Label
    header = new CLabel(view, SWT.LEFT);
    view.setTopLeft(header);
    header.setText("Konsole");
    header.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(MouseEvent evt)
      {
        // Clicking the header moves focus into the text field, which fires the focus listener and
        // so recolors the header.
        setFocus();
      }
    });

    // Toolbar
    toolBar = new ToolBar(view, SWT.FLAT);
    view.setTopCenter(toolBar);

    itemSave = new ToolItem(toolBar, SWT.PUSH);
    // Balloon help text stored under the property key that the ToolBarHelpEnabler created in the
    // constructor looks up.
    itemSave.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, "Öffnet einen Dialog, in dem\nSie eine Datei auf ihrer Festplatte auswählen können.\nIn diese Datei wird dann der Inhalt der Konsole als\nText gespeichert.");
    itemSave.setImage(Images.speichern);
    itemSave.setToolTipText("Text der Konsole speichern");
    itemSave.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent evt)
      {
        actionSave();
      }
    });

    new ToolItem(toolBar, SWT.SEPARATOR);

    itemClose = new ToolItem(toolBar, SWT.PUSH);
    itemClose.setData(ToolBarHelpEnabler.HELP_TEXT_PROP, "Schließt die Konsole.\nOb die Konsole angezeigt wird oder nicht, können Sie jederzeit\nüber den Menüpunkt \"Optionen->Konsole anzeigen\" ändern.");
    itemClose.setImage(Images.schliessen);
    itemClose.setToolTipText("Konsole schließen");
    itemClose.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent evt)
      {
        // The button is only reachable while the console is shown, so toggling here hides it.
        Vips.getMainShell().toggleKonsoleVisible();
      }
    });
  }

  public Text getTextControl()
  {
    return out;
  }

  /**
   * Header an den Fokuszustand anpassen.
   */
  private void updateHeader()
  {
    // Checks the whole widget tree recursively, so focus in the text field also counts.
    if (SWTUtils.isFocusInComposite(this))
    {
      // Vertical gradient from white to Vips.VIEW_COLOR over the full label height (100 percent),
      // marking the focused state.
      header.setBackground(new Color[]
      {
          getDisplay().getSystemColor(SWT.COLOR_WHITE),
          Vips.VIEW_COLOR
      }, new int[]
      { 100 }, true);
    }
    else
    {
      // Without focus the gradient ends in the normal widget background, so the header looks
      // inactive.
      header.setBackground(new Color[]
      {
          getDisplay().getSystemColor(SWT.COLOR_WHITE),
          getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) }, new int[]
      { 100 }, true);
    }
  }

  /**
   * DateiSpeichern-Dialog öffnen, Konsole speichern.
   */
  public void actionSave()
  {
    FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
    fd.setFilterPath(System.getProperty("user.dir"));
    fd.setFilterExtensions(new String[]
    {
        "*.txt", "*.*"
    });
    fd.setFilterNames(new String[]
    {
        "Textdatei (*.txt)",
        "Alle Dateien"
    });
    // Returns null if the user cancels, and then nothing is written.
    String filename = fd.open();

    if (filename != null)
    {
      // The file is closed also when writing fails.
      try (FileWriter fw = new FileWriter(filename))
      {
        fw.write(out.getText());
      }
      catch (IOException e)
      {
        // Failures are reported in a dialog instead of being thrown to the caller.
        SWTUtils.zeigeFehlerBox(getShell(), "I/O-Fehler beim Speichern: " + e);
      }
    }
  }

  /**
   * Setzt den Eingabefokus.
   */
  public boolean setFocus()
  {
    // Focus goes to the text field, so hatFocus returns true afterwards if this succeeded.
    return out.setFocus();
  }

  /**
   * true, wenn das Textfeld den Eingabefokus hat.
   */
  public boolean hatFocus()
  {
    return out.isFocusControl();
  }

  /**
   * OutputStream, der im UI-Thread in out
   * schreibt.
   */
  private class MyOutputStream extends OutputStream
  {
    MyOutputStream()
    {
    }

    /**
     * @see OutputStream#write(byte[])
     */
    public void write(final byte[] b)
    {
      write(b, 0, b.length);
    }

    /**
     * @see OutputStream#write(byte[], int, int)
     */
    public void write(final byte[] b, final int off, final int len)
    {
      // syncExec blocks the printing thread until the UI thread has appended the text; when called
      // from the UI thread itself it runs at once.
      getDisplay().syncExec(new Runnable()
      {
        public void run()
        {
          // Bytes are decoded with the platform default charset, separately for each write call.
          String str = new String(b, off, len);
          out.append(str);
          // Asking for the largest possible top line scrolls the view so the newest output is
          // visible.
          out.setTopIndex(Integer.MAX_VALUE);
        }
      });
    }

    /**
     * @see OutputStream#write(int)
     */
    public void write(int b)
    {
      // Keeps only the low 8 bits as the OutputStream contract requires, e.g. 0x141 becomes 0x41.
      write(new byte[]
      { (byte) (b & 0xFF) }, 0, 1);
    }
  }
}
