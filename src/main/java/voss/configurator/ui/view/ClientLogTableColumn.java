/*
 * Describes one column by identifier, preferred width and value class, all fixed at construction;
 * toString returns the identifier.
 */
package voss.configurator.ui.view;

public class ClientLogTableColumn{
	public final String identifier;
	public final int width;
	public final Class type;
	
	public ClientLogTableColumn(String identifier, int width, Class type) {
		this.identifier = identifier;
		this.width = width;
		this.type = type;
	}
	@Override
	public String toString(){
		return identifier;
	}
	
}
