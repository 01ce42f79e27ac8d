/*
 * Builds and owns the main window. It reads the recent-files list and its layout from
 * Vips.SETTINGS and creates a project with a "main" structogram. Three nested sash forms hold the
 * structogram list and global variables on the left, and the editor tabs and console on the right.
 * The title is rebuilt from the filename, modified and running flags. Project change listeners set
 * the modified flag, and setIsRunning hides everything but the console while a program runs. When
 * closing is allowed, the shell listener writes the recent files, window bounds, sash weights,
 * console visibility, balloon-help state and editor font back to the settings. runEventLoop
 * dispatches events until the shell is disposed.
 */
package vips.gui;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

import vips.Vips;
import vips.model.Projekt;
import vips.model.Struktogramm;
import vips.model.events.ChangeListener;

/**
 * Hauptfenster.
 */
public class MainShell
{
  private Shell shell;

  private VipsMenu menuBar;

  private VipsToolBar toolBar;

  /**
   * zwischen linkerSash und rechterSash
   */
  private SashForm mainSash;

  // zwischen Liste und GlV
  private SashForm linkerSash;

  // zwischen Editor und Konsole
  private SashForm rechterSash;

  // Editoren
  private TabControl tabs;

  // Liste der Struktogramme
  private StruktogrammList struktoList;

  // GlobVars
  private GlobaleVarsControl globVarsCtrl;

  // Konsole ganz rechts unten
  private Konsole konsole;

  // StatusText unten
  private Label statusBar;

  // vom Model-Layer, das Programm als Ganzes
  private Projekt projekt;

  // die zuletzt geladenen oder gespeicherten Projekte
  private MRUManager mru;

  // geändert und nicht gespeichert
  private boolean modified = false;

  // null: noch nicht gespeichert,
  // sonst der letzte Laden/Speichern-Name
  private String filename = null;

  // true, während ein Programm läuft
  private boolean isRunning = false;

  // Constructor

  /**
   * Erzeugt das Hauptfenster.
   */
  public MainShell(Display display)
  {
    // MRU-Manager
    mru = new MRUManager();

    // Grundmodul
    projekt = new Projekt();
    // Created before the GUI so that its tab can be opened once the project is set.
    Struktogramm mainStrukto = new Struktogramm(projekt, "main");

    // GUI aufbauen
    shell = new Shell(display);
    // With no filename, not modified and not running, the first title reads "Vips - nicht
    // gespeichert".
    updateShellText();

    shell.setImages(new Image[] { Images.logo16, Images.logo32 });
    FormLayout layout = new FormLayout();
    shell.setLayout(layout);

    // Menu
    menuBar = new VipsMenu(shell);

    // Trennlinie zwischen Menu und Toolbar
    Label menuToolBarSeparator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);

    // Toolbar
    toolBar = new VipsToolBar(shell);

    // die SashForms zum Verschieben
    mainSash = new SashForm(shell, SWT.HORIZONTAL | SWT.SMOOTH);
    // Creation order fixes the child order in mainSash: left part at index 0, right part at index
    // 1, matching the weight keys.
    linkerSash = new SashForm(mainSash, SWT.VERTICAL | SWT.SMOOTH);
    rechterSash = new SashForm(mainSash, SWT.VERTICAL | SWT.SMOOTH);

