/*
 * Abstract base for Swing panels used as steps: subclasses supply a title, reset, say whether the
 * next card may be shown, and react to activation. A panel asks its listeners to go to the next or
 * previous tab, exit, enable a component or show progress by calling fireLharPanelRequestEvent
 * with a request type and free-form arguments. add and the scheduling in fire synchronize on the
 * listener list.
 */
package za.co.tellalix.tools;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.bind.annotation.XmlTransient;

public abstract class LharPanel extends JPanel implements AutoWizardPanelsRequestEventListener
{
	private static LharLogger logger = new LharLogger(LharPanel.class);

	public enum LharComponentToUpdate
	{
		Next,
		Cancel,
		Previous, 
		Apply
	}
	
	public enum LharPanelRequestEventType
	{
		GoToNextTab,
		ExitWizard,
		DisableEnableComponent,
		ShowHideProgress, 
		GoToPrevTab
	}
	
	interface LharPanelRequestEventListener
	{
		void lharPanelRequestEventChangeRequest(LharPanelRequestEventType eventType, Object ...args );
	}
	
	/**
	 * Keeps the listener list out of JAXB's XML mapping.
	 */
	@XmlTransient
	private ArrayList<LharPanelRequestEventListener> lharPanelRequestEventListeners = new ArrayList<LharPanelRequestEventListener>();
	
	public abstract String gextTitle();
	public abstract void reset();
	public abstract boolean canGoToNextCard();
	public abstract void activate();
	
	/**
	 * Empty default, so subclasses override it only when they hold resources.
	 */
	public void dispose()
	{
	}
	
	public void setAction(Object ... args)
	{
		
	}
	
	public boolean active = false;
	
	/**
	 * Listeners run later on the Swing event thread, not in the caller. One that throws is logged
	 * and the rest still receive the event. A copy of the list is walked, so a listener may add or
	 * remove listeners while the event is delivered.
	 */
	public void fireLharPanelRequestEvent(final LharPanelRequestEventType lharPanelRequestEventType, final Object ... data)
	{
		synchronized(lharPanelRequestEventListeners)
		{
		if(lharPanelRequestEventListeners != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run() 
				{
					Iterator<LharPanelRequestEventListener> iterator = new ArrayList<LharPanelRequestEventListener>(lharPanelRequestEventListeners).iterator();
					while(iterator.hasNext())
					{
						try
						{
							iterator.next().lharPanelRequestEventChangeRequest(lharPanelRequestEventType, data);
						}
						catch(Exception ex)
						{
							logger.writeWarningInSingleLine(ex);
						}
						
					}
				} 
			});
			
		}
		}
	}
	
	/**
	 * Duplicates are kept, so a listener added twice gets each event twice.
	 */
	public void addLharPanelRequestEventListener(LharPanelRequestEventListener lharPanelRequestEventListener)
	{
		synchronized(lharPanelRequestEventListeners)
		{
		if(lharPanelRequestEventListeners != null)
		{
			lharPanelRequestEventListeners.add(lharPanelRequestEventListener);
		}
		
		}
	}
	
	/**
	 * ArrayList.remove drops only the first equal entry.
	 */
	public void removeLharPanelRequestEventListener(LharPanelRequestEventListener lharPanelRequestEventListener)
	{
		if(lharPanelRequestEventListeners != null)
		{
			lharPanelRequestEventListeners.remove(lharPanelRequestEventListener);
		}
	}
}
