/*
 * Test operation "ausgabe" with one String parameter under the key TEXT. It prints that value to
 * standard output and returns no value.
 */
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import vips.model.AbstractOperation;
import vips.model.ParamInfo;
import vips.model.wert.Wert;

/** Gibt ihren Parameter text auf der Konsole aus. */
public class Ausgabe extends AbstractOperation {
  public Ausgabe(Display display, Shell shell) {
    params.put("TEXT", new ParamInfo("text", String.class));
  }

  public String getName() {
    return "ausgabe";
  }

  public Class getRueckgabeTyp() {
    return null;
  }

  public Wert aufrufen(Map parameterWerte, Object einzelschrittLock) {
    // Looks the argument up under the key TEXT used in params.
    System.out.println(((Wert) parameterWerte.get("TEXT")).getWert());
    return null;
  }
}
