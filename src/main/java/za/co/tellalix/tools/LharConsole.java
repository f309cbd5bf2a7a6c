/*
 * Interface a text output target implements, taking strings through append and setText.
 */
package za.co.tellalix.tools;

public interface LharConsole{
	public void append(String str);
	public void setText(String str);
}
