package vips.model;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jdom.Element;

import vips.model.events.Beobachtbar;
import vips.model.events.ChangeListener;
import vips.model.events.ChangeListenerSammlung;
import vips.model.events.EventWeiterleiter;
import vips.model.wert.BenamterWert;
import vips.model.wert.BenamterWertSammlung;
import vips.model.wert.Variable;
import vips.model.wert.Wert;

/**
 * Ein Struktogramm, welches Bestandteil eines Projektes ist.
 *
 */
public class Struktogramm extends UIElement implements Beobachtbar, Operation, Comparable
{


	/**
	 * Deklarierte Variablen, Eltern ist Sammlung der globalen Variablen im Projekt
	 */
	private BenamterWertSammlung deklarationen = new BenamterWertSammlung(null);
	
	/**
	 * Der Vater dieses Struktogrammes
	 */
	private Projekt vaterProjekt = null;

	/**
	 * Der bürgerliche Name des Struktogrammes
	 */
	private String name;

	/**
	 * Lokale Variablen, auf der Ausführungszeit gestapelt
	 */
	private Stack lokaleVariablen = new Stack();

	/**
	 * Rückgabetyp dieses Struktogrammes oder null, falls Struktogramm keinen Rückgabewert liefert
	 */
	private Class rueckgabeTyp = null;	


	/**
	 * Parameter dieses Struktogrammes
	 */
	private Map parameter = new HashMap();	

    /**
     * Beschreibung dieses Struktogrammes
     */
    private String dokumentation = "";


    /**
     * Referenz auf den Listener, welcher auf die Änderungen dieses Struktogrammes reagiert
     */
    private ChangeListenerSammlung listeners = new ChangeListenerSammlung();
    
    /**
     * Weiterleitung der Änderungen aus den Anweisungen zum ChangeListenerSammlung
     */
    private EventWeiterleiter weiterleitung;

	/**
	 * Alle Anweisungen in diesem Struktogramm
	 */
	private final AnweisungsContainer ANWEISUNGEN = new AnweisungsContainer(null)
	{
		// The top-level container has no parent statement, so setting one is ignored.
		protected void setVaterAnweisung(Anweisung vater)
		{
		}
		
		// Statements find their Struktogramm through their container; at the top this is the
		// enclosing instance.
		public Struktogramm getStruktogramm()
		{
			return Struktogramm.this;
		}
	};
	

	/**
	 * Erzeugt ein neues Struktogramm
	 * @param vater das Projekt, welches diesem Struktogramm enthält, oder null
	 * @param name Name des Struktogrammes
	 * @throws IllegalArgumentException falls name null oder kein gültiger Bezeichner ist
	 */
	public Struktogramm(Projekt vater, String name)
	{
		if (name == null)
			throw new IllegalArgumentException("name ist null");
		if (!BenamterWert.isGueltigerBezeichner(name))
			throw new IllegalArgumentException("name ist kein gültiger Bezeichner: " + name);

		// Änderungen der Anweisungen in diesem Struktogramm werden zum Struktogramm weitergeleitet
		weiterleitung = new EventWeiterleiter(listeners);
		// Without this, changes inside statements would never reach this Struktogramm's listeners.
		ANWEISUNGEN.changeListenerHinzufuegen(weiterleitung);

		this.name = name;
		// The name is assigned before the project receives this object.
		setProjekt(vater);
	}

