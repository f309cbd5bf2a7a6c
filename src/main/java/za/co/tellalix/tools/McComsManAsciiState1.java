/*
 * Holds three public boolean state flags, in a subclass of LharState that is typed on itself.
 */
package za.co.tellalix.tools;

class McComsManAsciiState1 extends LharState<McComsManAsciiState1>
{
	public boolean UNCONNECTED;
	public boolean CONNECTED;
	public boolean INACTIVE;
}
