/*
 * Holds one port name and its spanning-tree status string, as parsed from show output; toString
 * joins them with one space.
 */
package voss.configurator.devicestatus;

public class Catalyst6500SpantreePortState {
		String portName, status;
		Catalyst6500SpantreePortState(String portName, String status)
		{
			this.portName = portName;
			this.status = status;
		}
		public String getPortName()
		{
			return this.portName;
		}
		public String getStatus()
		{
			return this.status;
		}
		public String toString(){
			return portName + " " + status;
		}
}
