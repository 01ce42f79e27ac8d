/*
 * Shows one structogram on a scrollable canvas under a toolbar, and lets the user select, insert,
 * paste, cut, copy and delete its statements or export the drawing as BMP, JPEG or GIF. The
 * constructor creates colours and a back-buffer image, runs the error check and builds the
 * widgets, then registers one change listener on four model sources. Each model change marks the
 * project modified, re-checks errors and redraws. Painting runs onPaint, which sizes the canvas,
 * sets highlight backgrounds and calls internalPaint to draw the info header and the structogram
 * below it. Mouse clicks either place a pending paste statement, select a statement, or create a
 * new one, depending on modus.
 */
package vips.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import vips.Vips;
import vips.gui.eigenschaften.EigenschaftenDlg;
import vips.model.Anweisung;
import vips.model.AnweisungsContainer;
import vips.model.AufrufAnweisung;
import vips.model.BreakAnweisung;
import vips.model.ContinueAnweisung;
import vips.model.Fehler;
import vips.model.ForAnweisung;
import vips.model.IfAnweisung;
import vips.model.ParamInfo;
import vips.model.Struktogramm;
import vips.model.SwitchAnweisung;
import vips.model.UntilAnweisung;
import vips.model.WhileAnweisung;
import vips.model.ZuweisungsAnweisung;
import vips.model.ausdruck.Ausdruck;
import vips.model.events.ChangeListener;
import vips.model.wert.BenamterWert;
import vips.model.wert.Variable;
import vips.model.wert.Wert;

