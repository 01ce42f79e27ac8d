package vips.gui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Shell;
import org.jdom.Comment;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import vips.Vips;
import vips.model.Anweisung;
import vips.model.FalschesDateiFormatException;
import vips.model.LaufzeitException;
import vips.model.Projekt;
import vips.model.Struktogramm;

/**
 * Der EventManager stellt statische Methoden zur Behandlung von GUI-Events
 * bereit. Manche dieser Methoden werden nicht nur auf GUI-Events hin aufgerufen,
 * sondern auch von Fenstern, die in ein Projekt Einblick geben können.
 * 
 */
public class EventManager {
	
	/*
	 * Soll nicht instanziiert werden
	 */
	private EventManager() {
	}

	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer ein neues Projekt anlegen
	 * will.
	 */
	public static void actionNeuesProjekt() {
		// The user is asked first, so cancelling leaves the project, debug window and any running
		// execution untouched.
		if (!actionCheckModified())
			return;
		
		// The debug window and a running execution both work on the old project, so they are ended
		// before it is replaced.
		if (DebugShell.getLaufendeInstanz() != null)
			DebugShell.getLaufendeInstanz().close();
		
		actionAusfuehrungAbbrechen();
		
		Projekt neuesPrj = new Projekt();
		// A new project always starts with one structogram named "main", opened in a tab and
		// focused.
		Struktogramm mainStrukto = new Struktogramm(neuesPrj, "main");
		Vips.getMainShell().setProjekt(neuesPrj);
		Vips.getMainShell().getTabControl().oeffneTab(mainStrukto);
		Vips.getMainShell().getTabControl().getAngezeigtenEditor().setFocus();
		// Without a filename, the next save goes through the Save As dialog.
		Vips.getMainShell().setFilename(null);
		Vips.getMainShell().setModified(false);
	}
	
