package vips.model;

import vips.model.ausdruck.Ausdruck;

/**
 * Gemeinsames Interface für alle Anweisungen, die eine Bedingung besitzen.
 */
public interface BedingungsAnweisung {
	
	/**
	 * Setter and getter for the single condition expression of such a statement.
	 */
	public void setBedingung(Ausdruck bedingung);
	public Ausdruck getBedingung();
	
}
