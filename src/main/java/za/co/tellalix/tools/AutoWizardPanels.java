/*
 * Runs a modal wizard dialog that shows a sequence of LharPanel pages one at a time in a
 * CardLayout. It has Previous, Next, OK and Cancel buttons, plus a row of small progress buttons,
 * one per page, that jump straight to that page. Callers construct it, call initialize with a
 * title and the pages, then show it and read dialogResult. Every page move goes through showIndex,
 * which asks the current page's canGoToNextCard before any forward move and then updates the
 * buttons. Pages send requests back through lharPanelRequestEventChangeRequest, and they receive a
 * Closing event when the window is closed.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

@SuppressWarnings("serial")
public class AutoWizardPanels extends JDialog implements
		LharPanel.LharPanelRequestEventListener {

	private LharLogger logger = new LharLogger(AutoWizardPanels.class);
	/**
	 * Filled by setPanels with every non-null page, so the pages are the receivers of the Closing
	 * event.
	 */
	private ArrayList<AutoWizardPanelsRequestEventListener> autoWizardPanelsRequestEventListeners;
	private JPanel panelBottom;
	private JButton btnPrevious;
	protected JButton btnNext;
	private JButton btnOk;
	private JButton btnCancel;
	private JPanel panelCards;
	private JPanel panelWithBackAndNext;
	private JPanel panelWithOKDoneCancel;
	private CardLayout cardLayout;
	protected JFrame parent;
	/**
	 * Starts as CANCEL_OPTION and becomes OK_OPTION only through OK on the last card or a move one
	 * past the last card. dispose resets it to CANCEL_OPTION, so callers must read it after the
	 * dialog is hidden and before it is disposed.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	private JButton btnRestoreToDefault;
	/**
	 * Holds the array passed to initialize, nulls included; dispose walks it to detach and dispose
	 * each page.
	 */
	protected JPanel[] cardPanels;
	private JPanel southPanel;
	private JPanel panelProgress;
	private String strApplyButtonText = "Apply";
	private boolean alignHeaderCenter = false;
	private boolean showOkButton = false;
	private JComponent bottomLeftComponentToAdd = null;

	/**
	 * Created with a one-second delay and stopped by its own action, so each start produces a
	 * single cancel() call.
	 */
	private Timer timerDelayedDispose = null;
	/**
	 * Holds the message last passed to cancel(String, boolean), or null when none was given.
	 */
	public String dialogMsg;
	/**
	 * Set by OK on the last card and by cancel(); closing the window or calling cancel(String,
	 * boolean) directly leaves it unchanged.
	 */
	protected boolean cancelOrOkButtonClicked = false;
	/**
	 * Stays null until an ExitWizard request supplies a message; cancel() passes it on, so a plain
	 * Cancel click shows no warning.
	 */
	private String cancelMessage = null ;
	public enum AutoWizardPanelsRequestEventType {
		Closing
	}
	
	/**
	 * Inserts at position 1 of southPanel, which requires at least one component to be there
	 * already. The constructor therefore calls this only after panelProgress has been added.
	 */
	public void addBottomLeftComponent(Component componentToAdd) {
		if (componentToAdd == null) {
			return;
		}
		southPanel.add(componentToAdd, BorderLayout.NORTH, 1);
		validate();
		repaint();
	}
	
	

	/**
	 * Delegates to the four-argument constructor, then stores the header alignment, OK visibility
	 * and apply text. These are read later, when initialize builds the pages. The dialog is then
	 * sized to the full screen width and to the screen height less 35 pixels.
	 */
	public AutoWizardPanels(JFrame parent, boolean showSaveAndRestore,
			String strApplyButtonText, boolean alignHeaderCenterIn,
			boolean showOkButton, JComponent bottomLeftComponentToAdd) {
		this(parent, bottomLeftComponentToAdd, showSaveAndRestore);
		this.parent = parent;
		this.strApplyButtonText = strApplyButtonText;
		alignHeaderCenter = alignHeaderCenterIn;
		this.showOkButton = showOkButton;
		this.bottomLeftComponentToAdd = bottomLeftComponentToAdd;
		Toolkit tk = Toolkit.getDefaultToolkit();
		int xSize = (int) tk.getScreenSize().getWidth();
		int ySize = (int) tk.getScreenSize().getHeight();
		setSize(xSize, ySize - 35);
		setPreferredSize(new Dimension(xSize, ySize - 35));

		// Replaces the timer built by the chained constructor with an identical one-shot timer.
		timerDelayedDispose = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				timerDelayedDispose.stop();				
				cancel();			
			}
		});
	}
	
	/**
	 * Detaches this dialog from each page and disposes the page before the window itself. Null
	 * entries are skipped.
	 */
	public void dispose() {
		this.dialogResult = JOptionPane.CANCEL_OPTION;
		if (cardPanels != null) {
			for (int i = 0; i < cardPanels.length; i++) {
				// cardPanels is assigned only from the LharPanel array given to setPanels, so this
				// cast holds.
				LharPanel lharPanel = (LharPanel) cardPanels[i];
				if (lharPanel != null) {
					lharPanel
							.removeLharPanelRequestEventListener(AutoWizardPanels.this);
					lharPanel.dispose();
				}
			}
		}
		super.dispose();
	}


	public AutoWizardPanels(final JFrame parent){
		this(parent, null, null);
	}
	
	public AutoWizardPanels(final JFrame parent, Component bottomLeftComponent,
			Boolean showSaveAndRestore) {
		this(parent, bottomLeftComponent, showSaveAndRestore, DISPOSE_ON_CLOSE);
	}
	
	/**
	 * Builds the layout: cards in the centre, and below them the progress row, the optional
	 * bottom-left component, and the button bar. Passing null for showSaveAndRestore leaves the
	 * Restore To Default button visible.
	 */
	public AutoWizardPanels(final JFrame parent, Component bottomLeftComponent,
			Boolean showSaveAndRestore, int defaultCloseOperation) {
		super(parent, true);
		autoWizardPanelsRequestEventListeners = new ArrayList<AutoWizardPanelsRequestEventListener>();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});

		setMinimumSize(new Dimension(400, 300));

		panelCards = new JPanel();
		getContentPane().add(panelCards, BorderLayout.CENTER);
		cardLayout = new CardLayout(0, 0);
		panelCards.setLayout(cardLayout);

		southPanel = new JPanel();
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new BorderLayout(0, 0));

		panelProgress = new JPanel();
		southPanel.add(panelProgress, BorderLayout.CENTER);

		// Must run after panelProgress is added, because addBottomLeftComponent inserts at index
		// 1.
		addBottomLeftComponent(bottomLeftComponent);

		panelBottom = new JPanel();
		southPanel.add(panelBottom, BorderLayout.SOUTH);
		panelBottom.setLayout(new BorderLayout(0, 0));

		panelWithBackAndNext = new JPanel();
		panelBottom.add(panelWithBackAndNext, BorderLayout.CENTER);

		btnPrevious = new JButton("Previous");
		btnPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnPreviousActionPerformed(e);
			}
		});

		btnRestoreToDefault = new JButton("Restore To Default");
		btnRestoreToDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnRestoreCurCardPanelActionPerformed(e);
			}
		});
		panelWithBackAndNext.add(btnRestoreToDefault);
		panelWithBackAndNext.add(btnPrevious);

		btnNext = new JButton("NEXT");
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnNextActionPerformed(e);
			}
		});
		panelWithBackAndNext.add(btnNext);

		panelWithOKDoneCancel = new JPanel();
		panelBottom.add(panelWithOKDoneCancel, BorderLayout.EAST);

		btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOkActionPerformed(e);
			}
		});
		panelWithOKDoneCancel.add(btnOk);

		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancelActionPerformed(e);
			}
		});

		panelWithOKDoneCancel.add(btnCancel);
		if (showSaveAndRestore != null) {
			btnRestoreToDefault.setVisible(showSaveAndRestore);
		}
		init(parent);
		setDefaultCloseOperation(defaultCloseOperation);
		timerDelayedDispose = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				timerDelayedDispose.stop();				
				cancel();			
			}
		});

	}

	private void init(JFrame parent) {
		this.parent = parent;
	}

	/**
	 * Cards are named by a counter that advances only for non-null pages. Card names, component
	 * positions and progress-button indexes therefore stay equal. For example, pages [p0, null,
	 * p2] become cards "0" and "1", with p2 at "1".
	 */
	private void setPanels(LharPanel[] cardPanels) {
		this.cardPanels = cardPanels;
		panelCards.removeAll();
		int c = 0;
		for (final LharPanel lharPanel : cardPanels) {
			if (lharPanel != null) {

				autoWizardPanelsRequestEventListeners
						.add(lharPanel);
				lharPanel.addLharPanelRequestEventListener(this);
				JLabel header = new JLabel(lharPanel.gextTitle());
				header.setFont(header.getFont().deriveFont(20.0f));
				JPanel headerPanel = new JPanel();
				FlowLayout flowLayout = (FlowLayout) headerPanel.getLayout();
				if (alignHeaderCenter) {
					flowLayout.setAlignment(FlowLayout.CENTER);
				} else {
					flowLayout.setAlignment(FlowLayout.LEFT);
				}
				headerPanel.add(header);
				lharPanel.add(headerPanel, BorderLayout.NORTH);
				// Card names are the decimal position strings that showIndex later passes to
				// cardLayout.show.
				String cardName = c + "";
				panelCards.add(lharPanel, cardName);
				// The button keeps its page index so that a click can jump there, using the card
				// shown at that moment as the previous index.
				final JButtonWithIndex btnCurProgress = new JButtonWithIndex();
				btnCurProgress.index = c;
				c++;
				btnCurProgress.setPreferredSize(new Dimension(20, 10));
				panelProgress.add(btnCurProgress);
				btnCurProgress.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showIndex(btnCurProgress.index, getCurCardIndex());
					}
				});
			}
		}
		if (panelCards.getComponents().length > 1) {
			cardLayout.show(panelCards, panelCards.getComponent(1).getName());
		}
		pack();
		// Activates the first page and sets the initial button state. With one page it is both
		// first and last, so Previous is disabled, Next is disabled and OK carries the apply text.
		showIndex(0, 0);
	}

	/**
	 * Must be called once before the dialog is shown; the page moves all assume that panelCards
	 * holds at least one card.
	 */
	public void initialize(String title, LharPanel... panels) {
		setTitle(title);
		setPanels(panels);

		setLocationRelativeTo(parent);
	}

	public static void main(String[] args) {
	}

	/**
	 * Accepts only on the last card and only if that page allows it. The dialog is hidden rather
	 * than disposed, so dialogResult stays readable.
	 */
	protected void btnOkActionPerformed(ActionEvent arg0) {
		if (getCurCardIndex() == (getCardCount() - 1)) {
			if (getCurCardPanel().canGoToNextCard()) {
				dialogResult = JOptionPane.OK_OPTION;
				cancelOrOkButtonClicked = true;
				setVisible(false);
			}
		}else {
			// Jumps to the last card. Only the current page's canGoToNextCard is checked, so pages
			// in between are skipped without being asked.
			showIndex(getCardCount()-1,getCurCardIndex());
		}				
	}
	protected void cancel(){
		cancelOrOkButtonClicked = true;
		cancel(cancelMessage, true);
	}
	/**
	 * Shows the warning only when confirm is true and msg is non-null, and always ends by
	 * disposing. dispose leaves dialogResult as CANCEL_OPTION.
	 */
	protected void cancel(String msg, boolean confirm) {
		dialogResult = JOptionPane.CANCEL_OPTION;
		this.dialogMsg = msg;
		if (confirm && msg!=null) {
			JOptionPane.showMessageDialog(this, msg, "Wizard Closing", JOptionPane.WARNING_MESSAGE);
		}
		
		dispose();
	}

	protected void btnCancelActionPerformed(ActionEvent e) {
		cancel();
	}

	/**
	 * Moves from previousIndex to index, where index may run from 0 to the card count. An index
	 * equal to the count means the wizard is finished. Example with 3 cards: a GoToNextTab request
	 * on card 2 calls showIndex(3, 2). It passes canGoToNextCard and finds no card named "3" to
	 * show or activate. Then doFinish sets OK_OPTION and hides the dialog.
	 */
	private void showIndex(int index, int previousIndex) {
		// Show panel
		int curCount = getCardCount();
		if (index >= 0 && index <= curCount) {
			Component curPanel = panelCards.getComponent(previousIndex);
			Component nextPanel = null;
			if (panelCards.getComponentCount() > index) {
				nextPanel = panelCards.getComponent(index);
			}
			String cardName = index + "";
			logger.writeInfo(cardName);

			boolean goToNext = true;
			// Only forward moves are guarded; going back, or calling with the same index as in
			// restore, never asks the page.
			if ((curPanel instanceof LharPanel) && previousIndex != index) {
				LharPanel lp = (LharPanel) curPanel;
				logger.writeInfo("previous panel:" + lp.gextTitle());
				if (index >= previousIndex) {
					if (!lp.canGoToNextCard()) {
						goToNext = false;
					}
				}
			}
			// A refused move returns before any button state changes.
			if (!goToNext) {
				return;
			}

			((LharPanel) curPanel).active = false;
			// The previous page is marked inactive before the new card is shown; the new page gets
			// activate() before its active flag is set.
			cardLayout.show(panelCards, cardName);
			if (nextPanel != null) {
				LharPanel lp = (LharPanel) nextPanel;
				lp.activate();

				lp.active = true;
			}
			highLightCardPanelAtIndex(index);

		}
		// When showOkButton is false, OK is hidden on every move and reappears only on the last
		// card.
		if (!showOkButton) {
			btnOk.setVisible(false);
		}
		if (index == 0) {
			btnPrevious.setEnabled(false);
			btnNext.setText("Next");
			btnOk.setText("OK");
			btnNext.setEnabled(true);
		}
		if (index > 0 && index < curCount) {
			btnPrevious.setEnabled(true);
			btnNext.setText("Next");
			btnOk.setText("OK");
			btnNext.setEnabled(true);
		}

		// The last-card branch runs after the middle branch, so its apply text and disabled Next
		// override what that branch set.
		if (index == curCount - 1) {
			// Last Card
			if (!showOkButton) {
				btnOk.setVisible(true);
			}
			btnOk.setText(strApplyButtonText);
			btnNext.setEnabled(false);
		}
		if (index == curCount) {
			doFinish();
		}
	}

	/**
	 * Marks the progress button at pIndex in black and gives every other one the default button
	 * background. panelProgress must contain only these buttons for the cast to hold.
	 */
	private void highLightCardPanelAtIndex(int pIndex) {
		Component[] comps = panelProgress.getComponents();
		for (int i = 0; i < comps.length; i++) {
			JButton c = ((JButton) comps[i]);
			if (pIndex == i) {
				c.setBackground(Color.black);
				c.setForeground(Color.black);
			} else {
				c.setBackground(new JButton().getBackground());
			}
		}

	}

	private void doFinish() {
		dialogResult = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	/**
	 * Next is disabled on the last card, so moving past it, and so finishing, happens through the
	 * GoToNextTab request.
	 */
	private void goToNextPage() {
		int index = getCurCardIndex();
		showIndex(index + 1, index);
	}

	/**
	 * Does nothing on the first card, unlike the Previous button, which calls showIndex with -1.
	 */
	private void goToPrevPage() {
		int index = getCurCardIndex();
		index = index - 1;
		if (index >= 0) {
			showIndex(index, getCurCardIndex());
		}
	}

	protected void btnNextActionPerformed(ActionEvent e) {
		goToNextPage();
	}

	protected void btnPreviousActionPerformed(ActionEvent e) {
		int index = getCurCardIndex();
		showIndex(index - 1, index);
	}

	/**
	 * CardLayout keeps only the shown card visible, so the first visible component is the current
	 * one. The result is -1 when no card is visible.
	 */
	private int getCurCardIndex() {
		Component[] cards = panelCards.getComponents();
		for (int i = 0; i < cards.length; i++) {
			Component c = cards[i];
			if (c.isVisible()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * With no visible card the index is -1 and getComponent fails, so this needs at least one
	 * card.
	 */
	private LharPanel getCurCardPanel() {
		return (LharPanel) panelCards.getComponent(getCurCardIndex());
	}

	private int getCardCount() {
		Component[] cards = panelCards.getComponents();
		if (cards != null) {
			return cards.length;
		} else {
			return 0;
		}
	}

	/**
	 * Sets the minimum, current and preferred sizes to the same value, so the dialog cannot be
	 * shrunk below it.
	 */
	public void sextSize(int width, int height) {
		Dimension screenSize = new Dimension(width, height);
		setMinimumSize(screenSize);
		setSize(screenSize);
		setPreferredSize(screenSize);

	}

	/**
	 * Resets the current page, then shows the same index again. Because the index equals
	 * previousIndex, this re-runs activate and refreshes the buttons without asking
	 * canGoToNextCard.
	 */
	protected void btnRestoreCurCardPanelActionPerformed(ActionEvent e) {
		int index = getCurCardIndex();
		getCurCardPanel().reset();
		showIndex(index, index);
	}

	/**
	 * Posts the Closing event to the event queue instead of raising it inside windowClosing; the
	 * listeners themselves run one further queue turn later.
	 */
	protected void thisWindowClosing(WindowEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireAutoWizardPanelsRequestEvent(AutoWizardPanelsRequestEventType.Closing, (Object[]) null);
			}
		});

	}

	/**
	 * Every failure in handling a request, such as missing or wrongly typed arguments, is caught
	 * and reported with a message dialog and a stack trace.
	 */
	public void lharPanelRequestEventChangeRequest(LharPanel.LharPanelRequestEventType eventType, Object... args) {
		try {
			if (eventType == LharPanel.LharPanelRequestEventType.GoToNextTab) {
				goToNextPage();
			} else if (eventType == LharPanel.LharPanelRequestEventType.GoToPrevTab) {
				goToPrevPage();
			} else if (eventType == LharPanel.LharPanelRequestEventType.ExitWizard) {
				// args[0] as text becomes the closing message; with no arguments none is shown.
				// The close itself is delayed by the one-second timer.
				cancelMessage = (args != null && args.length > 0) ? args[0] + "" : null;
				timerDelayedDispose.start();
			} else if (eventType == LharPanel.LharPanelRequestEventType.DisableEnableComponent) {
				// args[0] must be an LharComponentToUpdate; Apply maps to the OK button, and
				// values other than Cancel, Previous and Apply change nothing.
				LharPanel.LharComponentToUpdate componentToUpdate = (LharPanel.LharComponentToUpdate) args[0];
				boolean enabled = false;
				// Without a second argument the chosen button is disabled.
				if (args.length > 1) {
					enabled = (Boolean) args[1];
				}
				if (componentToUpdate == LharPanel.LharComponentToUpdate.Cancel) {
					this.btnCancel.setEnabled(enabled);
				}else if (componentToUpdate == LharPanel.LharComponentToUpdate.Previous) {
					this.btnPrevious.setEnabled(enabled);
				}else if (componentToUpdate == LharPanel.LharComponentToUpdate.Apply) {
					this.btnOk.setEnabled(enabled);
				}
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this.parent,
					"Error in AutoWizardPanels");
			e.printStackTrace();
		}

	}
	
	/**
	 * Calls each listener on the event thread, in the order they were added, with the same event
	 * type and extraData. The loop runs later, after the lock has been released.
	 */
	public void fireAutoWizardPanelsRequestEvent(
			final AutoWizardPanelsRequestEventType autoWizardPanelsRequestEventType, final Object... extraData) {
		synchronized (autoWizardPanelsRequestEventListeners) {
			if (autoWizardPanelsRequestEventListeners != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						for (AutoWizardPanelsRequestEventListener autoWizardPanelsRequestEventListener : autoWizardPanelsRequestEventListeners) {
							autoWizardPanelsRequestEventListener
									.autoWizardPanelsRequestEventChangeRequest(
											autoWizardPanelsRequestEventType,
											extraData);
						}
					}
				}); // end of SwingUtilities.invokeLater(new Runnable() {
			}
		}
	}

}
