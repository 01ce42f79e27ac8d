package vips.gui.eigenschaften;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import vips.gui.Images;
import vips.gui.SWTUtils;
import vips.model.AufrufAnweisung;
import vips.model.BedingungsAnweisung;
import vips.model.ForAnweisung;
import vips.model.Struktogramm;
import vips.model.SwitchAnweisung;
import vips.model.ZuweisungsAnweisung;

/**
 * Dialog für allgemeine Eigenschaften von Anweisungen. Weiß nicht, welchen
 * Anweisungstyp es bearbeitet.
 */
public class EigenschaftenDlg
{
	/** Das aufrufende Fenster */
	private Shell parent;
	
	/** Das Dialog-Fenster */
	private Shell shell;
	
	/** Der OK-Button */
	private Button btnOk;
	
	/** Der Abbrechen-Button */
	private Button btnAbbrechen;
	
	/** Das Panel für die Anweisung, die betrachtet / geändert wird */
	private EigenschaftenPanel panel;
	
	/** Wurde der Dialog durch OK / Abbrechen beendet? */
	private boolean beendetDurchOk;

	
	/**
	 * Erzeugt den Eigenschaften-Dialog, aber öffnet noch nicht!
	 * 
	 * @param parent das übergeordnete Fenster
	 */
	public EigenschaftenDlg(Shell parent)
	{
		if (parent == null) throw new IllegalArgumentException("parent ist null");
		this.parent = parent;
	}
	
	
	/**
	 * Öffnet den Dialog zum betrachten / Bearbeiten von Eigenschaften blockierend.
	 * Es können die Eigenschaften folgender Objekte gegeben werden:<br>
	 * <ul>
	 * <li>{@link BedingungsAnweisung}</li>
	 * <li>{@link ZuweisungsAnweisung}</li>
	 * <li>{@link ForAnweisung}</li>
	 * <li>{@link AufrufAnweisung}</li>
	 * <li>{@link Struktogramm}</li>
	 * <li>{@link SwitchAnweisung}</li>
	 * </ul>
	 *
	 * @param dasObjekt das Objekt, dessen Eigenschaften betrachtet /geändert
	 *   werden sollen.
	 * 
	 * @return wurden die Eigenschaften geändert (OK)?
	 */
	public boolean open(Object dasObjekt)
	{
		if (dasObjekt == null) throw new IllegalArgumentException("dasObjekt ist null");
		// DIALOG ERZEUGEN
		shell = new Shell(parent, SWT.TITLE | SWT.BORDER
			| SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setImages(new Image[] {Images.logo16, Images.logo32});

		// GUI ERZEUGEN
		Composite panelHolder = macheGui();
		
		// EIGENSCHAFTEN-PANEL ERZEUGEN UND INITIALISIEREN
		panel = getPanel(panelHolder, dasObjekt);
		// No panel for this object type: the shell is disposed without ever opening, and the call
		// returns false as if cancelled.
		if (panel == null)
		{
			shell.dispose();
			return false;
		}
		
		// The title comes from the panel, so it can only be set after getPanel.
		shell.setText(panel.getTitel());

		// Standardaktion, wenn der Enter-Taste gedrückt wird.
		shell.setDefaultButton(btnOk);

		// DIALOG STARTEN
		beendetDurchOk = false;
		Display display = parent.getDisplay();
		// Packing before positioning makes the final size known.
		shell.pack();
		Point mousePos = display.getCursorLocation();
		SWTUtils.positioniereShell(shell, mousePos); // Dialog nahe der
		// Mausposition positionieren
		
		// VIPS-DocShell bescheid geben
		if (panel instanceof AufrufPanel)
			((AufrufPanel)panel).updateDocShell();
			
		shell.open();
		
		// Durch Nachrichtenverteiler laufen lassen, damit überhaupt Aktionen
		// stattfinden können.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())	display.sleep();
		}
		
		// Closing by the window's close box leaves beendetDurchOk false, so only the OK path
		// returns true.
		return beendetDurchOk;
	}
	
	
	/**
	 * Erstellt den grundlegenden GUI-Aufbau und weist
	 * {@link #btnOk} und {@link #btnAbbrechen} zu.
	 * 
	 * @return das Panel für die Eigenschaftenkomponenten, die von den
	 *   Subklassen angeliefert werden.
	 */
	private Composite macheGui()
	{
		// PANEL FÜR DIE INHALTE DER EIGENSCHAFTEN ERZEUGEN
		Composite panelCompo = new Composite(shell, SWT.NONE);
		panelCompo.setLayout(new FillLayout());
		
		// GRUNDLEGENDE KOMPONENTEN ERZEUGEN
		Composite buttonCompo = new Composite(shell, SWT.NONE);
		Label separator = new Label(buttonCompo, SWT.SEPARATOR | SWT.HORIZONTAL);

		btnOk = new Button(buttonCompo, SWT.PUSH);
		btnOk.setText("&OK");
		btnOk.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				// panel is assigned in open after macheGui, but this handler only runs once the
				// shell is open. If okGeklickt returns false, the dialog stays open and
				// beendetDurchOk stays false.
				if (panel.okGeklickt())
				{
					beendetDurchOk = true;
					shell.close();
				}
			}
		});
		
		btnAbbrechen = new Button(buttonCompo, SWT.PUSH);
		btnAbbrechen.setText("&Abbrechen");
		btnAbbrechen.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				beendetDurchOk = false;
				shell.close();
			}
		});
		
		// LAYOUT ERZEUGEN
		// BUTTON-COMPOSITE
		buttonCompo.setLayout(new FormLayout());
		
		FormData fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.top = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		separator.setLayoutData(fd);
		
		fd = new FormData();
		fd.right = new FormAttachment(100, -5);
		// Both buttons sit 5 pixels below the separator, which spans the full width.
		fd.top = new FormAttachment(separator, 5);
		btnAbbrechen.setLayoutData(fd);
		
		fd = new FormData();
		// OK is attached to the left of Abbrechen, so Abbrechen stays rightmost.
		fd.right = new FormAttachment(btnAbbrechen, -5);
		fd.top = new FormAttachment(separator, 5);
		btnOk.setLayoutData(fd);
		
		// HAUPTFENSTER
		shell.setLayout(new FormLayout());

		fd = new FormData();
		fd.left = new FormAttachment(0, 5);
		fd.top = new FormAttachment(0, 5);
		// The panel fills the space above the buttons, and buttonCompo is pinned 5 pixels above
		// the bottom, so resizing grows only the panel.
		fd.bottom = new FormAttachment(buttonCompo, -5); // 5 über buttonCompo
		fd.right = new FormAttachment(100, -5);
		panelCompo.setLayoutData(fd);
		
		fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(100, -5); // 5 von unten
		buttonCompo.setLayoutData(fd);
		
		return panelCompo;
	}
	
	
	/**
	 * Holt das Eigenschaften-Panel für das Objekt.
	 * 
	 * @param parent Die Compo, zu der dieses Panel hinzugefügt wird.
	 * @param dasObjekt das betrachte, bzw. bearbeitete Objekt
	 * @return das Panel zum Betrachten, bzw. Bearbeiten der Eigenschaften des
	 *   Objekts, oder null, wenn es keine Eigenschaften bearbeiten kann.
	 */
	@SuppressWarnings("unchecked")
	protected EigenschaftenPanel getPanel(Composite parent, Object dasObjekt)
	{
		if (parent == null || dasObjekt == null)
			throw new IllegalArgumentException("Parameter ist null");
		
		// The first matching instanceof wins. An object type without a branch here makes open
		// return false.
		if (dasObjekt instanceof BedingungsAnweisung)
		{
			return new BedingungsPanel(parent, (BedingungsAnweisung)dasObjekt);
		}
		else if (dasObjekt instanceof ZuweisungsAnweisung)
		{
			return new ZuweisungsPanel(parent, (ZuweisungsAnweisung)dasObjekt);
		}
		else if (dasObjekt instanceof ForAnweisung)
		{
			return new ForPanel(parent, (ForAnweisung)dasObjekt);
		}
		else if (dasObjekt instanceof AufrufAnweisung)
		{
			return new AufrufPanel(parent, (AufrufAnweisung)dasObjekt);
		}
		else if (dasObjekt instanceof Struktogramm)
		{
			return new StruktogrammPanel(parent, (Struktogramm)dasObjekt);
		}
		else if (dasObjekt instanceof SwitchAnweisung)
		{
			return new SwitchPanel(parent, (SwitchAnweisung)dasObjekt);
		}
		
		return null;
	}
}
