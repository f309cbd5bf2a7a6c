/*
 * Enables or disables Swing components, walking into nested JPanels so their controls change too.
 */
package za.co.tellalix.tools;

import java.awt.Component;

import javax.swing.JPanel;

public class LharComponent {
  public static void enableDisableAll(boolean val, Component...component ){
	int n = component.length;
	                    for (int i = 0; i < n; i++) {
	                      Component c = component[i];
	                      c.setEnabled(val);
	                      if (component[i] instanceof JPanel) {
	                        JPanel p = (JPanel)c;
	                        disableEnableAllControlsInPanel(p,val);
	                      }
	                    }
	
  }
 /**
  * Nested panels are not themselves passed to setEnabled; only their non-panel descendants are.
  */
 public static void disableEnableAllControlsInPanel(JPanel panel,boolean val){
 
	 for(Component c:panel.getComponents()){
		 if(c instanceof JPanel){
			 JPanel p = (JPanel)c;
			 disableEnableAllControlsInPanel(p,val) ;
		 }
		 else
			 c.setEnabled(val);
	 }

 }
}
