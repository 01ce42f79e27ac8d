import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Hat denselben Namen wie Ausgabe. */
public class Doppelt extends Ausgabe {
  public Doppelt(Display display, Shell shell) {
    super(display, shell);
  }
}