    /**
     * Ursprungserzeuger für XML und bearbeiten aus einem XML-Element
     *
     * @param e ein Struktogramm Element aus XML
     *
     * @throws IllegalArgumentException falls e kein Struktogramm-Element ist
     */
    public Struktogramm(Element e) throws FalschesDateiFormatException
    {
        // The placeholder name only has to pass the identifier check. setName below replaces it,
        // and with no project there is nothing to re-register.
        this(null, "dummy");
        if (!e.getName().equals("struktogramm"))
            throw new IllegalArgumentException("e ist kein struktogramm-Element");
        setName(e.getAttribute("name").getValue());

        if (e.getAttribute("result_typ") != null)
        {
            if (!Wert.isUnterstuetzterTyp(e.getAttribute("result_typ").getValue()))
                throw new FalschesDateiFormatException("Datentyp wird nicht unterstützt: " + e.getAttribute("result_typ").getValue());
            try
            {
                 // The type was checked just above, so the class name is one Wert supports.
                 rueckgabeTyp = Class.forName(e.getAttribute("result_typ").getValue());
            }
            catch (ClassNotFoundException cnfe)
            {
                cnfe.printStackTrace(); // darf nicht passieren, da in Wert geprüft
            }
        }
	
        //Dokumentationselement auslesen
        if(e.getChild("dokumentation") != null)
        {
            Element docElement = e.getChild("dokumentation");
            this.dokumentation = docElement.getText();
        }		
        List paramElemente = e.getChildren("parameter");
        Iterator it = paramElemente.iterator();
        while (it.hasNext())
        {
            Element paramElement = (Element)it.next();
            if (!Wert.isUnterstuetzterTyp(paramElement.getAttribute("typ").getValue()))
                throw new FalschesDateiFormatException("Datentyp wird nicht unterstützt: " + paramElement.getAttribute("typ").getValue());
            try
            {
                // A duplicate parameter name in the file raises IllegalArgumentException from
                // parameterHinzufuegen, not a file format error.
                parameterHinzufuegen(new ParamInfo(paramElement.getAttribute("name").getValue(), Class.forName(paramElement.getAttribute("typ").getValue())));
            }
            catch (ClassNotFoundException cnfe)
            {
                cnfe.printStackTrace(); // darf nicht passieren, da in Wert geprüft
            }
        }


        Element varElement  = e.getChild("variablen");
        if (varElement != null)
            deklarationen = new BenamterWertSammlung(varElement, null);//FalschesDateiFormatException
        // This loop also sees the dokumentation, parameter and variablen children. Any child for
        // which createFromXMLElement yields null is skipped.
        Iterator it2 = e.getChildren().iterator();
        while (it2.hasNext())
        {
            Element einElement = (Element)it2.next();
            Anweisung anw = Anweisung.createFromXMLElement(einElement);
	    if (anw != null)
        		anw.setContainer(ANWEISUNGEN, ANWEISUNGEN.getLaenge());
        }
        
    }

	/**
	 * Ruft dieses Struktogramm auf
	 * @param argumente argumente, die an die Parameter dieses Struktogrammes übergeben werden
	 * @param einzelschrittLock das Lock für dieses Programm
	 * @return das Ergebnis der Struktogrammabarbeitung oder null, falls Struktogramm keinen Rückgabewert besitzt
	 * @throws IllegalArgumentException falls argumente null ist
	 * @throws LaufzeitException falls sich nicht alle Parameter belegen lassen oder falls ein BreakException oder ContinueException nicht innerhalb einer Schleife auftritt
	 * @throws TerminateException falls das Programm vorzeitig abgebrochen wurde
	 * @throws RuntimeException falls dieses Struktogramm in keinem Projekt liegt
	 */
	public Wert aufrufen(Map argumente, Object einzelschrittLock) throws LaufzeitException, TerminateException
	{
		if (argumente == null)
			throw new IllegalArgumentException("argumente ist null");
		if (vaterProjekt == null)
			throw new RuntimeException("Dieses Struktogramm ist in keinem Projekt und kann damit nicht aufgerufen werden");

		try
		{
			// Lokale Deklarationen erstellen
			lokaleVariablen.push(deklarationen.clone());
		}
		catch (CloneNotSupportedException e) 
		{
			e.printStackTrace(); // Kann nicht passieren, da Clonable
		}
		// This must come right after the push so it names this call's copy.
		BenamterWertSammlung lokaleVars = getLokaleVariablen();
		try
		{

			
			// Parameterbelegungen hinzufügen
			Iterator it = parameterIterator();
			while (it.hasNext())
			{
				ParamInfo param = (ParamInfo)it.next();
				// Arguments are looked up by the upper-cased parameter name; for example,
				// parameter anzahl is read from key "ANZAHL".
				Wert arg = (Wert)argumente.get(param.getName().toUpperCase());
				// A parameter may not share a name with a variable at the top level of the local
				// copy.
				if (lokaleVars.getWertHoechstesLevel(param.getName()) != null)
					throw new LaufzeitException(null, "Parameter verdeckt lokale Variable: \"" + param.getName() + "\"");
				if (arg == null)
					throw new LaufzeitException(null, "Es gibt kein Argument für Parameter \"" + param.getName() + "\"");
				lokaleVars.wertHinzufuegen(new BenamterWert(param.getName(), arg.getWert()));
			}

			// Lokale Variable für Rückgabewert, falls vorhanden
			if (rueckgabeTyp != null)
			{
				if (lokaleVars.getWertHoechstesLevel("result") != null)
					throw new LaufzeitException(null, "Der Name \"result\" darf nicht verwendet werden, " +
						"wenn das Struktogramm einen Wert zurück gibt.");

				// result starts with the default value of a fresh Wert of the return type.
				Variable result = new Variable("result", new Wert(rueckgabeTyp).getWert());
				lokaleVars.wertHinzufuegen(result);
			}

			// Programm ausführen
			try
			{
				ANWEISUNGEN.ausfuehren(einzelschrittLock);
			}
			catch (BreakException e)
			{
				// A break or continue that reaches the top-level container left no loop on the
				// way, so it becomes a runtime error tied to the statement that raised it.
				throw new LaufzeitException(e.ausloeser, "Break muss innerhalb einer Schleife sein");
			}
			catch (ContinueException e)
			{
				throw new LaufzeitException(e.ausloeser, "Continue muss innerhalb einer Schleife sein");
			}
		}
		finally
		{
			// Popping in finally keeps the stack balanced even when execution throws. The popped
			// object is the copy pushed for this call, so the result below is read from it after
			// the stack is restored.
			lokaleVars = (BenamterWertSammlung)lokaleVariablen.pop();
		}

		// Rückgabewert zurückgeben, falls vorhanden
		if (rueckgabeTyp != null)
			return lokaleVars.getWert("result");
		else
			return null;
	}