public class Editor
	extends Composite
{
	/**
	 * Editing modes: setModus accepts only these ten values, and in any mode but MODUS_AUSWAHL a
	 * click on a statement inserts a new statement of that kind.
	 */
	public static final int MODUS_AUSWAHL = 1;
	public static final int MODUS_ZUWEISUNG_HINZUFUEGEN = 2;
	public static final int MODUS_AUFRUF_HINZUFUEGEN = 3;
	public static final int MODUS_FOR_HINZUFUEGEN = 4;
	public static final int MODUS_IF_HINZUFUEGEN = 5;
	public static final int MODUS_SWITCH_HINZUFUEGEN = 6;
	public static final int MODUS_UNTIL_HINZUFUEGEN = 7;
	public static final int MODUS_WHILE_HINZUFUEGEN = 8;
	public static final int MODUS_BREAK_HINZUFUEGEN = 9;
	public static final int MODUS_CONTINUE_HINZUFUEGEN = 10;

	/**
	 * Shared by all editors and created by the first constructor call from the settings; the
	 * dispose listener below does not release it.
	 */
	public static Font font = null;

	/**
	 * Margin in pixels; for example the canvas width is 2*RAND plus the wider of the structogram
	 * and the info block.
	 */
	private final int RAND = 10;

		private EditorToolBar toolBar;
		private ScrolledComposite scroller;
			private Canvas canvas;

	/**
	 * Back buffer for double-buffered painting, 500x500 at first; onPaint replaces it when the
	 * canvas outgrows it but never shrinks it.
	 */
	private Image dbImg = null;
	private int modus;
	private Struktogramm struktogramm;
	/**
	 * A single listener instance is added to four sources (structogram, its declared variables,
	 * project, global variables) and removed from the same four on dispose, so removal finds the
	 * same object.
	 */
	private final ChangeListener STRUKTO_LISTENER = new ChangeListener()
	{
		public void zustandGeaendert(Object sender)
		{
			onStruktoChange();
		}
	};
	/**
	 * Selected statement, or null; when null, actionBearbeiten opens the properties of the whole
	 * structogram.
	 */
	private Anweisung auswahl = null;
	/**
	 * Statement highlighted for a runtime error; setAuswahl and setEinzelschrittAnweisung clear
	 * it.
	 */
	private Anweisung laufzeitFehlerAnweisung = null;
	/**
	 * Errors from the last pruefen run; entries whose source is a statement get an icon when
	 * painted and a status-bar text on hover.
	 */
	private List fehler = new ArrayList();
	/**
	 * Statement waiting to be placed by the next click; while it is set, mouse movement leaves the
	 * status text alone.
	 */
	private Anweisung pasteAnweisung = null;
	private Anweisung einzelschrittAnweisung = null;

	private final Cursor CURSOR_PASTE;
	/**
	 * These colours and the cursor belong to this editor and are disposed in its dispose listener.
	 */
	private final Color SCHATTEN1 = new Color(getDisplay(), 150, 150, 150);
	private final Color SCHATTEN2 = new Color(getDisplay(), 210, 210, 210);
	private final Color COLOR_AUSWAHL;
	private final Color COLOR_AUSWAHL_KEIN_FOCUS;
	private final Color COLOR_FEHLER;
	private final Color COLOR_FEHLER_KEIN_FOCUS;
	private final Color COLOR_EINZELSCHRITT;


	public Editor(Composite parent, Struktogramm strukto)
	{
		super(parent, SWT.NONE);

		if (strukto == null)
			throw new IllegalArgumentException("strukto ist null");

		// Font bei Bedarf neu erstellen
		if (font == null)
			font = new Font(getDisplay(), Vips.SETTINGS.getProperty("Editor.Font.Name"),
				Integer.parseInt(Vips.SETTINGS.getProperty("Editor.Font.Height")),
				Integer.parseInt(Vips.SETTINGS.getProperty("Editor.Font.Style")));

		CURSOR_PASTE = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		COLOR_AUSWAHL = new Color(getDisplay(), 200, 200, 255);
		COLOR_AUSWAHL_KEIN_FOCUS = new Color(getDisplay(), 200, 200, 200);
		COLOR_FEHLER = new Color(getDisplay(), 255, 100, 100);
		COLOR_FEHLER_KEIN_FOCUS = new Color(getDisplay(), 100, 100, 100);
		COLOR_EINZELSCHRITT = new Color(getDisplay(), 50, 150, 50);

		this.struktogramm = strukto;

		// Initial buffer size only; onPaint enlarges the buffer to the canvas bounds when needed.
		dbImg = new Image(getDisplay(), 500, 500);

		// Errors are checked before the widgets exist, so the first paint can already draw error
		// icons.
		fehlerPruefung();
		macheGui();

		// Must follow macheGui, since setModus also updates the toolbar that macheGui creates.
		setModus(Editor.MODUS_AUSWAHL);

		// DisposeListener
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent evt)
			{
				// ChangeListener entfernen
				struktogramm.changeListenerEntfernen(STRUKTO_LISTENER);
				// These removals mirror the four registrations at the end of the constructor.
				struktogramm.getDeklarierteVariablen().changeListenerEntfernen(STRUKTO_LISTENER);
				struktogramm.getProjekt().changeListenerEntfernen(STRUKTO_LISTENER);
				struktogramm.getProjekt().getGlobaleVariablen().changeListenerEntfernen(STRUKTO_LISTENER);

				// Objekte freigeben
				dbImg.dispose();
				CURSOR_PASTE.dispose();
				SCHATTEN1.dispose();
				SCHATTEN2.dispose();
				COLOR_AUSWAHL.dispose();
				COLOR_AUSWAHL_KEIN_FOCUS.dispose();
				COLOR_FEHLER.dispose();
				COLOR_FEHLER_KEIN_FOCUS.dispose();
				COLOR_EINZELSCHRITT.dispose();
			}
		});

		// Traverse Listener - Für die Enter Taste
		canvas.addTraverseListener(new TraverseListener()
		{
			// Enter would otherwise be consumed as a traversal; blocking it lets the key listener
			// receive SWT.CR and open the properties dialog.
			public void keyTraversed(TraverseEvent evt)
			{
				// Bei Enter evt.doit auf false setzen,
				// dadurch wird das Std. Verhalten der Taste ausgeschaltet
				if (evt.detail != SWT.TRAVERSE_RETURN)
					evt.doit = true;
				else
					evt.doit = false;
			}
		});

		// FocusListener - Um den Editor neuzuzeichnen
		canvas.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent evt)
			{
				// Selection and runtime-error colours depend on focus, so a focus change needs a
				// repaint.
				canvas.redraw();
			}

			public void focusLost(FocusEvent evt)
			{
				canvas.redraw();
			}
		});

		// PaintListener
		canvas.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent evt)
			{
				onPaint(evt);
			}
		});

		// MouseListener
		canvas.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent evt)
			{
				onMouseDown(evt);
			}

			public void mouseDoubleClick(MouseEvent evt)
			{
				onDblClick(evt);
			}
		});

		// KeyListener
		canvas.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				// Delete removes the selection, Enter edits it, Esc cancels a pending paste.
				if (evt.keyCode == SWT.DEL)
					actionLoeschen();
				else if (evt.keyCode == SWT.CR)
					actionBearbeiten();
				else if (evt.keyCode == SWT.ESC)
					setPasteAnweisung(null); //Paste abbrechen
			}
		});

		// MouseMoveListener
		canvas.addMouseMoveListener(new MouseMoveListener()
		{
			public void mouseMove(MouseEvent evt)
			{
				onMouseMove(evt);
			}
		});

		// MouseAdapter für ScrolledComposite
		scroller.addMouseListener(new MouseAdapter()
		{
			// Clicks on the scroller area outside the canvas go through the same handlers; SWT
			// then gives coordinates relative to the scroller.
			public void mouseDown(MouseEvent evt)
			{
				onMouseDown(evt);
			}

			public void mouseDoubleClick(MouseEvent evt)
			{
				onDblClick(evt);
			}
		});

		// MouseMoveListener für ScrolledComposite
		scroller.addMouseMoveListener(new MouseMoveListener()
		{
			public void mouseMove(MouseEvent evt)
			{
				onMouseMove(evt);
			}
		});

		// ChangeListener hinzufügen
		struktogramm.changeListenerHinzufuegen(STRUKTO_LISTENER);
		// Any change to the structogram, its declarations, the project or the global variables
		// triggers onStruktoChange.
		struktogramm.getDeklarierteVariablen().changeListenerHinzufuegen(STRUKTO_LISTENER);
		struktogramm.getProjekt().changeListenerHinzufuegen(STRUKTO_LISTENER);
		struktogramm.getProjekt().getGlobaleVariablen().changeListenerHinzufuegen(STRUKTO_LISTENER);
	}

	private void macheGui()
	{
		// One column: the toolbar row on top, and the scroller taking all remaining space.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

			toolBar = new EditorToolBar(this, this);
			scroller = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
				scroller.setAlwaysShowScrollBars(true);
				scroller.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
				// NO_BACKGROUND is possible because internalPaint fills the whole canvas itself
				// before drawing.
				canvas = new Canvas(scroller, SWT.NO_BACKGROUND | SWT.NO_REDRAW_RESIZE);
					canvas.setLocation(0, 0); //Position
					// Provisional size; every paint resets it from berechneGroesse.
					canvas.setSize(100, 100); //Größe
				scroller.setContent(canvas);

		//toolBar
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		toolBar.setLayoutData(gd);

		//scroller
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		scroller.setLayoutData(gd);
	}

	public void actionExport(String filename)
	{
		if (filename == null)
			throw new IllegalArgumentException("filename ist null");

		//Berechne erst die Größe der Grafik, damit sie auch vollständig auf dem Bild
		//dargestellt werden kann.
		GC tempGC = new GC(dbImg);
		// Measurement needs a GC with the editor font, so a temporary GC on the back buffer is
		// used before the target image exists.
		tempGC.setFont(font);
		Point groesse = berechneGroesse(tempGC);
		tempGC.dispose();
		//Zusätzlich muss der Hintergrund zurückgesetzt werden, um Fehlanzeigen
		//beim Export zu vermeiden.
		struktogramm.hintergrundZuruecksetzen();

		// The image has exactly the computed size, so the whole structogram and info block fit on
		// it.
		Image img = new Image(getDisplay(), groesse.x, groesse.y);
		GC gc = new GC(img);
		// false leaves out the error icons; highlight colours are absent too, since only onPaint
		// sets them.
		internalPaint(gc, false);
		gc.dispose();

		ImageLoader imageLoader = new ImageLoader();

		try
		{
			// Extensions are matched case-insensitively, so "A.JPG" or "a.jpeg" is saved as JPEG. Any
			// other name gets ".bmp" appended and is saved as BMP.
			if (filename.toLowerCase().endsWith(".bmp"))
			{
				imageLoader.data = new ImageData[] {img.getImageData()};
				imageLoader.save(filename, SWT.IMAGE_BMP);
			}
			else if (filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".jpeg"))
			{
				imageLoader.data = new ImageData[] {img.getImageData()};
				imageLoader.save(filename, SWT.IMAGE_JPEG);
			}
			else if (filename.toLowerCase().endsWith(".gif"))
			{
				// GIF needs an indexed palette, so direct-colour pixel data is reduced to at most
				// 256 colours first.
				imageLoader.data = new ImageData[] {convertToIndexedPalette(img.getImageData())};
				imageLoader.save(filename, SWT.IMAGE_GIF);
			}
			else
			{
				filename += ".bmp";
				imageLoader.data = new ImageData[] {img.getImageData()};
				imageLoader.save(filename, SWT.IMAGE_BMP);
			}
		}
		finally
		{
			// The image is released even when saving throws.
			img.dispose();
		}
	}

	/**
	 * Konvertiert ein ImageData Objekt in ein Objekt mit maximal 256 Farben.
	 */
	private ImageData convertToIndexedPalette(ImageData data)
	{
		if (data == null)
			throw new IllegalArgumentException("data ist null");

		// Already indexed data is returned unchanged.
		if (data.palette.isDirect == false)
		{
			//Daten sind schon in indexed Palette, nichts zu tun
			return data;
		}

		//Farben des Bild auslesen
		RGB[] rgbs = new RGB[256];
		// Scans column by column and collects distinct colours until 256 are found; once the table
		// is full, the remaining pixels are not examined.
		int nextRgbIndex = 0;
		for (int x = 0; x < data.width; x++)
		{
			if (nextRgbIndex >= rgbs.length)
				break;

			for (int y = 0; y < data.height; y++)
			{
				if (nextRgbIndex >= rgbs.length)
					break;

				RGB rgbNeu = data.palette.getRGB(data.getPixel(x, y));

				//Überprüfen, ob schon vorhanden
				boolean hinzufuegen = true;
				// Linear search over the colours found so far, so each pixel costs up to 256
				// comparisons.
				for (int i = 0; i < nextRgbIndex; i++)
				{
					if (rgbs[i].equals(rgbNeu) == true)
					{
						hinzufuegen = false;
						break;
					}
				}

				if (hinzufuegen == true)
				{
					rgbs[nextRgbIndex] = rgbNeu;
					nextRgbIndex++;
				}
			}
		}

		//Palette ggf. mit schwarz auffüllen
		for (int i = nextRgbIndex; i < rgbs.length; i++)
			rgbs[i] = new RGB(0, 0, 0);

		PaletteData palette = new PaletteData(rgbs);
		// Depth 8 matches the 256-entry palette.
		ImageData result = new ImageData(data.width, data.height, 8, palette);

		for (int x = 0; x < result.width; x++)
		{
			for (int y = 0; y < result.height; y++)
			{
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				// Every pixel is mapped to its nearest palette entry, so colours that did not fit
				// into the palette are approximated.
				result.setPixel(x, y, naechsteFarbe(rgbs, rgb));
			}
		}

		return result;
	}

	/**
	 * Index der Farbe in farben, die rgb am nächsten liegt; bei mehr als 256 Farben im Bild
	 * fehlen manche Farben in der Palette.
	 */
	private int naechsteFarbe(RGB[] farben, RGB rgb)
	{
		// Uses the squared Euclidean RGB distance; ties keep the lower index. For example, rgb
		// (10,0,0) against (0,0,0) and (20,0,0) gives 100 for both, so index 0 is returned.
		int beste = 0;
		int besterAbstand = Integer.MAX_VALUE;
		for (int i = 0; i < farben.length; i++)
		{
			int dr = farben[i].red - rgb.red;
			int dg = farben[i].green - rgb.green;
			int db = farben[i].blue - rgb.blue;
			int abstand = dr*dr + dg*dg + db*db;
			if (abstand < besterAbstand)
			{
				beste = i;
				besterAbstand = abstand;
			}
		}
		return beste;
	}

	public void actionBearbeiten()
	{
		// With a selection, that statement is edited; otherwise the structogram's own properties
		// open.
		if (auswahl != null)
		{
			EigenschaftenDlg dlg = new EigenschaftenDlg(getShell());
			dlg.open(auswahl);
		}
		else
		{
			EigenschaftenDlg dlg = new EigenschaftenDlg(getShell());
			dlg.open(struktogramm);
		}
	}

	public void actionAusschneiden()
	{
		// A container's empty placeholder statement cannot be cut, so only real statements are
		// copied and then deleted.
		if (auswahl == null || auswahl == auswahl.getContainer().LEERE_ANWEISUNG)
			getDisplay().beep();
		else
		{
			actionKopieren();
			actionLoeschen();
		}
	}

	public void actionKopieren()
	{
		// The placeholder LEERE_ANWEISUNG cannot be copied; the user hears a beep instead.
		if (auswahl == null || auswahl == auswahl.getContainer().LEERE_ANWEISUNG)
			getDisplay().beep();
		else
		{
			//Anweisung in Zwischenablage legen (als Anweisung-Objekt)
			Clipboard clipboard = new Clipboard(getDisplay());
			Transfer[] transfers = new Transfer[] {AnweisungTransfer.getInstance()};
			// The statement object itself goes to the clipboard through AnweisungTransfer.
			clipboard.setContents(new Object[] {auswahl}, transfers);
			clipboard.dispose();
		}
	}

	public void actionLoeschen()
	{
		// Deletion is refused while a debug session instance is running.
		if (auswahl == null || DebugShell.getLaufendeInstanz() != null)
			getDisplay().beep();
		else
		{
			AnweisungsContainer container = auswahl.getContainer();

			if (auswahl != container.LEERE_ANWEISUNG)
			{
				// Passing a null container detaches the statement from the structogram.
				auswahl.setContainer(null, 0);
				auswahl = null;
			}
			else
				getDisplay().beep();
		}
	}

	private void onStruktoChange()
	{
		// Any model change marks the project as modified in the main window.
		Vips.getMainShell().setModified(true);

		fehlerPruefung();
		canvas.redraw();

		// Other open editors only re-check their errors here; this editor alone is redrawn.
		Editor[] editoren = Vips.getMainShell().getTabControl().getOffeneTabs();
		for (int i = 0; i < editoren.length; i++)
		{
			if (editoren[i] != this)
			{
				//Fehler bei anderen Editoren bei Änderungen in einem Editor
				//neu überprüfen
				editoren[i].fehlerPruefung();
			}
		}
	}

	private void onDblClick(MouseEvent evt)
	{
		actionBearbeiten();
	}

	private void onMouseMove(MouseEvent evt)
	{
		MainShell mainShell = Vips.getMainShell();

		// Keeps the paste hint that setPasteAnweisung put in the status bar.
		if (pasteAnweisung != null)
			return;

		// Position Anweisung
		Anweisung anweisung = struktogramm.getAnweisungAnPos(new Point(evt.x, evt.y));

		if (anweisung != null)
		{
			String beschreibung = "";
			Iterator it = fehler.iterator();

			while (it.hasNext())
			{
				Fehler fehlerEintrag = (Fehler)it.next();

				if (fehlerEintrag.getQuelle() == anweisung)
					beschreibung += fehlerEintrag.getBeschreibung() + "; ";
			}

			//letztes Trennzeichen entfernen
			if (!beschreibung.equals(""))
				beschreibung = beschreibung.substring(0, beschreibung.length() - 2);

			mainShell.setStatusText(beschreibung);
		}
		else
			mainShell.setStatusText("");
	}

	private void onMouseDown(MouseEvent evt)
	{
		// Focus first, so selection colours are drawn in their focused variant.
		canvas.setFocus();

		Anweisung anweisung = struktogramm.getAnweisungAnPos(new Point(evt.x, evt.y));

		if (pasteAnweisung != null)
		{
			// Pasting needs a target statement and no running debug session.
			if (anweisung == null || DebugShell.getLaufendeInstanz() != null)
				getDisplay().beep();
			else
			{
				AnweisungsContainer container = anweisung.getContainer();
				int index = container.getIndexVonAnweisung(anweisung);

				// The left button inserts after the clicked statement, any other button before it;
				// clicking the statement at index 2 inserts at 3 with the left button and at 2
				// otherwise.
				if (evt.button == 1) //linke Maustaste gedrückt, Position dahinter
					index++;

				pasteAnweisung.setContainer(container, index);
				setAuswahl(pasteAnweisung);
				// Ends paste mode, which also resets the cursor and the status text.
				setPasteAnweisung(null);
			}
		}
		else
		{
			// In selection mode, a click on empty space sets the selection to null.
			if (modus == MODUS_AUSWAHL)
				setAuswahl(anweisung);
			else if (anweisung == null || DebugShell.getLaufendeInstanz() != null)
				getDisplay().beep();
			else
			{
				//Neue Anweisung anlegen

				// Container holen in den die Neue Anweisung angelegt werden soll
				AnweisungsContainer container = anweisung.getContainer();

				// Position ermitteln
				int index = container.getIndexVonAnweisung(anweisung);
				if (evt.button == 1) //linke Maustaste gedrückt, Position dahinter
					index++;

				Anweisung neueAnw = null;

				switch (modus)
				{
					// New statements start with placeholder names and expressions that the user
					// edits afterwards.
					case MODUS_ZUWEISUNG_HINZUFUEGEN:
						neueAnw = new ZuweisungsAnweisung(container, index, "unbekannt",
							new Ausdruck("0"));
						break;

					case MODUS_AUFRUF_HINZUFUEGEN:
						neueAnw = new AufrufAnweisung(container, index, "unbekannt");
						break;

					case MODUS_FOR_HINZUFUEGEN:
						neueAnw = new ForAnweisung(container, index, "unbekannt",
							new Ausdruck("1"), 1, new Ausdruck("10"), null);
						break;

					case MODUS_IF_HINZUFUEGEN:
						neueAnw = new IfAnweisung(container, index, new Ausdruck("false"));
						break;

					case MODUS_SWITCH_HINZUFUEGEN:
						// A new switch starts with two branches, for the values 1 and 2.
						neueAnw = new SwitchAnweisung(container, index, new Ausdruck("unbekannt"), true);
						((SwitchAnweisung)neueAnw).zweigHinzufuegen(new Ausdruck("1"));
						((SwitchAnweisung)neueAnw).zweigHinzufuegen(new Ausdruck("2"));
						break;

					case MODUS_UNTIL_HINZUFUEGEN:
						neueAnw = new UntilAnweisung(container, index, new Ausdruck("false"));
						break;

					case MODUS_WHILE_HINZUFUEGEN:
						neueAnw = new WhileAnweisung(container, index, new Ausdruck("false"));
						break;

					case MODUS_BREAK_HINZUFUEGEN:
						neueAnw = new BreakAnweisung(container, index);
						break;

					case MODUS_CONTINUE_HINZUFUEGEN:
						neueAnw = new ContinueAnweisung(container, index);
						break;

					// setModus validates every mode, so this branch is reached only if modus was
					// never set.
					default:
						throw new RuntimeException("Modus unbekannt: " + modus);
				}

				// Each insertion switches back to selection mode and selects the new statement.
				setModus(MODUS_AUSWAHL);
				setAuswahl(neueAnw);
			}
		}
	}

	private void onPaint(PaintEvent evt)
	{
		// Font setzen
		Font oldFont = evt.gc.getFont();
		evt.gc.setFont(font);

		//Größe einstellen
		canvas.setSize(berechneGroesse(evt.gc));
		// Highlight backgrounds are reapplied on every paint from the current selection,
		// single-step and runtime-error state.
		aktualisiereStruktoFarben();

		//Font wieder resetten
		evt.gc.setFont(oldFont);

		// Doppelt gepuffertes zeichnen
		if (dbImg == null)
			dbImg = new Image(getDisplay(), canvas.getBounds().width, canvas.getBounds().height);
		else if (dbImg.getBounds().width < canvas.getBounds().width ||
			dbImg.getBounds().height < canvas.getBounds().height)
		{
			dbImg.dispose();
			dbImg = new Image(getDisplay(), canvas.getBounds().width, canvas.getBounds().height);
		}

		GC gc = new GC(dbImg);

		internalPaint(gc, true);

		// Only the buffer's top-left region up to the canvas size is meaningful after
		// internalPaint.
		evt.gc.drawImage(dbImg, 0, 0);

		gc.dispose();
	}

	private void internalPaint(GC gc, boolean paintErrorIcons)
	{
		// The GC's font and colours are saved and restored at the end, so callers get the GC back
		// unchanged.
		Font oldFont = gc.getFont();
		Color oldBackground = gc.getBackground();
		Color oldForeground = gc.getForeground();

		//Editor zeichnen
		gc.setFont(font);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// The whole canvas is cleared, which the canvas needs because it has no background of its
		// own.
		gc.fillRectangle(0, 0, canvas.getSize().x, canvas.getSize().y);

		// The info header is drawn first; the point it returns is where the structogram starts,
		// and setPos must precede zeichne.
		Point struktoPos = zeichneStruktoInfo(gc);
		struktogramm.setPos(struktoPos);
		struktogramm.zeichne(gc);

		if (paintErrorIcons)
		{
			Iterator it = fehler.iterator();
			while (it.hasNext())
			{
				Fehler fehlerEintrag = (Fehler)it.next();
				if (fehlerEintrag.getQuelle() instanceof Anweisung)
				{
					Anweisung anweisung = (Anweisung)fehlerEintrag.getQuelle();
					// The error icon is drawn at each faulty statement's top-left corner.
					gc.drawImage(Images.anweisungFehlerhaftIcon,
						anweisung.getPos().x, anweisung.getPos().y);
				}
			}
		}

		//Schatten zeichnen
		Point struktoGr = struktogramm.berechneBevorzugteGroesse(gc);
		gc.setForeground(SCHATTEN1);
		gc.drawLine(struktoPos.x+1, struktoPos.y+struktoGr.y+1,
			struktoPos.x+1+struktoGr.x, struktoPos.y+struktoGr.y+1);
		gc.drawLine(struktoPos.x+struktoGr.x+1, struktoPos.y+struktoGr.y+1,
			struktoPos.x+struktoGr.x+1, struktoPos.y+1);

		gc.setForeground(SCHATTEN2);
		gc.drawLine(struktoPos.x+3, struktoPos.y+struktoGr.y+2,
			struktoPos.x+struktoGr.x+2, struktoPos.y+struktoGr.y+2);
		gc.drawLine(struktoPos.x+struktoGr.x+2, struktoPos.y+struktoGr.y+2,
			struktoPos.x+struktoGr.x+2, struktoPos.y+3);

		gc.setFont(oldFont);
		gc.setBackground(oldBackground);
		gc.setForeground(oldForeground);
	}

	private Point berechneGroesse(GC gc)
	{
		Point struktoGr = struktogramm.berechneBevorzugteGroesse(gc);
		Point textGr = berechneStruktoInfoGroesse(gc);

		// With RAND 10, structogram 200x100 and info 300x60, the result is 320x200: 10+60+20
		// places the structogram top at 90, its bottom at 190, and the shadow reaches 192.
		return new Point(RAND*2 + Math.max(struktoGr.x, textGr.x),
			4*RAND + struktoGr.y + textGr.y);
	}

	private Point berechneStruktoInfoGroesse(GC gc)
	{
		TextLayout tl = new TextLayout(getDisplay());
		getInfoTextLinks(tl);
		TextLayout tlr = new TextLayout(getDisplay());
		getInfoTextRechts(tlr);

		// Width is left block plus a 2*RAND gap plus right block, the same layout
		// zeichneStruktoInfo draws, so the two methods must change together.
		Point result = new Point(tl.getBounds().width+2*RAND+tlr.getBounds().width,
			Math.max(tl.getBounds().height, tlr.getBounds().height));

		tl.dispose();
		tlr.dispose();
		return result;
	}

	private Point zeichneStruktoInfo(GC gc)
	{
		TextLayout tl = new TextLayout(getDisplay());
		getInfoTextLinks(tl);
		TextLayout tlr = new TextLayout(getDisplay());
		getInfoTextRechts(tlr);

		tl.draw(gc, RAND, RAND);
		// The right block starts a 2*RAND gap after the left block's width.
		tlr.draw(gc, RAND+tl.getBounds().width+2*RAND, RAND);

		// The structogram starts 2*RAND below the taller of the two text blocks.
		Point result = new Point(RAND,
			RAND + Math.max(tl.getBounds().height, tlr.getBounds().height) + 2*RAND);

		tl.dispose();
		tlr.dispose();

		return result;
	}

	private void getInfoTextLinks(TextLayout tl)
	{
		List ueberschriften = new ArrayList();

		//Rückgabe Typ
		String textLinks = "R\u00fcckgabetyp: ";
		// Each heading is a start/end offset pair into the final text, later passed to setStyle to
		// colour the heading blue.
		ueberschriften.add(new int[]{0, textLinks.length()-1});

		// A null return type is shown as "Keiner".
		if (struktogramm.getRueckgabeTyp() == null)
			textLinks += "Keiner";
		else
			textLinks += Wert.typToString(struktogramm.getRueckgabeTyp());

		//Überschrift Parameter
		int tmpUeberschriftStart = textLinks.length();
		textLinks += "\n\nParameter:";
		ueberschriften.add(new int[]{tmpUeberschriftStart, textLinks.length()});

		//Parameter
		if (struktogramm.getParameter().length == 0)
			textLinks += " Keine";
		else
		{
			Iterator it = struktogramm.parameterIterator();
			while (it.hasNext())
			{
				ParamInfo param = (ParamInfo)it.next();
				textLinks += "\n" + param.getName() + ": " + Wert.typToString(param.getTyp());
			}
		}

		//in mein TextLayout Objekt stecken
		tl.setText(textLinks);

		//Markierung für die Überschriften
		TextStyle styleUeberschrift = new TextStyle(null, getDisplay().getSystemColor(SWT.COLOR_BLUE), null);

		Iterator it = ueberschriften.iterator();
		while (it.hasNext())
		{
			int[] ueberschrift = (int[])it.next();
			tl.setStyle(styleUeberschrift, ueberschrift[0], ueberschrift[1]);
		}
	}

	private void getInfoTextRechts(TextLayout tl)
	{
		List ueberschriften = new ArrayList();

		//Überschrift lokale Variablen
		String textRechts = "Lokale Variablen:";
		ueberschriften.add(new int[]{0, textRechts.length()});

		boolean hatVariablen = false;
		// The first pass lists only Variable entries; the second pass below shows every other
		// declared entry as a constant with its value.
		Iterator it = struktogramm.getDeklarierteVariablen().iterator();
		while (it.hasNext())
		{
			BenamterWert bw = (BenamterWert)it.next();
			if (bw instanceof Variable)
			{
				hatVariablen = true;
				// The type shown comes from the runtime class of the current value.
				textRechts += "\n" + bw.getName() + ": " + Wert.typToString(bw.getWert().getClass());
			}
		}

		if (hatVariablen == false)
			textRechts += " Keine";

		//Überschrift Konstanten
		int tmpUeberschriftStart = textRechts.length();
		textRechts += "\n\nKonstanten:";
		ueberschriften.add(new int[]{tmpUeberschriftStart, textRechts.length()});

		boolean hatKonstanten = false;
		it = struktogramm.getDeklarierteVariablen().iterator();
		while (it.hasNext())
		{
			BenamterWert bw = (BenamterWert)it.next();
			if (!(bw instanceof Variable))
			{
				hatKonstanten = true;
				textRechts += "\n" + bw.getName() + ": " + Wert.typToString(bw.getWert().getClass()) +
					" = " + bw.getWert().toString();
			}
		}

		if (hatKonstanten == false)
			textRechts += " Keine";

		//in mein TextLayout Objekt stecken
		tl.setText(textRechts);

		//Markierung für die Überschriften
		TextStyle styleUeberschrift = new TextStyle(null, getDisplay().getSystemColor(SWT.COLOR_BLUE), null);

		it = ueberschriften.iterator();
		while (it.hasNext())
		{
			int[] ueberschrift = (int[])it.next();
			tl.setStyle(styleUeberschrift, ueberschrift[0], ueberschrift[1]);
		}
	}

	private void fehlerPruefung()
	{
		// The list is refilled in place, so the iterators in internalPaint and onMouseMove see the
		// latest result.
		fehler.clear();

		try
		{
			struktogramm.pruefen(fehler);
		}
		catch(Exception e)
		{
			// If the check throws, the editor shows no errors at all rather than a partial list.
			fehler.clear();
		}
	}

	private void aktualisiereStruktoFarben()
	{
		// Backgrounds are reset first, then set in the order selection, single step, runtime
		// error, so a later colour wins when they fall on the same statement.
		struktogramm.hintergrundZuruecksetzen();
		//Auswahl einstellen
		if (auswahl != null)
		{
			if (canvas.isFocusControl())
				auswahl.setHintergrund(COLOR_AUSWAHL);
			else
				auswahl.setHintergrund(COLOR_AUSWAHL_KEIN_FOCUS);
		}

		//Einzelschrittanweisung einstellen
		if (einzelschrittAnweisung != null)
			einzelschrittAnweisung.setHintergrund(COLOR_EINZELSCHRITT);

		//Fehleranweisung einstellen
		if (laufzeitFehlerAnweisung != null)
		{
			if (canvas.isFocusControl())
				laufzeitFehlerAnweisung.setHintergrund(COLOR_FEHLER);
			else
				laufzeitFehlerAnweisung.setHintergrund(COLOR_FEHLER_KEIN_FOCUS);
		}
	}

	public boolean hatFocus()
	{
		return canvas.isFocusControl();
	}

	public boolean setFocus()
	{
		return canvas.setFocus();
	}

	public void setLaufzeitfehlerAnweisung(Anweisung anweisung)
	{
		laufzeitFehlerAnweisung = anweisung;

		// Setting a runtime-error statement drops the selection so the error colour is not hidden.
		if (anweisung != null)
			auswahl = null;

		canvas.redraw();
	}

	public Anweisung getLaufzeitfehlerAnweisung()
	{
		return laufzeitFehlerAnweisung;
	}

	public void setEinzelschrittAnweisung(Anweisung anweisung)
	{
		einzelschrittAnweisung = anweisung;

		// A new single-step position clears a previous runtime-error highlight.
		if (anweisung != null)
			laufzeitFehlerAnweisung = null;

		canvas.redraw();
	}

	public Anweisung getEinzelschrittAnweisung()
	{
		return einzelschrittAnweisung;
	}

	public void setPasteAnweisung(Anweisung anweisung)
	{
		pasteAnweisung = anweisung;

		MainShell mainShell = Vips.getMainShell();

		// A non-null statement switches to paste mode with a hand cursor and a hint in the status
		// bar; null ends it.
		if (pasteAnweisung != null)
		{
			scroller.setCursor(CURSOR_PASTE);
			mainShell.setStatusText("Mausklick, um die Anweisung aus der Zwischenablage einzuf\u00fcgen oder ESC zum abbrechen");
		}
		else
		{
			scroller.setCursor(null);
			mainShell.setStatusText("");
		}
	}

	public Anweisung getPasteAnweisung()
	{
		return pasteAnweisung;
	}

	private void setAuswahl(Anweisung neueAuswahl)
	{
		// A redraw and the clearing of the runtime-error highlight happen only when the selection
		// actually changes.
		if (auswahl != neueAuswahl)
		{
			auswahl = neueAuswahl;
			laufzeitFehlerAnweisung = null;
			canvas.redraw();
		}
	}

	public Anweisung getAuswahl()
	{
		return auswahl;
	}

	public void setModus(int neuerModus)
	{
		// Any value outside the ten mode constants is rejected, so modus always holds a known mode
		// once set.
		if (neuerModus != MODUS_AUSWAHL && neuerModus != MODUS_ZUWEISUNG_HINZUFUEGEN &&
			neuerModus != MODUS_AUFRUF_HINZUFUEGEN && neuerModus != MODUS_FOR_HINZUFUEGEN &&
			neuerModus != MODUS_IF_HINZUFUEGEN && neuerModus != MODUS_SWITCH_HINZUFUEGEN &&
			neuerModus != MODUS_UNTIL_HINZUFUEGEN && neuerModus != MODUS_WHILE_HINZUFUEGEN &&
			neuerModus != MODUS_BREAK_HINZUFUEGEN && neuerModus != MODUS_CONTINUE_HINZUFUEGEN)
		{
			throw new IllegalArgumentException("neuerModus ist ung\u00fcltig: " + neuerModus);
		}

		modus = neuerModus;
		// The toolbar is kept in step, so its buttons reflect the active mode.
		toolBar.setModus(neuerModus);
	}

	public int getModus()
	{
		return modus;
	}

	public Struktogramm getStruktogramm()
	{
		return struktogramm;
	}
}
