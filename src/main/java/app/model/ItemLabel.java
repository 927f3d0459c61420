/*
 * A default label whose getLabel returns an empty string; subclasses may override it.
 */
package app.model;

public class ItemLabel {
	public String getLabel(){
		return "";
	}
}