	/**
	 * Überprüft, ob dieses Struktogramm ausführbar ist
	 * @param fehler nimmt alle gefundenen Fehler auf
	 * @throws IllegalArgumentException falls fehler null ist
	 * @throws RuntimeException falls dieses Struktogramm in keinem Projekt liegt
	 */
	public void pruefen(Collection fehler)
	{
		if (fehler == null)
			throw new IllegalArgumentException("fehler ist null");
		if (vaterProjekt == null)
			throw new RuntimeException("Dieses Struktogramm kann nicht geprüft werden, da es in keinem Projekt enthalten ist");
		// Lokale Deklarationen erstellen
		BenamterWertSammlung variablen = null;
		try
		{
			// Checking works on an unpushed copy, so it never touches the runtime stack.
			// Parameters get default values of their types.
			variablen = (BenamterWertSammlung)deklarationen.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace(); // Kann nicht passieren, da Clonable
		}

		// Parameterbelegungen hinzufügen
		Iterator it = parameterIterator();
		while (it.hasNext())
		{
			ParamInfo param = (ParamInfo)it.next();
			// Unlike aufrufen, a collision is recorded and checking goes on; the colliding
			// parameter is not added.
			if (variablen.getWertHoechstesLevel(param.getName()) != null)
				fehler.add(new Fehler(param, "Parameter verdeckt lokale Variable: \"" + param.getName() + "\""));
			else
				variablen.wertHinzufuegen(new BenamterWert(param.getName(), new Wert(param.getTyp()).getWert()));
		}

		// Lokale Variable für Rückgabewert, falls vorhanden
		if (rueckgabeTyp != null)
		{
			
			if (variablen.getWertHoechstesLevel("result") != null)
			{
				Object quelle = null;
				// A parameter named result is reported in preference to a declared variable of
				// that name.
				if(getParameter("result") != null)
				{
					quelle = getParameter("result");
				}
				else
				{
					quelle = variablen.getWertHoechstesLevel("result");
				}			
				fehler.add(new Fehler(quelle, "Der Name \"result\" darf nicht verwendet werden, wenn das Struktogramm einen Wert zurück gibt."));
			}
			else
			{
				Variable result = new Variable("result", new Wert(rueckgabeTyp).getWert());
				variablen.wertHinzufuegen(result);
			}
		}

		// Statements are checked against declarations plus parameters plus result, matching what
		// they see at run time.
		ANWEISUNGEN.pruefen(fehler, variablen);
	}
    /**
     * Ändert die Beschreibung dieses Struktogrammes
     * @param doc	Die neue/ bearbeitete Dokumentation / Beschreibung dieses Struktogramms
     * 
     * @throws IllegalArgumentException falls doc null ist
     */
    public void setDokumentation(String doc)
    {
    	if(doc == null)
    		throw new IllegalArgumentException("doc ist null");
    	
    	dokumentation = doc;
        // Listeners are told after the value has changed, so they read the new text.
        listeners.eventAusloesen(this);
    }
    /**
     * Gibt die Dokumentation zurück
     * @return		Dokumentation
     */
    public String getDokumentation()
    {
    	return this.dokumentation;
    }
    /**
     * Nur für die Dokumentationsanzeige wichtig. Bekommt einen String zurück, der wieder alle HTML-Codes enthält
     * usw.
     * @return	Die Dokumentation + Parameter usw. als HTML kodiert zurückgeben für die Dokumentationsanzeige von Swing
     */
    public String getHTMLDokumentation()
    {
        String bgImgUrl = "";
        // The background image is expected under doc in the current working directory.
        bgImgUrl += System.getProperty("user.dir");
        bgImgUrl += File.separator + "doc" + File.separator + "background.gif";
        StringBuffer html = new StringBuffer();
        html.append("<html>\n<body bgproperties=\"fixed\" background=\"");
        html.append(bgImgUrl);
        html.append("\">\n<font size=\"+1\"><b><i>");
        html.append(this.getName());
        html.append("</i></b></font>\n<p>\n<b>Parameter:</b> ");
        if(this.parameter.size() != 0)
        {
            Iterator it = parameterIterator();
            while (it.hasNext())
            {
                ParamInfo param = (ParamInfo)it.next();
                html.append("<br><code>");
                html.append(param.getName());
                html.append(": ");
                html.append(Wert.typToString(param.getTyp()));
                html.append("</code>\n");
            }
        }
            else
                html.append("Keine");
        html.append("</p>\n<p>\n<b>R&uuml;ckgabewert:</b> ");
        if(this.getRueckgabeTyp()==null)
            html.append("Keiner\n");
        else
        {
            html.append("<code>");
            html.append(Wert.typToString(this.getRueckgabeTyp()));
            html.append("</code>\n");
        }               
        html.append("</p>\n<p>");
        // The documentation text is appended as is, so any markup in it is rendered.
        html.append(this.dokumentation);
        html.append("\n</p>\n</body>\n</html>");
        
        return html.toString();
    }
	/**
	 * @return Sammlung der in diesem Struktogramm deklarierten Variablen
	 */
	public BenamterWertSammlung getDeklarierteVariablen()
	{
		return deklarationen;
	}
	/**
	 * Gibt die zur Zeit aktive Sammlung von lokalen Variablen zurück
	 * @return aktive Sammlung von lokalen Variablen
	 * @throws RuntimeException falls es keine lokalen Variablen gibt
	 */
	public BenamterWertSammlung getLokaleVariablen()
	{
		if (lokaleVariablen.isEmpty())
			throw new RuntimeException("Es gibt keine lokalen Variablen");
		return (BenamterWertSammlung)lokaleVariablen.peek();
	}

