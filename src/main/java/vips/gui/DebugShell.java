package vips.gui;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import vips.Vips;
import vips.model.Anweisung;
import vips.model.EinzelschrittListener;
import vips.model.Projekt;
import vips.model.wert.BenamterWert;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Variable;
import vips.model.wert.Wert;

/**
 * Debugger-Fenster: führt das Projekt Anweisung für Anweisung aus und zeigt
 * die Werte der lokalen und globalen Variablen an.
 */
public class DebugShell {
	
	/**
	 * Das Fenster der laufenden Einzelschritt-Ausführung, sonst <code>null</code>.
	 */
	private static DebugShell laufendeInstanz = null;
	
	/**
	 * Öffnet den Debugger und startet die Ausführung von "main" im
	 * Einzelschrittmodus.
	 * 
	 * @return <tt>false</tt>, falls schon eine Ausführung oder ein Debugger läuft
	 */
	public static boolean open(Shell parent, Projekt projekt) {
		synchronized (EventManager.class) {
			if (laufendeInstanz != null || EventManager.runThread != null)
				return false;
			laufendeInstanz = new DebugShell(parent, projekt);
			EventManager.ausfuehren(projekt, laufendeInstanz.lock);
		}
		// setIsRunning verbirgt die Editoren, die Hervorhebung braucht sie aber
		TabControl tabs = Vips.getMainShell().getTabControl();
		tabs.setVisible(true);
		tabs.getParent().layout();
		laufendeInstanz.shell.open();
		return true;
	}
	
	public static DebugShell getLaufendeInstanz() {
		return laufendeInstanz;
	}
	
	private final Object lock = new Object();
	private Projekt projekt;
	private Shell shell;
	private Table tabelle;
	private Button btnSchritt;
	
	/** Editor, in dem die aktuelle Anweisung hervorgehoben ist */
	private Editor editor = null;
	
	/** lokale Variablen des Aufrufs, in dem die aktuelle Anweisung liegt */
	private BenamterWertSammlung lokaleVariablen = null;
	
	/**
	 * Wird im Thread der Ausführung aufgerufen, die Anzeige geschieht im UI-Thread.
	 */
	private final EinzelschrittListener LISTENER = new EinzelschrittListener() {
		public void naechsteAnweisung(final Anweisung anw) {
			final BenamterWertSammlung lokale = anw.getStruktogramm().getLokaleVariablen();
			// Vips.getDisplay(), denn das Fenster kann inzwischen geschlossen sein
			if (Vips.getDisplay().isDisposed())
				return;
			Vips.getDisplay().asyncExec(new Runnable() {
				public void run() {
					zeigeAnweisung(anw, lokale);
				}
			});
		}
	};
	
	private DebugShell(Shell parent, Projekt projekt) {
		this.projekt = projekt;
		shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.MODELESS);
		shell.setText("Debugger");
		shell.setImages(new Image[] {Images.logo16, Images.logo32});
		shell.setLayout(new GridLayout(2, true));
		
		tabelle = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tabelle.setHeaderVisible(true);
		tabelle.setLinesVisible(true);
		String[] spalten = new String[] {"Name", "Typ", "Wert", "Bereich"};
		for (int i = 0; i < spalten.length; i++) {
			TableColumn spalte = new TableColumn(tabelle, SWT.LEFT);
			spalte.setText(spalten[i]);
			spalte.setWidth(90);
		}
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.heightHint = 200;
		tabelle.setLayoutData(gd);
		// Doppelklick: Wert einer Variablen ändern, Konstanten bleiben
		tabelle.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent evt) {
				Object wert = evt.item == null ? null : evt.item.getData();
				if (wert instanceof Variable) {
					new VarWertAendernDlg(shell).open((Variable) wert);
					aktualisiereTabelle();
				}
				else
					shell.getDisplay().beep();
			}
		});
		
		btnSchritt = new Button(shell, SWT.PUSH);
		btnSchritt.setText("&Schritt");
		btnSchritt.setEnabled(false);
		btnSchritt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btnSchritt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// bis zur Meldung der nächsten Anweisung kein weiterer Schritt
				btnSchritt.setEnabled(false);
				synchronized (lock) {
					lock.notify();
				}
			}
		});
		shell.setDefaultButton(btnSchritt);
		
		Button btnBeenden = new Button(shell, SWT.PUSH);
		btnBeenden.setText("&Beenden");
		btnBeenden.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btnBeenden.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				close();
			}
		});
		
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent evt) {
				close();
			}
		});
		
		projekt.einzelschrittListenerHinzufuegen(LISTENER);
		shell.pack();
		// rechts neben das Hauptfenster, damit der Editor sichtbar bleibt
		shell.setLocation(parent.getBounds().x + parent.getBounds().width + 5, parent.getBounds().y);
		SWTUtils.pruefeObAufBildschirm(shell);
	}
	
	/**
	 * Beendet die Ausführung, falls sie noch läuft, und schließt das Fenster.
	 */
	public void close() {
		if (laufendeInstanz == this)
			EventManager.actionAusfuehrungAbbrechen();
		ausfuehrungBeendet();
		if (!shell.isDisposed())
			shell.dispose();
	}
	
	/**
	 * Wird am Ende der Ausführung im UI-Thread aufgerufen: hebt die Hervorhebung
	 * auf und zeigt die letzten Werte an.
	 */
	void ausfuehrungBeendet() {
		if (laufendeInstanz == this)
			laufendeInstanz = null;
		projekt.einzelschrittListenerEntfernen(LISTENER);
		if (editor != null && !editor.isDisposed())
			editor.setEinzelschrittAnweisung(null);
		editor = null;
		if (!shell.isDisposed()) {
			btnSchritt.setEnabled(false);
			aktualisiereTabelle();
		}
	}
	
	private void zeigeAnweisung(Anweisung anw, BenamterWertSammlung lokale) {
		if (laufendeInstanz != this || shell.isDisposed())
			return;
		lokaleVariablen = lokale;
		
		TabControl tabs = Vips.getMainShell().getTabControl();
		tabs.oeffneTab(anw.getStruktogramm());
		Editor neuerEditor = tabs.getAngezeigtenEditor();
		if (editor != null && editor != neuerEditor && !editor.isDisposed())
			editor.setEinzelschrittAnweisung(null);
		editor = neuerEditor;
		editor.setEinzelschrittAnweisung(anw);
		
		aktualisiereTabelle();
		btnSchritt.setEnabled(true);
		btnSchritt.setFocus();
	}
	
	/**
	 * Variablen melden keine Änderungen, daher wird bei jedem Schritt neu gefüllt.
	 */
	private void aktualisiereTabelle() {
		tabelle.removeAll();
		if (lokaleVariablen != null)
			fuelleTabelle(lokaleVariablen, "lokal");
		fuelleTabelle(projekt.getGlobaleVariablen(), "global");
	}
	
	private void fuelleTabelle(BenamterWertSammlung werte, String bereich) {
		Iterator it = werte.iterator();
		while (it.hasNext()) {
			BenamterWert bw = (BenamterWert) it.next();
			TableItem item = new TableItem(tabelle, SWT.NONE);
			item.setText(new String[] {bw.getName(), Wert.typToString(bw.getWert().getClass()),
				bw.getWert().toString(), bereich});
			item.setData(bw);
		}
	}
}
