package vips.gui.eigenschaften;

import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import vips.model.Anweisung;
import vips.model.ParamInfo;
import vips.model.wert.BenamterWert;
import vips.model.wert.Variable;

/**
 * Weit verbreiteter Oberklasse für die Eigenschaftenpanels, die dem Benutzer
 * die Bearbeitung der Eigenschaften einer Anweisung ermöglicht.
 */
public abstract class EigenschaftenPanel extends Composite
{
	/**
	 * Konstruktor für die Klasse, der nur den Parentparameter weitergibt.
	 * 
	 * @param parent die betreffende Compo
	 */
	public EigenschaftenPanel(Composite parent)
	{
		super(parent, SWT.NONE);
	}
	
	
	/**
	 * Wird ausgeführt, wenn der Benutzer auf den Ok-Button geklickt hat.
	 * 
	 * @return darf der Dialog geschlossen werden?
	 */
	public abstract boolean okGeklickt();
	
	
	/**
	 * Gibt den Titel des Eigenschaften-Dialogs zurück, den der Benutzer zu
	 * sehen bekommt.
	 * 
	 * @return der Titel
	 */
	public abstract String getTitel();
	
	
	/**
	 * Tool-Methode, um alle vorhandenen Bezeichner (von globalen Variablen,
	 * Parametern und lokalen Variablen) zu ermitteln, die in einer Anweisung
	 * angewendet werden können.
	 * 
	 * @param anweisung Parameter zum Ermitteln der Liste
	 * @param nurVariablen Parameter zum Ermitteln der Liste; keine Konstanten
	 * 		holen?
	 * @param typ Parameter zum Ermitteln der Liste; nur Bezeichner, die diesen
	 *      Typ haben holen? (null: jeden Typ holen)
	 * @return die String-Liste. Rückgabe enthält nie null.
	 */
	public static String[] getAlleBezeichner(Anweisung anweisung,
			boolean nurVariablen, Class typ)
	{
		if (anweisung == null) throw new IllegalArgumentException("a ist null");
		
		// Names are compared ignoring case, so names differing only in case yield a single entry.
		// The first one added is kept, in the order global variables, parameters, local values,
		// result. The returned array is sorted case-insensitively.
		SortedSet bezeichner = new TreeSet(new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				String s1 = (String)o1;
				String s2 = (String)o2;
				
				return s1.compareToIgnoreCase(s2);
			}
		});
		
		// GLOBALE VARIABLEN
		for (Iterator it = anweisung.getStruktogramm().getProjekt()
			.getGlobaleVariablen().iterator(); it.hasNext();)
		{
			BenamterWert bw = (BenamterWert)it.next();
			
			// Konstanten ignorieren?
			if (nurVariablen && !(bw instanceof Variable)) continue;
			
			// Typ überprüfen (fall angegeben)
			if (typ != null && bw.getWert().getClass() != typ) continue;
			
			bezeichner.add(bw.getName());
		}

		// PARAMETER
		if (!nurVariablen)
		{
			for (Iterator it = anweisung.getStruktogramm().parameterIterator();
					it.hasNext();)
			{
				ParamInfo param = (ParamInfo)it.next();
				
				// Typ überprüfen (fall angegeben)
				if (typ != null && param.getTyp() != typ) continue;
					
				bezeichner.add(param.getName());
			}
		}
		
		// BENAMTE WERTE (lokale Variablen, Konstanten)
		for (Iterator it = anweisung.getStruktogramm()
			.getDeklarierteVariablen().iterator(); it.hasNext();)
		{
			BenamterWert bw = (BenamterWert)it.next();
			
			// Konstanten ignorieren?
			if (nurVariablen && !(bw instanceof Variable)) continue;
			
			// Typ überprüfen (fall angegeben)
			if (typ != null && bw.getWert().getClass() != typ) continue;
			
			bezeichner.add(bw.getName());
		}
		
		// RÜCKGABEWERT
		if (anweisung.getStruktogramm().getRueckgabeTyp() != null)
		{
			// Typ überprüfen (fall angegeben)
			Class resultTyp = anweisung.getStruktogramm().getRueckgabeTyp();
			if (typ == null || resultTyp == typ)
				bezeichner.add("result");
		}
		
		// An empty set gives an empty array, never null.
		return (String[])bezeichner.toArray(new String[0]);
	}
}