	/**
	 * @return alle Anweisungen in diesem Struktogramm
	 */
	public AnweisungsContainer getAnweisungsContainer()
	{
		return ANWEISUNGEN;
	}

	/**
	 * Ändert das Projekt, in dem das Struktogramm enthalten ist
	 * @param p das neue Projekt, welches dieses Struktogramm enthält. Wenn p null ist, wird Struktogramm aus dem vorherigen Projekt entfernt
	 */
	public void setProjekt(Projekt p)
	{
		// The old project drops this Struktogramm before the new one gets it, so it is never
		// listed in two projects.
		if (vaterProjekt != null)
			vaterProjekt.struktogrammEntfernen(this);

		vaterProjekt = p;
		// Parent des BenamterWertSammlung für die Struktogrammvariablen ändern
		deklarationen.setVater(null);
		if (p != null)
		{
			p.struktogrammHinzufuegen(this);
			deklarationen.setVater(p.getGlobaleVariablen());
		}
	}

	/**
	 * @return das Projekt, welches dieses Struktogramm enthält.
	 */
	public Projekt getProjekt()
	{
		return vaterProjekt;
	}

	/**
	 * Ändert den Namen des Struktogrammes
	 * @param n neuer Name des Struktogrammes
	 * @throws IllegalArgumentException falls n null oder kein gültiger Bezeichner ist
	 */
	public void setName(String n)
	{
		if (n == null)
			throw new IllegalArgumentException("n ist null");
		if (!BenamterWert.isGueltigerBezeichner(n))
			throw new IllegalArgumentException("n ist kein gültiger Bezeichner: " + n);
		// Detaching and re-attaching makes the project see a removal under the old name and an
		// addition under the new one.
		Projekt temp = vaterProjekt;
		setProjekt(null);
		name = n;
		setProjekt(temp);
		// Listeners are notified once, after re-registration has finished.
		listeners.eventAusloesen(this);
	}

