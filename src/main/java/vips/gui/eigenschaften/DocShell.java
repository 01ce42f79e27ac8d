package vips.gui.eigenschaften;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

import vips.Vips;
import vips.model.Struktogramm;

/**
 * Container für das SWT Browser-Widget, der externe Shell-Eigenschaften besitzt.
 * Rein funktionelle Klasse ohne GUI-Erzeugung.
 */
public class DocShell
{
	/** Das Fenster, in dem der Browser liegt */
	private Shell shell;
	
	/** Das übergeordnete Fenster (VIPS-Hauptfenster) */
	private Shell parent;
	
	/** Der Browser für die HTML-Anzeige */
	private Browser browser;
	
	/** Ist der Browser Widget verfügbar? */
	private boolean verfuegbar = true;

	
	/**
	 * Konstruktor für die Klasse mit Hauptfenster als Parameter
	 * 
	 * @param parent das Hauptfenster von VIPS
	 */
	public DocShell(Shell parent)
	{
		// VORAUSSETZUNGEN PRÜFEN
		if (parent == null) throw new IllegalArgumentException("parent ist null");
		this.parent = parent;

		// SHELL VORBEREITEN
		shell = new Shell(parent, SWT.TOOL | SWT.NO_TRIM | SWT.ON_TOP);
		
		FillLayout layout = new FillLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		shell.setLayout(layout);
		
		// The black background shows through the 1-pixel margins as a thin frame, since the shell
		// has no trim.
		shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		
		// BROWSER-WIDGET VORBEREITEN
		try
		{
			browser = new Browser(shell, SWT.NONE);
		}
		catch (SWTError e)
		{
			verfuegbar = false;
			// Without a browser the shell is disposed at once. verfuegbar false makes zeigeDoc and
			// updateShellBounds return early, since browser stays null.
			dispose();
			return;
		}
		
		browser.setText("<html>Lade Dokumentation...</html>");
	}
	
	
	/**
	 * Ist der Browser verfügbar?
	 * 
	 * @return ja / nein
	 */
	public boolean isVerfuegbar()
	{
		return verfuegbar;
	}
	
	
	/**
	 * Zeigt die Doc Shell an und lädt in ihrem Browser die zum Operationsnamen
	 * passende Dokumentation. Diese kann entweder Java-API-Doc, Dokumentation
	 * von VIPS selbst oder Doc, die der Benutzer erstellt hat (HTML), sein.
	 * 
	 * @param operation der Operationsname
	 */
	@SuppressWarnings("static-access")
	public void zeigeDoc(String operation)
	{
		// VORAUSSETZUNGEN PRÜFEN
		if (!verfuegbar) return;
		if (operation == null || operation.equals("")) {
			shell.setVisible(false);
			return;
		}

		// BENUTZERDEFINIERTE DOC
		Struktogramm strukto = Vips.getMainShell().getProjekt()
			.getStruktogramm(operation);
		// A Struktogramm with this name takes precedence over the API doc files, and its lookup
		// uses the name before lowercasing.
		if (strukto != null)
		{
			// Text laden (HTML)
			browser.setText(strukto.getHTMLDokumentation());

			updateShellBounds();
			shell.setVisible(true);
			return;
		}

		// The file lookup is done in lower case, e.g. "Foo" loads API_DOC_DIR + "foo.html".
		operation = operation.toLowerCase();
		
		// OPERATION PRÜFEN
		File docFile = new File(Vips.API_DOC_DIR + operation + ".html");
		// A missing or unreadable file hides the shell instead of showing a browser error.
		if (!docFile.exists() || !docFile.canRead()) {
			shell.setVisible(false);
			return;
		}

		// DOKUMENTATION LADEN
		if (browser.setUrl(Vips.API_DOC_DIR + operation + ".html"))
		{
			updateShellBounds();
			shell.setVisible(true);
		}
		else
		{
			shell.setVisible(false);
		}
	}
	
	
	/**
	 * Aktualisiert die Größe der Shell, wie es gebraucht wird.
	 */
	public void updateShellBounds()
	{
		if (!verfuegbar) return;
		// DEFINITIONEN
		final int ABSTAND = 5;
		final int BREITE = 350;
		// The shell always takes the main window's height and top edge.
		final int HOEHE = parent.getBounds().height;
		
		// GRÖSSE ERMITTELN
		Rectangle parentBounds = this.parent.getBounds();
		Rectangle screenBounds = shell.getDisplay().getBounds();

		// FREIER PLATZ NEBEN DEM HAUPTFENSTER
		int platzLinks = screenBounds.width -
			(parentBounds.x + parentBounds.width);
		int platzRechts = parentBounds.x;

		if (platzLinks > ABSTAND + BREITE)
		{
			shell.setBounds(
					parentBounds.x + parentBounds.width + ABSTAND, // x
					parentBounds.y, // y
					BREITE, // width
					HOEHE); // height
		}
		else if (platzRechts > ABSTAND + BREITE)
		{
			shell.setBounds(
					parentBounds.x - ABSTAND - BREITE, // x
					parentBounds.y, // y
					BREITE, // width
					HOEHE); // height
		}
		// nicht genug Platz, die größere Seite nehmen
		else if (platzLinks > platzRechts)
		{
			shell.setBounds(
					parentBounds.x + parentBounds.width + ABSTAND, // x
					parentBounds.y, // y
					platzLinks - ABSTAND, // width
					HOEHE); // height
		}
		else
		{
			// Fallback on the left: it starts at screen x 0 and ends 5 pixels before the main
			// window, e.g. main window x=300 gives width 295.
			shell.setBounds(
					0, // x
					parentBounds.y, // y
					platzRechts - ABSTAND, //width
					HOEHE); // height
		}
	}
	
	
	/**
	 * Wird beim Beenden der Anwendung oder der Verwendung des DocShell
	 * aufgerufen, um GDI-Ressourcen freizugeben.
	 */
	public void dispose()
	{
		shell.dispose();
	}
}