	/**
	 * Überprüft, ob das Projekt gespeichert werden sollte, und tut dies auf
	 * Wunsch des Benutzers.
	 * 
	 * @return <tt>true</tt>, falls die anschließende Aktion fortgesetzt
	 * werden kann, <tt>false</tt>, falls die Aktion abgebrochen werden
	 * soll
	 */
	public static boolean actionCheckModified() {
		if (Vips.getMainShell().isModified()) {
			// Answering YES saves and lets the calling action go on only when the project was
			// saved; a cancelled dialog or a failed write stops it like CANCEL.
			switch (SWTUtils.messageBox(
				Vips.getMainShell().getShell(),
				SWT.ICON_WARNING | SWT.YES | SWT.NO | SWT.CANCEL,
				"Frage",
				"Das Projekt wurde geändert.\nMöchten Sie die Änderungen jetzt speichern?")) {
			
				case SWT.YES:
					actionSpeichern();
					return !Vips.getMainShell().isModified();
				
				case SWT.NO:
					return true;
					
				case SWT.CANCEL:
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer ein Projekt aus einer
	 * Datei öffnet.
	 */
	public static void actionOeffnen() {
		if (!actionCheckModified())
			return;
					
		FileDialog fd = new FileDialog(Vips.getMainShell().getShell(), SWT.OPEN);
		fd.setFilterExtensions(new String[] {"*.vpj", "*.*"});
		fd.setFilterNames(new String[] {"Vips Projektdatei (*.vpj)", "Alle Dateien"});
		if (Vips.getMainShell().getFilename() != null)
			fd.setFileName(Vips.getMainShell().getFilename());
		else
			fd.setFilterPath(System.getProperty("user.dir"));
		String filename = fd.open();
		
		if (filename != null) {
			actionOeffnen(filename);
		}
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer ein Projekt öffnen will.
	 * 
	 * @param dateiname der Pfad und Name der zu öffnenden Datei
	 * @throws IllegalArgumentException
	 * 	falls <code>dateiname</code> <code>null</code> ist 
	 */
	public static void actionOeffnen(String dateiname) {
		if (dateiname == null)
			throw new IllegalArgumentException("dateiname ist null");
		
		// The file is read before anything is closed, so a failed load keeps the current project,
		// debug window and execution as they are.
		Projekt neuesPrj = oeffnen(dateiname);
		if (neuesPrj != null) {
			if (DebugShell.getLaufendeInstanz() != null)
				DebugShell.getLaufendeInstanz().close();
			
			actionAusfuehrungAbbrechen();
			
			Vips.getMainShell().setProjekt(neuesPrj);
			Vips.getMainShell().setFilename(dateiname);
			Vips.getMainShell().setModified(false);
			// Only files that were opened successfully are added to the recently-used list.
			Vips.getMainShell().getMRUManager().hinzufuegen(dateiname);
		}
	}
	
	/*
	 * Öffnet ein Projekt aus einer XML-Datei
	 * 
	 * @param filename der Pfad und Name der Datei
	 * @return das geöffnete Projekt, oder <tt>null</tt>, falls ein Fehler
	 *   (I/O, FalschesDateiFormat, ...) aufgetreten ist
	 * @throws IllegalArgumentException falls <code>filename</code>
	 * 	<code>null</code> ist
	 */
	private static Projekt oeffnen(String filename) {
		if (filename == null)
			throw new IllegalArgumentException("filename ist null");
		
		// The file is closed also when the document is rejected.
		try (FileInputStream fis = new FileInputStream(filename)) {
			SAXBuilder builder = new SAXBuilder();
			// With validation on, a file that does not match the DTD fails with JDOMException and
			// is reported as invalid.
			builder.setValidation(true); // Validierung mit vips.dtd
			// Every external entity, including the DOCTYPE system id written by speichern,
			// resolves to the bundled /vips.dtd. The file location in the document is therefore
			// never read.
			builder.setEntityResolver(new EntityResolver() {
				// Um Validierung mit der lokalen Kopie der DTD zu erzwingen
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(this.getClass().getResourceAsStream("/vips.dtd"));
				}
			});
			Document doc = builder.build(fis);
			// The Projekt constructor can also reject a document that passed the DTD, via
			// FalschesDateiFormatException.
			return new Projekt(doc.getRootElement());
		}
		catch (JDOMException e) {
			SWTUtils.zeigeFehlerBox(
				Vips.getMainShell().getShell(),
				new StringBuffer("Die Datei ist keine gültige Vips-Projektdatei:\n").
					append(e.getMessage()).toString());
		}
		catch (FalschesDateiFormatException e) {
			SWTUtils.zeigeFehlerBox(
				Vips.getMainShell().getShell(),
				new StringBuffer("Die Datei ist keine gültige Vips-Projektdatei:\n").
					append(e.getMessage()).toString());
		}
		catch (IOException e) {
			SWTUtils.zeigeFehlerBox(Vips.getMainShell().getShell(),
				new StringBuffer("I/O-Fehler beim Öffnen: ").append(e).toString());
		}
		// Every error has already been shown in a message box at this point; callers only see
		// null.
		return null;
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer das Projekt speichern will.
	 */
	public static void actionSpeichern() {
		// Prüfen, ob noch kein Dateiname ausgewählt wurde
		if (Vips.getMainShell().getFilename() == null) {
			// Save As clears the modified flag itself, and only after a successful write.
			actionSpeichernUnter();
			return;
		}
		
		// In Datei speichern
		if (speichern(Vips.getMainShell().getFilename())) {
			Vips.getMainShell().setModified(false);
		}
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer eine Projekt-Datei auswählen
	 * will, in die das aktuelle Projekt gespeichert werden soll.
	 */
	public static void actionSpeichernUnter() {
		FileDialog fd = new FileDialog(Vips.getMainShell().getShell(), SWT.SAVE);
		fd.setFilterExtensions(new String[] {"*.vpj", "*.*"});
		fd.setFilterNames(new String[] {"Vips Projektdatei (*.vpj)", "Alle Dateien"});
		if (Vips.getMainShell().getFilename() != null)
			fd.setFileName(Vips.getMainShell().getFilename());
		else
			fd.setFilterPath(System.getProperty("user.dir"));
		String neuerName = fd.open();
			
		if (neuerName != null) {
			if (speichern(neuerName)) {
				// The new name is taken over only after the write succeeded, so a failed Save As
				// keeps the old filename.
				Vips.getMainShell().setFilename(neuerName);
				Vips.getMainShell().setModified(false);
			}
		}
	}
	
	/*
	 * Speichert das Projekt, das in <code>MainShell.getProjekt()</code> zur
	 * Verfügung steht in einer XML-Datei
	 * 
	 * @param filename der Pfad und Name der Datei
	 * @return <tt>true</tt>, falls erfolgreich gespeichert werden konnte,
	 * 	<tt>false</tt> sonst
	 * @throws IllegalArgumentException falls <code>filename</code>
	 * 	<code>null</code> ist
	 */
	private static boolean speichern(String filename) {
		if (filename == null)
			throw new IllegalArgumentException("filename ist null");
		
		// The file is closed also when writing fails.
		try (FileOutputStream fos = new FileOutputStream(filename)) {
			
			// The header comment uses the platform line separator. The comment text starts and
			// ends with a line break, so it stands on its own lines in the file.
			String NEWLINE = System.getProperty("line.separator");
			String COPYRIGHT_COMMENT =
				new StringBuffer(String.valueOf(NEWLINE)).
					append("\tVips - Visual Programming with Structograms").append(NEWLINE).
					append("\tCopyright (C) 2005 Max Mustermann, autor@mail.example").append(NEWLINE).
					append("\tAll rights reserved.").append(NEWLINE).toString();
			
			Element projektElement = Vips.getMainShell().getProjekt().toXMLElement();
			
			// The DOCTYPE names "projekt" as the root. Because oeffnen validates against the DTD,
			// the element from toXMLElement has to carry that name or the saved file cannot be
			// opened again.
			Document doc = new Document(Arrays.<Object>asList(new Comment(COPYRIGHT_COMMENT), projektElement), new DocType("projekt", "file:/"));
			
			// Indentation is three spaces, and line breaks are written between elements.
			XMLOutputter out = new XMLOutputter("   ", true);
			out.output(doc, fos);

			return true;
		}
		catch (IOException e) {
			SWTUtils.zeigeFehlerBox(
				Vips.getMainShell().getShell(),
				new StringBuffer("I/O-Fehler beim Speichern: ").append(e).toString());
			return false;
		}
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer das aktuelle
	 * Struktogramm in eine Grafik exportieren will.
	 */
	public static void actionExport() {
		Editor editor = Vips.getMainShell().getTabControl().getAngezeigtenEditor();
		// Export needs a displayed editor; without one the user only hears a beep.
		if (editor == null) {
			Vips.getDisplay().beep();
			return;
		}
		
		FileDialog fd = new FileDialog(Vips.getMainShell().getShell(), SWT.SAVE);
		fd.setFilterExtensions(new String[] {"*.bmp", "*.gif", "*.jpg;*.jpeg", "*.*"});
		fd.setFilterNames(new String[] {"Windows Bitmap (*.bmp)", "Compuserve GIF (*.gif)", "JPEG-Bild (*.jpg; *.jpeg)", "Alle Dateien"});
		fd.setFilterPath(System.getProperty("user.dir"));
		String filename = fd.open();
		
		if (filename != null) {
			// Export in Datei speichern
			try {
				editor.actionExport(filename);
			}
			catch (SWTException e) {
				// SWT reports failed image writes as SWTException. Only ERROR_IO is reported as an
				// I/O error; all other codes get the general message.
				if (e.code == SWT.ERROR_IO) {
					SWTUtils.zeigeFehlerBox(
						Vips.getMainShell().getShell(),
						new StringBuffer("I/O-Fehler beim Speichern: ").append(e).toString());
				}
				else {
					SWTUtils.zeigeFehlerBox(
						Vips.getMainShell().getShell(),
						new StringBuffer("Allgemeiner Fehler beim Speichern: ").append(e).toString());
				}
			}
		}
	}
	
	/**
	 * Schneidet das aktuelle Objekt aus.
	 * Welches das "aktuelle Objekt" ist, ergibt sich aus <code>getFocusControl()</code>.
	 */
	public static void actionAusschneiden() {
		// The focused control decides what is cut. Konsole is handled only for copy, so cutting
		// there beeps.
		Object ctrl = Vips.getMainShell().getFocusControl();
		
		if (ctrl instanceof StruktogrammList)
			((StruktogrammList) ctrl).actionAusschneiden();
		else if (ctrl instanceof Editor)
			((Editor) ctrl).actionAusschneiden();
		else
			Vips.getDisplay().beep();
	}
	
	/**
	 * Kopiert das aktuelle Objekt in die Zwischenablage.
	 * Welches das "aktuelle Objekt" ist, ergibt sich aus <code>getFocusControl()</code>.
	 */
	public static void actionKopieren() {
		Object ctrl = Vips.getMainShell().getFocusControl();
		
		if (ctrl instanceof StruktogrammList)
			((StruktogrammList) ctrl).actionKopieren();
		else if (ctrl instanceof Editor)
			((Editor) ctrl).actionKopieren();
		else if (ctrl instanceof Konsole)
			((Konsole) ctrl).getTextControl().copy();
		else
			Vips.getDisplay().beep();
	}
	
	/**
	 * Fügt den Inhalt der Zwischenablage in das aktuelle Element ein.
	 */
	public static void actionEinfuegen() {
		// The clipboard holds native resources, so it is disposed on every exit path below.
		Clipboard cb = new Clipboard(Vips.getDisplay());
		TransferData[] verfuegbareDaten = cb.getAvailableTypes();
		
		// The first available type that either transfer accepts decides. Within one type, a
		// structogram is checked before a statement.
		for (int i = 0; i < verfuegbareDaten.length; i++) {
			if (StruktogrammTransfer.getInstance().isSupportedType(verfuegbareDaten[i])) {
				Struktogramm strukto = (Struktogramm) cb.getContents(StruktogrammTransfer.getInstance());
				
				if (strukto != null) {
					// Prüfen, ob Name schon vergeben ist
					while (Vips.getMainShell().getProjekt().getStruktogramm(strukto.getName()) != null)
						strukto.setName(strukto.getName() + "_neu");
					
					// und neues Struktogramm hinzufügen
					strukto.setProjekt(Vips.getMainShell().getProjekt());
					Vips.getMainShell().getTabControl().oeffneTab(strukto);
					Vips.getMainShell().getTabControl().getAngezeigtenEditor().setFocus();
				}
				
				cb.dispose();
				return;
			}
			else if (AnweisungTransfer.getInstance().isSupportedType(verfuegbareDaten[i])) {
				Anweisung anw = (Anweisung) cb.getContents(AnweisungTransfer.getInstance());
				
				// A statement can only be pasted into a displayed editor; otherwise this beeps.
				if (anw != null && Vips.getMainShell().getTabControl().getAngezeigtenEditor() != null) {
					Vips.getMainShell().getTabControl().getAngezeigtenEditor().setPasteAnweisung(anw);
					Vips.getMainShell().getTabControl().getAngezeigtenEditor().setFocus();
				}
				else {
					Vips.getDisplay().beep();
				}	
				
				cb.dispose();
				return;
			}
		}
		
		// Fallback, wenn nichts dabei war
		Vips.getDisplay().beep();
		cb.dispose();
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer das aktuell ausgewählte
	 * Objekt löschen will.
	 */
	public static void actionLoeschen() {
		Object ctrl = Vips.getMainShell().getFocusControl();
		if (ctrl instanceof StruktogrammList) {
			((StruktogrammList) ctrl).actionLoeschen();
		} else if (ctrl instanceof GlobaleVarsControl) {
			((GlobaleVarsControl) ctrl).actionLoeschen();
		} else if (ctrl instanceof Editor) {
			((Editor) ctrl).actionLoeschen();
		} else {
			Vips.getDisplay().beep();
		}
	}
	
	/**
	 * Non-null while an execution is running. It is read and written only under the
	 * EventManager.class monitor: the synchronized static methods and the block in the worker's
	 * finally.
	 */
	static Thread runThread = null;
	
	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer das aktuell geöffnete
	 * Projekt ausführen will. Läuft bereits eine Ausführung, wird diese
	 * stattdessen abgebrochen.
	 * 
	 * @param projekt das auszuführende Projekt
	 */
	public static synchronized void actionAusfuehrenToggle(final Projekt projekt) {
		// Prüfen, ob schon jemand am Rechnen ist
		if (runThread != null) {
			// A second call while an execution is running stops it instead of starting another
			// one.
			actionAusfuehrungAbbrechen();
			return;
		}
		
		ausfuehren(projekt, null);
	}
	
	/**
	 * Startet die Ausführung des Projekts in einem eigenen Thread.
	 * 
	 * @param projekt das auszuführende Projekt
	 * @param einzelschrittLock das Lock für den Einzelschrittmodus (DebugShell),
	 * 	oder <code>null</code>
	 */
	static synchronized void ausfuehren(final Projekt projekt, final Object einzelschrittLock) {
		// The running state is set on the UI thread before the worker starts.
		Vips.getMainShell().setIsRunning(true);
		
		final Display display = Vips.getDisplay();
		
		// Projekt in separatem Thread ausführen lassen
		runThread = new Thread(
			new Runnable() {
				public void run() {
					try {
						projekt.ausfuehren(einzelschrittLock);
					}
					catch (LaufzeitException e) {
						final Anweisung quelle = e.getFehlerQuelle();
						
						// Once the display is disposed, asyncExec would throw, so the error is
						// dropped.
						if (display.isDisposed())
							return;
						
						// The worker thread must not touch SWT widgets. The error display is
						// therefore posted to the UI thread.
						display.asyncExec(
							new Runnable() {
								public void run() {
									Editor editor = null;
									if (quelle != null) {
										// The tab of the structogram containing the failing
										// statement is opened, and that statement is marked.
										Vips.getMainShell().getTabControl().oeffneTab(quelle.getStruktogramm());
										editor = Vips.getMainShell().getTabControl().getAngezeigtenEditor();
										editor.setLaufzeitfehlerAnweisung(quelle);
									}
									SWTUtils.zeigeFehlerBox(Vips.getMainShell().getShell(), e.getMessage());
									if (editor != null)
										editor.setFocus();
								}
							});
					}
					finally {
						// When the display is already disposed, this return also skips clearing
						// runThread.
						if (display.isDisposed())
							return;
						
						display.asyncExec(
							new Runnable() {
								public void run() {
									// Windows that the program opened under LIB_PARENT_SHELL
									// during the run are closed once it ends.
									Shell[] shells = Vips.LIB_PARENT_SHELL.getShells();
									for (int i = 0; i < shells.length; i++)
										shells[i].dispose();
									
									Vips.getMainShell().setIsRunning(false);
									if (DebugShell.getLaufendeInstanz() != null)
										DebugShell.getLaufendeInstanz().ausfuehrungBeendet();
								}
							});
						// Cleared under the same lock as actionAusfuehrenToggle, so the next
						// toggle starts a new run.
						synchronized (EventManager.class) {
							runThread = null;
						}
					}
				}
			});
		// As a daemon thread, a program that is still running does not keep the JVM alive after
		// the application exits.
		runThread.setDaemon(true);
		runThread.start();
	}
	
	/**
	 * Bricht die Ausführung ab, die mit der letzten Ausführung gestartet wurde,
	 * und schließt alle Fenster, die die Ausführung geöffnet hat.
	 */
	public static synchronized void actionAusfuehrungAbbrechen() {
		// interrupt only asks the worker to stop. runThread stays set until the worker's finally
		// block clears it, while the run's windows are closed right away.
		if (runThread != null)
			runThread.interrupt();
		
		Shell[] shells = Vips.LIB_PARENT_SHELL.getShells();
		for (int i = 0; i < shells.length; i++)
			shells[i].dispose();
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer das aktuell geöffnete
	 * Projekt inkrementell ausführen will.
	 */
	public static void actionDebug() {
		// A false result from DebugShell.open is signalled with a beep.
		if (!DebugShell.open(Vips.getMainShell().getShell(), Vips.getMainShell().getProjekt()))
			Vips.getDisplay().beep();
	}

	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer die Schriftart,
	 * in der die Struktogrammdarstellung gezeichnet wird, ändern will.
	 */
	public static void actionSchriftAnpassen() {
		FontDialog dlg = new FontDialog(Vips.getMainShell().getShell());
		// The dialog starts with the current editor font, if one is set.
		if (Editor.font != null)
			dlg.setFontList(Editor.font.getFontData());
		FontData neueFd = dlg.open();
		if (neueFd != null) {
			// The new font is created before the old one is disposed. SWT fonts are native
			// resources and must be released explicitly.
			Font f = new Font(Vips.getDisplay(), neueFd);
			if (Editor.font != null)
				Editor.font.dispose();
			Editor.font = f;
			
			// Alle Struktogramme müssen nun redrawed werden
			Editor[] editoren = Vips.getMainShell().getTabControl().getOffeneTabs();
			for (int i = 0; i < editoren.length; i++) {
				editoren[i].redraw();
			}
		}
	}

	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer das Hilfe-Inhaltsverzeichnis
	 * angezeigt haben will.
	 */
	public static void actionHilfeInhalt() {
		// Program.launch returns false when no program could be started for the file.
		if (!Program.launch(Vips.HILFE_INHALT_FILE))
			SWTUtils.zeigeWarnungBox(
				Vips.getMainShell().getShell(), 
				"Konnte Hilfe nicht anzeigen.\n\nDamit die Hilfe angezeigt werden kann, muss ein HTML-Browser installiert sein.");
	}

	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer ein kleines Tutorial angezeigt
	 * bekommen möchte.
	 */
	public static void actionErsteSchritte() {
		if (!Program.launch(Vips.ERSTE_SCHRITTE_FILE))
			SWTUtils.zeigeWarnungBox(
				Vips.getMainShell().getShell(), 
				"Konnte Tutorial nicht anzeigen.\n\nDamit das Tutorial angezeigt werden kann, muss ein HTML-Browser installiert sein.");
	}
	
	/**
	 * Diese Methode wird aufgerufen, wenn der Benutzer den Info-Dialog
	 * angezeigt haben will.
	 */
	public static void actionInfo() {
		InfoDlg dlg = new InfoDlg(Vips.getMainShell().getShell());
		dlg.open();
	}
	
}