	/**
	 * @return Name dieses Struktogrammes
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Ändert den Rückgabetyp dieses Struktogrammes
	 * @param typ der neue Rückgabetyp oder null, wenn es keinen Rückgabewert hat
	 * @throws IllegalArgumentException falls typ nicht unterstützt wird
	 */
	public void setRueckgabeTyp(Class typ)
	{
		if (typ != null)
		{
			if (!Wert.isUnterstuetzterTyp(typ))
				throw new IllegalArgumentException("typ wird nicht unterstützt: " + typ);
			rueckgabeTyp = typ;
		}
		else
			rueckgabeTyp = null;
		listeners.eventAusloesen(this);
	}

	/**
	 * @return der Rückgabetyp dieses Struktogrammes oder null, wenn es keinen Rückgabewert hat
	 */
	public Class getRueckgabeTyp()
	{
		return rueckgabeTyp;
	}

	/**
	 * Holt einen Parameter, der auf einen bestimmten Namen hört
	 * @param name der Name des Parameters
	 * @return der Parameter, falls vorhanden, sonst null
	 * @throws IllegalArgumentException falls name null ist
	 */
	public ParamInfo getParameter(String name)
	{
		if (name == null)
			throw new IllegalArgumentException("name ist null");
		// Keys are upper-cased, so lookup ignores case.
		return (ParamInfo)parameter.get(name.toUpperCase());
	}

	/**
	 * @return Iterator über alle Parameter
	 */
	public Iterator parameterIterator()
	{
		// The map is a HashMap, so the order is unspecified and need not match the order of
		// addition. This holds for the XML and the HTML listing too.
		return parameter.values().iterator();
	}

	/**
	 * @return ein Array, das die Parameterinformationen dieses Struktogrammes enthält 
	 */
	public ParamInfo[] getParameter()
	{
		return (ParamInfo[])parameter.values().toArray(new ParamInfo[0]);
	}

	/**
	 * Fügt einen Parameter hinzu.
	 * @param pi zu einem Parameter gehörendes Parameterinformationsobjekt
	 * @throws IllegalArgumentException falls pi null ist
	 * @throws IllegalArgumentException falls pi ein Parameter mit dem selben Namen im Struktogramm schon vorhanden ist
	 */
	public void parameterHinzufuegen(ParamInfo pi)
	{
		if (pi == null)
			throw new IllegalArgumentException("pi ist null");
		// Names clash regardless of case; for example, Anzahl and ANZAHL cannot both be
		// parameters.
		if (getParameter(pi.getName()) != null)
			throw new IllegalArgumentException("Es existiert bereits ein Parameter mit Namen " + pi.getName());
		parameter.put(pi.getName().toUpperCase(), pi);
		// Every change to the parameter set fires a change event.
		listeners.eventAusloesen(this);
	}

	/**
	 * Entfernt einen Parameter
	 * @param pi zu einem Parameter gehörendes Parameterinformationsobjekt
	 * @throws IllegalArgumentException falls pi null ist
	 * @throws RuntimeException falls es keinen Parameter mit diesem Namen gibt
	 */
	public void parameterEntfernen(ParamInfo pi)
	{
		if (pi == null)
			throw new IllegalArgumentException("pi ist null");
		if (parameter.remove(pi.getName().toUpperCase()) == null)
			throw new RuntimeException("Es gibt keinen Parameter mit Namen " + pi.getName());
		listeners.eventAusloesen(this);
	}

	/**
	 * Entfernt alle Parameter
	 */
	public void alleParameterEntfernen()
	{
		parameter.clear();
		listeners.eventAusloesen(this);
	}

	/**
	 * Fügt einen ChangeListener hinzu, der auf Änderungen der Sammlung reagiert
	 * @param l hinzuzufügender Listener
	 */
	public void changeListenerHinzufuegen(ChangeListener l)
	{
		listeners.changeListenerHinzufuegen(l);
	}

	/**
	 * Entfernt einen hinzugefügten ChangeListener
	 * @param l zu entfernender Listener
	 */
	public void changeListenerEntfernen(ChangeListener l)
	{
		listeners.changeListenerEntfernen(l);
	}

