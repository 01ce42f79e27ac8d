package vips.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Sammlung von statischen Methoden, die zum leichteren Erzeugen
 * von SWT-GUIs beitragen, etc.
 */
public class SWTUtils {
	/**
	 * Nicht erzeugbar.
	 */
	private SWTUtils() {
	}

	/**
	 * true, wenn c oder eines der (rekursiv) enthaltenen Controls
	 * den Eingabefokus hat.
	 */
	public static boolean isFocusInComposite(Composite c) {
		if (c == null)
			throw new IllegalArgumentException("c ist null");

		// A composite can itself hold the focus, so it is checked before its children.
		if (c.isFocusControl())
			return true;

		Control[] children = c.getChildren();
		for (int i = 0; i < children.length; ++i) {
			if (children[i] instanceof Composite) {
				// Recurses into nested composites, so focus at any depth counts.
				if (isFocusInComposite((Composite) children[i]))
					return true;
			} else {
				if (children[i].isFocusControl())
					return true;
			}
		}

		return false;
	}

	/**
	 * Registriert den uebergebenen FocusListener bei c und, durch
	 * rekursiven Aufruf, bei allen darin enthaltenen Controls.
	 */
	public static void registerWithAll(Composite c, FocusListener l) {
		if (c == null || l == null)
			throw new IllegalArgumentException("Parameter ist null");

		// Only controls that exist at this moment get the listener.
		c.addFocusListener(l);
		Control[] children = c.getChildren();
		for (int i = 0; i < children.length; ++i) {
			// rekursiv wenn Composite
			if (children[i] instanceof Composite)
				registerWithAll((Composite) children[i], l);
			else
				children[i].addFocusListener(l);
		}
	}

	/**
	 * Positioniert shell mittig ueber parent.
	 */
	public static void positioniereShell(Shell shell, Shell parent) {
		if (shell == null || parent == null)
			throw new IllegalArgumentException("Parameter ist null");

		Point shellSize = shell.getSize();
		Point parentSize = parent.getSize();

		// Integer division. Example: parent at (100,50) with size 800x600 and shell 400x300 gives
		// (300,200).
		shell.setLocation(parent.getLocation().x + (parentSize.x - shellSize.x)
				/ 2, parent.getLocation().y + (parentSize.y - shellSize.y) / 2);

		// ggf. auf den Bildschirm verschieben
		pruefeObAufBildschirm(shell);
	}

	/**
	 * Positioniert shell mittig um einen Punkt herum.
	 */
	public static void positioniereShell(Shell shell, Point zentrum) {
		if (shell == null || zentrum == null)
			throw new IllegalArgumentException("Parameter ist null");

		Point size = shell.getSize();
		// Example: centre (500,400) with shell size 300x200 gives (350,300).
		int x = zentrum.x - size.x / 2;
		int y = zentrum.y - size.y / 2;

		shell.setLocation(x, y);

		// ggf. auf den Bildschirm verschieben
		pruefeObAufBildschirm(shell);
	}

	/**
	 * Prueft ob shell ganz auf dem Bildschirm
	 * zu sehen ist.
	 * Wenn nein, verschiebt sie.
	 */
	public static void pruefeObAufBildschirm(Shell shell) {
		if (shell == null)
			throw new IllegalArgumentException("shell ist null");

		Rectangle shellBounds = shell.getBounds();
		Point neuePos = new Point(shellBounds.x, shellBounds.y);
		Rectangle displayBounds = shell.getDisplay().getBounds();

		// verschieben
		if (shellBounds.x < 0)
			neuePos.x = 0;
		if (shellBounds.y < 0)
			neuePos.y = 0;
		// The right and bottom checks run last and win. A shell wider than the display therefore
		// gets a negative x, with its right edge on the display edge. Example: display 1280, shell
		// at x 1000 with width 400 gives x 880.
		if (shellBounds.x + shellBounds.width > displayBounds.width)
			neuePos.x = displayBounds.width - shellBounds.width;
		if (shellBounds.y + shellBounds.height > displayBounds.height)
			neuePos.y = displayBounds.height - shellBounds.height;

		shell.setLocation(neuePos);
	}

	public static int messageBox(Shell parent, int style, String titel,
			String nachricht) {
		// open returns the id of the pressed button, for example SWT.YES.
		MessageBox box = new MessageBox(parent, style);
		box.setText(titel);
		box.setMessage(nachricht);

		return box.open();
	}

	/**
	 * analoger Satz von 3 Methoden, bietet nicht die freie
	 * Styleauswahl, verwendet stattdessen feste Buttons wie OK etc.
	 */
	public static void zeigeInfoBox(Shell parent, String nachricht) {
		messageBox(parent, SWT.ICON_INFORMATION | SWT.OK, "Information",
				nachricht);
	}

	public static void zeigeWarnungBox(Shell parent, String nachricht) {
		messageBox(parent, SWT.ICON_WARNING | SWT.OK, "Warnung", nachricht);
	}

	public static void zeigeFehlerBox(Shell parent, String nachricht) {
		messageBox(parent, SWT.ICON_ERROR | SWT.OK, "Fehler", nachricht);
	}
	
	public static String inputBox(Shell parent, String nachricht, String startText) {
	  InputDlg dlg = new InputDlg(parent);
	  dlg.setText("Eingabe");
	  return dlg.open(nachricht, startText, InputDlg.STANDARD_VERIFIZIERER, true);
	}
}