    // Integer.parseInt throws NumberFormatException if a key is missing or not numeric, so the
    // settings must contain every layout key read here.
    mainSash.setWeights(new int[] { Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.MainSash.weight_1")),
        Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.MainSash.weight_2")) });

    // Editor
    tabs = new TabControl(rechterSash);

    // Konsole
    konsole = new Konsole(rechterSash);
    // From here on System.out goes into the console, including the error reports printed by
    // runEventLoop.
    konsole.connect();
    // Konsole ist angezeigt oder nicht?
    konsole.setVisible(Boolean.valueOf(Vips.SETTINGS.getProperty("MainShell.KonsoleVisible")).booleanValue());

    // Weights in creation order: editor tabs first, console second.
    rechterSash.setWeights(new int[] {
        Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.RechterSash.weight_1")),
        Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.RechterSash.weight_2")) });

    // Liste
    struktoList = new StruktogrammList(linkerSash, projekt, tabs);

    // Created after the list, so in the vertical linkerSash the list is on top and the variables
    // below.
    globVarsCtrl = new GlobaleVarsControl(linkerSash, projekt);

    linkerSash.setWeights(new int[] { Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.LinkerSash.weight_1")),
        Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.LinkerSash.weight_2")) });

    // StatusText
    statusBar = new Label(shell, SWT.LEFT);
    // A Font created here is not freed with the label automatically, hence the dispose listener
    // below.
    statusBar.setFont(new Font(display, "Arial", 10, SWT.BOLD));
    // Die Schrift wird mit der Statuszeile freigegeben
    statusBar.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent evt) {
        statusBar.getFont().dispose();
      }
    });

    // Passes the project to the list and variables control and attaches the change listeners that
    // set the modified flag.
    setProjekt(projekt);
    // Tab für das "main"-Struktogramm öffnen
    tabs.oeffneTab(mainStrukto);

    // Layout
    FormData fd;

    // Separator spans the full width at the very top.
    fd = new FormData();
    fd.left = new FormAttachment(0);
    fd.top = new FormAttachment(0);
    fd.right = new FormAttachment(100);
    menuToolBarSeparator.setLayoutData(fd);

    fd = new FormData();
    fd.left = new FormAttachment(0);
    fd.top = new FormAttachment(menuToolBarSeparator);
    fd.right = new FormAttachment(100);
    toolBar.setLayoutData(fd);

    // The sashes fill the space between toolbar and status bar with a 1-pixel margin on every
    // side.
    fd = new FormData();
    fd.left = new FormAttachment(0, 1);
    fd.top = new FormAttachment(toolBar, 1);
    fd.right = new FormAttachment(100, -1);
    fd.bottom = new FormAttachment(statusBar, -1);
    mainSash.setLayoutData(fd);

    // No top attachment, so the status bar keeps its preferred height at the bottom and the sashes
    // take the rest.
    fd = new FormData();
    fd.left = new FormAttachment(0, 1);
    fd.right = new FormAttachment(100, -1);
    fd.bottom = new FormAttachment(100, -1);
    statusBar.setLayoutData(fd);
    // Die ViewForms haben die Größe ihrer Toolbars vor deren Einträgen zwischengespeichert;
    // ohne neue Berechnung bleiben die Toolbars von Liste, Variablen und Konsole unsichtbar.
    shell.layout(true, true);

    // Hauptfenster-zuletzt-Position
    shell.setMaximized(Boolean.valueOf(Vips.SETTINGS.getProperty("MainShell.maximized")).booleanValue());
    // Bounds are applied even when maximized; they are the last normal-size bounds, because
    // closing while maximized does not overwrite them.
    shell.setBounds(Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.x")),
        Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.y")),
        Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.width")),
        Integer.parseInt(Vips.SETTINGS.getProperty("MainShell.height")));

    // Listener anmelden
    
    shell.addShellListener(new ShellAdapter() {
      public void shellClosed(ShellEvent evt) {
        // If actionCheckModified returns false the close is cancelled and no settings are written.
        evt.doit = EventManager.actionCheckModified();
        if (evt.doit) {
          
          // zuletzt bearbeitete Dateien speichern
          mru.speichern();
          Properties p = Vips.SETTINGS;
          
          // Position des Hauptfensters
          p.setProperty("MainShell.maximized", new StringBuffer().append(shell.getMaximized()).toString());
          if(!shell.getMaximized()) {
            p.setProperty("MainShell.x", new StringBuffer().append(shell.getBounds().x).toString());
            p.setProperty("MainShell.y", new StringBuffer().append(shell.getBounds().y).toString());
            p.setProperty("MainShell.width", new StringBuffer().append(shell.getBounds().width).toString());
            p.setProperty("MainShell.height", new StringBuffer().append(shell.getBounds().height).toString());
          }
          // getWeights returns values in child order, so index 0 is the left or top part, as in
          // the constructor.
          p.setProperty("MainShell.MainSash.weight_1", new StringBuffer().append(mainSash.getWeights()[0]).toString());
          p.setProperty("MainShell.MainSash.weight_2", new StringBuffer().append(mainSash.getWeights()[1]).toString());
          p.setProperty("MainShell.LinkerSash.weight_1", new StringBuffer().append(linkerSash.getWeights()[0]).toString());
          p.setProperty("MainShell.LinkerSash.weight_2", new StringBuffer().append(linkerSash.getWeights()[1]).toString());
          p.setProperty("MainShell.RechterSash.weight_1", new StringBuffer().append(rechterSash.getWeights()[0]).toString());
          p.setProperty("MainShell.RechterSash.weight_2", new StringBuffer().append(rechterSash.getWeights()[1]).toString());
          p.setProperty("MainShell.KonsoleVisible", new StringBuffer().append(konsole.isVisible()).toString());
          p.setProperty("MainShell.BalloonHelpVisible", new StringBuffer().append(ToolBarHelpEnabler.isEnabled()).toString()); 
          
          // Editor-Font
          if (Editor.font != null && Editor.font.getFontData().length > 0) {
            FontData fd = Editor.font.getFontData()[0];
            p.setProperty("Editor.Font.Name", fd.getName());
            p.setProperty("Editor.Font.Height", new StringBuffer().append(fd.getHeight()).toString());
            p.setProperty("Editor.Font.Style", new StringBuffer().append(fd.getStyle()).toString());
          }
        }
      }
    });
  }

  // Public Methoden

  private void updateShellText()
  {
    // Example: running, file "a.vips", modified gives "Vips [running] - a.vips [geändert]".
    String s = "Vips ";
    if (isRunning)
      s += "[running] ";
    s += "- ";
    if (filename != null)
      s += filename;
    else
      s += "nicht gespeichert";
    if (modified)
      s += " [geändert]";
    shell.setText(s);
  }

  public StruktogrammList getStruktoList()
  {
    return struktoList;
  }

  public GlobaleVarsControl getGlobVarsControl()
  {
    return globVarsCtrl;
  }

  public TabControl getTabControl()
  {
    return tabs;
  }

  public Konsole getKonsole()
  {
    return konsole;
  }

  public Shell getShell()
  {
    return shell;
  }

  public void toggleKonsoleVisible()
  {
    konsole.setVisible(!konsole.isVisible());
    // Relayout is needed so the editor tabs take over or give back the console's space.
    rechterSash.layout();
  }

  /**
   * @return Diejenige Komponente, die den Tastaturfokus besitzt, 
   * null, wenn irgendein anderes Widget den Focus hat. 
   */
  public Object getFocusControl()
  {
    // Checked in this order, with the displayed editor last; focus in any other widget, such as
    // the toolbar, gives null.
    if (struktoList.hatFocus())
    {
      return struktoList;
    }
    else if (globVarsCtrl.hatFocus())
    {
      return globVarsCtrl;
    }
    else if (konsole.hatFocus())
    {
      return konsole;
    }
    else {
      Editor editor = tabs.getAngezeigtenEditor();
      if(editor != null && editor.hatFocus()) return editor;
    }
    return null;
  }

  public void setIsRunning(boolean b)
  {
    // Calls with the current value do nothing, so the title and layout are only rebuilt on a real
    // change.
    if (b != isRunning)
    {
      isRunning = b;
      updateShellText();
      // While running, the left side, tabs and status bar are hidden, so the console fills the
      // visible area, and the toolbar and menu switch to their running state.
      linkerSash.setVisible(!b);
      tabs.setVisible(!b);
      statusBar.setVisible(!b);
      toolBar.setIsRunning(b);
      menuBar.setIsRunning(b);

      // Only when a run ends does focus return to the editor tabs.
      if (!isRunning)
      {
        // Focus nach Ablauf in Editor setzen
        getTabControl().setFocus();
      }

      // A scroll animation still running would keep GTK from fitting the console's scrollbar to
      // its new size, so it is ended before the layout.
      ScrollBar konsolenLeiste = konsole.getTextControl().getVerticalBar();
      konsolenLeiste.setSelection(konsolenLeiste.getSelection());

      // After visibility changed, each sash and the shell are laid out again so hidden parts
      // release their space to the console.
      linkerSash.layout();
      rechterSash.layout();
      mainSash.layout();
      shell.layout();

      // Konsole ans Ende scrollen, ohne neue Animation
      konsolenLeiste.setSelection(konsolenLeiste.getMaximum());
    }
  }

  public void setFilename(String name)
  {
    filename = name;
    updateShellText();
  }

  public String getFilename()
  {
    return filename;
  }

  public void setModified(boolean m)
  {
    // The title is only rebuilt when the flag really changes.
    if (m != modified)
    {
      modified = m;
      updateShellText();
    }
  }

  /**
   * true, wenn seit dem letzten Speichern etwas am Projekt
   * oder den Struktogrammen geändert wurde.
   */
  public boolean isModified()
  {
    return modified;
  }

  public MRUManager getMRUManager()
  {
    return mru;
  }

  /**
   * Setzt den Text in der Statuszeile.
   */
  public void setStatusText(String text)
  {
    // Null is rejected; an empty string clears the status line.
    if (text == null)
    {
      throw new IllegalArgumentException("text ist null");
    }
    statusBar.setText(text);
  }

  public String getStatusText()
  {
    return statusBar.getText();
  }

  public void setProjekt(Projekt neuesPrj)
  {
    if (neuesPrj == null)
    {
      throw new IllegalArgumentException("neuesPrj ist null");
    }

    projekt = neuesPrj;
    struktoList.setProjekt(projekt);
    globVarsCtrl.setProjekt(projekt);

    projekt.changeListenerHinzufuegen(new ChangeListener()
    {
      public void zustandGeaendert(Object sender)
      {
        setModified(true);
      }
    });

    // Changes to the global variables also count as unsaved changes.
    projekt.getGlobaleVariablen().changeListenerHinzufuegen(new ChangeListener()
    {
      public void zustandGeaendert(Object sender)
      {
        setModified(true);
      }
    });
  }

  public Projekt getProjekt()
  {
    return projekt;
  }

  /**
   * Führt die Ereignisschleife aus, bis die Shell geschlossen wird.
   */
  public void runEventLoop()
  {
    Display display = shell.getDisplay();
    while (!shell.isDisposed())
    {
      try
      {
        // If no event was pending, sleep until the next one arrives instead of busy waiting.
        if (!display.readAndDispatch())
          display.sleep();
      }
      catch (Exception e)
      {
        // The stack trace is turned into text so it can go both to System.out, which is the
        // console after connect, and into the dialog.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();
        System.out.println("ERROR: " + sw.toString());

        // YES ends the process with status -1 at once, without the close-time settings save; NO
        // keeps the loop running.
        switch (SWTUtils.messageBox(shell, SWT.ICON_ERROR | SWT.YES | SWT.NO, "Unerwarteter Fehler",
            "Folgender Fehler ist aufgetreten:\n" + sw.toString()
                + "\nEs wird empfohlen, die Anwendung jetzt zu beenden, "
                + "nicht gespeicherte Daten gehen dabei allerdings verloren.\n" + "Programm jetzt beenden?"))
        {
        case SWT.YES:
          System.exit(-1);
          break;
        }
      }
    }
  }
}
