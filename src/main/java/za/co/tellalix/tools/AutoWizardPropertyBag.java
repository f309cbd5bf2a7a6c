/*
 * Runs a modal wizard dialog that turns each AwCurrentCardName object into a card holding a title
 * and a PropertyEditorPanel, followed by a final "Done?!" card. Callers construct it, call
 * initialize with a title and the objects, then show it and read dialogResult. Previous and Next
 * move through the cards by position via showIndex, which also sets the button state. Reset All
 * Pages resets every object and rebuilds all the cards from them.
 */
package za.co.tellalix.tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class AutoWizardPropertyBag extends JDialog {

	private LharLogger logger = new LharLogger(AutoWizardPropertyBag.class);
	private JPanel panelBottom;
	private JButton btnPrevious;
	private JButton btnNext;
	private JButton btnOk;
	private JButton btnCancel;
	private JPanel panelCards;
	private JPanel panelWithBackAndNext;
	private JPanel panelWithOKDoneCancel;
	private CardLayout cardLayout;
	private JFrame parent;
	/**
	 * Becomes OK_OPTION through OK, or through Next on the "Done?!" card; Cancel sets
	 * CANCEL_OPTION. All three only hide the dialog.
	 */
	public int dialogResult = JOptionPane.CANCEL_OPTION;
	private JButton btnResetAllPages;
	/**
	 * Kept so that Reset All Pages can rebuild the cards; it stays null until initialize is
	 * called.
	 */
	private AwCurrentCardName[] cardObjects;

	/**
	 * The cards are still empty when init runs showIndex(0), which only disables Previous and sets
	 * the Next text.
	 */
	public AutoWizardPropertyBag(JFrame parent) {
		super(parent, true);
		
				
		panelBottom = new JPanel();
		getContentPane().add(panelBottom, BorderLayout.SOUTH);
		panelBottom.setLayout(new BorderLayout(0, 0));
		
		panelWithBackAndNext = new JPanel();
		panelBottom.add(panelWithBackAndNext, BorderLayout.CENTER);
		
		btnPrevious = new JButton("Previous");
		btnPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnPreviousActionPerformed(e);
			}
		});
		
		btnResetAllPages = new JButton("Reset All Pages");
		btnResetAllPages.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnResetAllPagesActionPerformed(e);
			}
		});
		panelWithBackAndNext.add(btnResetAllPages);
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
		
		panelCards = new JPanel();
		getContentPane().add(panelCards, BorderLayout.CENTER);
		cardLayout = new CardLayout(0, 0);
		panelCards.setLayout(cardLayout);
		
		init(parent);

	}

	private void init(JFrame parent) {
		this.parent = parent;
		showIndex(0);
	}

	/**
	 * Rebuilds every card from scratch, so each new PropertyEditorPanel reads the object's current
	 * values. The objects get cards "0" to n-1 and the "Done?!" label gets card n, so the card
	 * count is n+1.
	 */
	private void setObjects(AwCurrentCardName[] cardObjects) {
		this.cardObjects = cardObjects;
		panelCards.removeAll();
		int c = 0;
		for (final AwCurrentCardName curCardObject : cardObjects) {

			JPanel panel = new JPanel(new BorderLayout());

			JLabel header = new JLabel(curCardObject.gextTitle());
			header.setFont(header.getFont().deriveFont(20.0f));
			
			panel.add(header,BorderLayout.NORTH);
			PropertyEditorPanel p = new PropertyEditorPanel();
			p.setObject(curCardObject);
			panel.add(p,BorderLayout.CENTER);			
			String cardName = c + "";
			panelCards.add(panel, cardName);

			c++;
		}
		
		//Add a last panel
		JPanel finishedPanel = new JPanel(new BorderLayout(0, 0));
		JLabel finishedText = new JLabel("Done?!");
		finishedText.setFont(finishedText.getFont().deriveFont(20.0f));
		finishedText.setHorizontalAlignment(SwingConstants.CENTER);
		finishedPanel.add(finishedText,BorderLayout.CENTER);		
		// The label itself, not finishedPanel, is added as the last card.
		panelCards.add(finishedText, c+"");


		// The first card is shown with its button state, also after Reset All Pages.
		if (panelCards.getComponents().length > 1) {
			showIndex(0);
		}
		pack();
	}

	/**
	 * Must come before Reset All Pages is used, since that iterates cardObjects.
	 */
	public void initialize(String title,AwCurrentCardName... cards) {
		setTitle(title);
		setObjects(cards);
		
		setLocationRelativeTo(parent);
	}

	public static void main(String[] args) {
	}

	/**
	 * Accepts from any card, not only the last one.
	 */
	protected void btnOkActionPerformed(ActionEvent arg0) {
		dialogResult = JOptionPane.OK_OPTION;
		setVisible(false);
		
	}
	protected void btnCancelActionPerformed(ActionEvent e) {
		dialogResult = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}

	/**
	 * An index outside 0 to count-1 shows nothing but still runs the button rules. Index -1 from
	 * Previous on the first card matches none of them, and an index equal to the count finishes
	 * the wizard.
	 */
	private void showIndex(int index){
		// Show panel
		int curCount = getCardCount();
		if (index>=0 &&index<curCount){
			String cardName = index+"";
			
			logger.writeFine(cardName);
			
			cardLayout.show(panelCards,cardName);	
		
		}
		if (index==0){
			btnPrevious.setEnabled(false);
			btnNext.setText("Next");

		}
		if (index>0 && index<curCount){
			btnPrevious.setEnabled(true);
			btnNext.setText("Next");

		}
		
		// This check follows the middle-card branch, so "Finish" overrides the "Next" text set
		// there. With 2 objects there are 3 cards, and card 2, the "Done?!" card, shows Finish.
		if (index==curCount-1){
			// Last Card
			btnNext.setText("Finish");


		}
		// With no cards yet (init) there is nothing to finish.
		if (index == curCount && curCount > 0){
			doFinish();
		}		
		
	}
	
	
	private void doFinish(){
		dialogResult = JOptionPane.OK_OPTION;
		setVisible(false);
	}
	
	/**
	 * From the "Done?!" card this asks for index count, which finishes the wizard.
	 */
	protected void btnNextActionPerformed(ActionEvent e) {
		showIndex(getCurCardIndex()+1);
	}
	
	protected void btnPreviousActionPerformed(ActionEvent e) {
		showIndex(getCurCardIndex()-1);		
	}
	
	/**
	 * CardLayout shows one card at a time, so the first visible component is the current one; the
	 * result is -1 when none is visible.
	 */
	private int getCurCardIndex() {
		Component[] cards = panelCards.getComponents();
		for (int i=0;i<cards.length;i++){
			Component c = cards[i];
			if (c.isVisible()){
				return i;
			}
		}
		return -1;
	}
	private int getCardCount(){
		Component[] cards = panelCards.getComponents();
		if (cards != null){
			return cards.length;
		}else{
			return 0;
		}
	}
	
	/**
	 * Unlike the AutoWizardPanels version, this leaves the minimum size unchanged.
	 */
	public void sextSize(int width, int height){
		Dimension screenSize = new Dimension(width,height);
		setSize(screenSize);
		setPreferredSize(screenSize);
		
	}

	/**
	 * Throws NullPointerException if called before initialize, since cardObjects is still null
	 * then.
	 */
	protected void btnResetAllPagesActionPerformed(ActionEvent e) {
		for (AwCurrentCardName cardObject : cardObjects) {
			cardObject.reset();
		}
		setObjects(cardObjects);		
	}
}
