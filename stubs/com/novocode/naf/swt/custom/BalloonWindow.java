/*
 * Stand-in for the balloon-help window of an outside SWT library that no package registry
 * serves. It holds only the members that vips.gui.ToolBarHelpEnabler calls: a small shell on top
 * of its parent, with an image and a title above a contents composite, placed with its anchored
 * corner at the given point.
 */
package com.novocode.naf.swt.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BalloonWindow {
  private final Shell shell;
  private final Label imageLabel;
  private final Label titleLabel;
  private final Composite contents;
  private int anchor = SWT.LEFT | SWT.TOP;
  private Point location = new Point(0, 0);

  /**
   * @param parent the shell the balloon stays above
   * @param style SWT.ON_TOP, SWT.TITLE and SWT.TOOL are taken; SWT.TITLE shows the title row
   */
  public BalloonWindow(Shell parent, int style) {
    shell = new Shell(parent, SWT.NO_TRIM | SWT.BORDER | (style & (SWT.ON_TOP | SWT.TOOL)));
    // hell, denn der Aufrufer setzt nur den Hintergrund seiner Beschriftung
    Color background = shell.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    Color foreground = shell.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    shell.setBackground(background);
    shell.setLayout(new GridLayout(2, false));

    imageLabel = new Label(shell, SWT.NONE);
    imageLabel.setBackground(background);
    titleLabel = new Label(shell, SWT.NONE);
    titleLabel.setBackground(background);
    titleLabel.setForeground(foreground);
    if ((style & SWT.TITLE) == 0) {
      imageLabel.setVisible(false);
      titleLabel.setVisible(false);
    }

    contents = new Composite(shell, SWT.NONE);
    contents.setBackground(background);
    contents.setForeground(foreground);
    contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
  }

  /** Which corner of the balloon lies at the location: SWT.LEFT or SWT.RIGHT with SWT.TOP or SWT.BOTTOM. */
  public void setAnchor(int anchor) {
    this.anchor = anchor;
  }

  public void setMargins(int margins) {
    GridLayout layout = (GridLayout) shell.getLayout();
    layout.marginWidth = margins;
    layout.marginHeight = margins;
  }

  public void setImage(Image image) {
    imageLabel.setImage(image);
  }

  public void setText(String text) {
    titleLabel.setText(text);
  }

  /** The composite the caller fills, lays out and packs. */
  public Composite getContents() {
    return contents;
  }

  public void setLocation(Point location) {
    this.location = location;
  }

  public void setVisible(boolean visible) {
    if (visible) {
      shell.pack();
      Point size = shell.getSize();
      int x = (anchor & SWT.RIGHT) != 0 ? location.x - size.x : location.x;
      int y = (anchor & SWT.BOTTOM) != 0 ? location.y - size.y : location.y;
      shell.setLocation(x, y);
    }
    shell.setVisible(visible);
  }

  public Shell getShell() {
    return shell;
  }

  public void close() {
    shell.close();
  }
}