	/**
	 * Vergleicht dieses Struktogramm zu einem anderen nach dem Namen
	 * @param o1 das andere Struktogramm
	 * @return 0, falls beide Namen gleich sind, < 0, falls dieses Struktogramm kleiner als o1 ist, > 0 falls dieses Struktogramm größer als o1 ist.
	 */
	public int compareTo(Object o1)
	{
		Struktogramm s1 = (Struktogramm)o1;
		// Comparison ignores case, like parameter names. Any other type of o1 throws
		// ClassCastException.
		return getName().compareToIgnoreCase(s1.getName());
	}

    /**
     * Stellt dieses Struktogramm als XML-Element dar
     * @return das neu erzeugte XML-Element, welches dieses Struktogramm darstellt
     */
    public Element toXMLElement()
    {	
        Element e = new Element("struktogramm");
        e.setAttribute("name", getName());
        if (rueckgabeTyp != null)
            e.setAttribute("result_typ", rueckgabeTyp.getName());

        //Dokumentationsteil
        Element docElement = new Element("dokumentation");
        // The dokumentation element is always written, even when empty, so a round trip yields ""
        // rather than a missing element.
        docElement.setText(this.dokumentation);
        e.addContent(docElement);
        Iterator it = parameterIterator();
        while (it.hasNext())
        {
            ParamInfo param = (ParamInfo)it.next();
            Element paramElement = new Element("parameter");
            paramElement.setAttribute("name", param.getName());
            paramElement.setAttribute("typ", param.getTyp().getName());
            e.addContent(paramElement);
        }
        // The reader finds the variablen child by name, so its position among the children does
        // not matter.
        Element variablenElement = deklarationen.toXMLElement();
        e.addContent(variablenElement);
        Iterator it2 = ANWEISUNGEN.iterator();
        while (it2.hasNext())
        {
            Anweisung anw = (Anweisung)it2.next();
            Element anwElement = anw.toXMLElement();
            // Statements that yield no element are left out of the file.
            if (anwElement != null)
                e.addContent(anwElement);
        }
        return e;
    }	

	/**
	 * Stellt den ursprünglichen Hintergrund wieder her
	 */
	public void hintergrundZuruecksetzen()
	{
		super.hintergrundZuruecksetzen();
		ANWEISUNGEN.hintergrundZuruecksetzen();
	}

	/**
	 * Ermittelt, welche Anweisung (oder welches Teilelement) an einer bestimmten Position liegt
	 * @param pos die Position, an der eine Anweisung ermittelt werden soll
	 * @return die Anweisung (oder das Teilelement)	, die an der Position liegt oder null, falls keine Anweisung an Position liegt
	 * @throws IllegalArgumentException falls pos null ist
	 */
	public Anweisung getAnweisungAnPos(Point pos)
	{
		return ANWEISUNGEN.getAnweisungAnPos(pos);
	}

	public Point berechneBevorzugteGroesse(GC gc)
	{
		return ANWEISUNGEN.berechneBevorzugteGroesse(gc);
	}

	/**
	 * Ändert die Position des oberen linken Eckpunktes dieses Elementes
	 * @param pos neue Position des oberen linken Eckpunktes dieses Elementes
	 * @throws IllegalArgumentException falls pos null ist
	 */
	public void setPos(Point pos)
	{
		super.setPos(pos);
	}

	/**
	 * Zeichnet das Struktogramm
	 * @param gc der Grafische Kontext, in den das Element gezeichnet wird
	 * @throws IllegalArgumentException falls gc null ist
	 */
	public void zeichne(GC gc)
	{
		Color alterHintergrund = null;
		// The caller's background is saved only when this element has its own, and restored after
		// drawing.
		if (getHintergrund() != null)
		{
			alterHintergrund = gc.getBackground();
			gc.setBackground(this.getHintergrund());
		}

		// Position, preferred size and layout are recomputed on every draw, so drawing always
		// follows the current statements.
		ANWEISUNGEN.setPos(getPos());
		ANWEISUNGEN.setGroesse(ANWEISUNGEN.berechneBevorzugteGroesse(gc));
		ANWEISUNGEN.layout(gc);
		ANWEISUNGEN.zeichne(gc);

		if (alterHintergrund != null)
			gc.setBackground(alterHintergrund);
	}
}
