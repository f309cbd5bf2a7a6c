/*
 * Drives two Swing wizard dialogs by clicking their buttons and firing panel requests, then checks
 * which card is shown, which cards were activated and the dialogResult and dialogMsg left behind.
 * Each dialog is owned by the per-test frame, disposed after each test, and is shown through
 * showModal, whose latch is awaited to know the dialog has returned. Card and Page are minimal
 * cards that record resets and activations so the test can see what the wizard called.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;
import static za.co.tellalix.tools.SwingSupport.*;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The property-bag wizard and the LharPanel wizard. */
class WizardTest
{
	JFrame frame = new JFrame("owner");

	@AfterEach
	void close() throws Exception
	{
		onEdt(frame::dispose);
	}

	/**
	 * Keeps a value that reset puts back to "start" and counts resets, so a test can tell how
	 * often the wizard reset it.
	 */
	public static class Card implements AwCurrentCardName
	{
		private String value = "start";
		int resets;
		final String title;

		Card(String title)
		{
			this.title = title;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

		public String gextTitle()
		{
			return title;
		}

		public void reset()
		{
			resets++;
			value = "start";
		}
	}

	/**
	 * True when some label in the dialog has exactly this text and is on screen, so a label on a
	 * card not currently displayed does not count.
	 */
	static boolean showing(JDialog dialog, String text) throws Exception
	{
		return onEdt(() -> !all(dialog, JLabel.class, l -> text.equals(l.getText()) && l.isShowing()).isEmpty());
	}

	AutoWizardPropertyBag bag(Card... cards) throws Exception
	{
		return onEdt(() -> {
			AutoWizardPropertyBag bag = new AutoWizardPropertyBag(frame);
			bag.initialize("Bag", cards);
			return bag;
		});
	}

	@Test
	void propertyBagWalksToDoneAndReportsItsResult() throws Exception
	{
		Card first = new Card("First"), second = new Card("Second");
		AutoWizardPropertyBag wizard = bag(first, second);
		java.util.concurrent.CountDownLatch t = showModal(wizard);
		waitForDialog("Bag");
		assertTrue(showing(wizard, "First"));
		// Reset All Pages resets every card once, not only the current one.
		onEdt(() -> button(wizard, "Reset All Pages").doClick());
		assertEquals(1, first.resets);
		assertEquals(1, second.resets);
		onEdt(() -> button(wizard, "Next").doClick());
		assertTrue(showing(wizard, "Second"));
		onEdt(() -> button(wizard, "Next").doClick());
		// After the last card the wizard shows its own closing card, and Finish then closes with
		// OK_OPTION.
		assertTrue(showing(wizard, "Done?!"));
		onEdt(() -> button(wizard, "Finish").doClick());
		await(t);
		assertEquals(JOptionPane.OK_OPTION, wizard.dialogResult);

		// Cancel, and closing the window, both leave CANCEL_OPTION.
		for (boolean pressCancel : new boolean[] { true, false })
		{
			AutoWizardPropertyBag other = bag(new Card("A"));
			t = showModal(other);
			waitForDialog("Bag");
			onEdt(() -> {
				if (pressCancel)
					button(other, "Cancel").doClick();
				else
					other.dispatchEvent(new WindowEvent(other, WindowEvent.WINDOW_CLOSING));
			});
			await(t);
			assertEquals(JOptionPane.CANCEL_OPTION, other.dialogResult);
		}
	}

	/**
	 * canGoOn is what canGoToNextCard answers, and activate appends the title to a list shared
	 * between pages, so the list shows the activation order.
	 */
	static class Page extends LharPanel
	{
		final String title;
		boolean canGoOn = true;
		List<String> log;

		Page(String title, List<String> log)
		{
			this.title = title;
			this.log = log;
		}

		public String gextTitle()
		{
			return title;
		}

		public void reset()
		{
		}

		public boolean canGoToNextCard()
		{
			return canGoOn;
		}

		public void activate()
		{
			log.add(title);
		}

		public void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType type, Object... data)
		{
		}
	}

	AutoWizardPanels panels(String title, Page... pages) throws Exception
	{
		return onEdt(() -> {
			AutoWizardPanels w = new AutoWizardPanels(frame);
			w.initialize(title, pages);
			return w;
		});
	}

	@Test
	void panelsWizardMovesOnlyWhenTheCardAllows() throws Exception
	{
		List<String> activated = new ArrayList<>();
		Page one = new Page("One", activated), two = new Page("Two", activated), three = new Page("Three", activated);
		AutoWizardPanels wizard = panels("Wizard", one, two, three);
		java.util.concurrent.CountDownLatch t = showModal(wizard);
		waitForDialog("Wizard");
		// With the card refusing, Next stays on card one and activates nothing new; the first
		// entry comes from showing the wizard.
		one.canGoOn = false;
		onEdt(() -> button(wizard, "Next").doClick());
		assertEquals(List.of("One"), activated);
		assertTrue(onEdt(one::isVisible));
		one.canGoOn = true;
		onEdt(() -> button(wizard, "Next").doClick());
		assertEquals(List.of("One", "Two"), activated);
		// Each card has a progress button; pressing the first one goes back to card one.
		onEdt(() -> find(wizard, JButtonWithIndex.class, b -> b.index == 0).doClick());
		assertEquals(List.of("One", "Two", "One"), activated);
		onEdt(() -> button(wizard, "Next").doClick());
		assertEquals(List.of("One", "Two", "One", "Two"), activated);
		JButton previous = onEdt(() -> (JButton) button(wizard, "Previous"));
		assertTrue(onEdt(previous::isEnabled));
		two.fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.DisableEnableComponent, LharPanel.LharComponentToUpdate.Previous);
		// The empty event-thread task waits for tasks queued earlier on that thread, so the check
		// below sees the Previous button after the request has been handled.
		onEdt(() -> {
		});
		assertFalse(onEdt(previous::isEnabled));
		onEdt(() -> button(wizard, "Next").doClick());
		assertEquals(List.of("One", "Two", "One", "Two", "Three"), activated);
		onEdt(() -> button(wizard, "Apply").doClick());
		await(t);
		assertEquals(JOptionPane.OK_OPTION, wizard.dialogResult);

		Page only = new Page("Only", activated);
		AutoWizardPanels exiting = panels("Exiting", only);
		t = showModal(exiting);
		waitForDialog("Exiting");
		// An exit request with a message shows a Wizard Closing dialog that must be confirmed; the
		// wizard then ends with CANCEL_OPTION and keeps the message in dialogMsg.
		only.fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.ExitWizard, "no licence file");
		JDialog message = waitForDialog("Wizard Closing");
		onEdt(() -> button(message, "OK").doClick());
		await(t);
		assertEquals(JOptionPane.CANCEL_OPTION, exiting.dialogResult);
		assertEquals("no licence file", exiting.dialogMsg);

		// An exit request with no arguments closes the wizard without a message.
		Page quiet = new Page("Quiet", activated);
		AutoWizardPanels silent = panels("Silent", quiet);
		t = showModal(silent);
		waitForDialog("Silent");
		quiet.fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.ExitWizard);
		await(t);
		assertNull(silent.dialogMsg);
	}

	@Test
	void aListenerMayAddAnotherWhileAnEventIsDelivered() throws Exception
	{
		Page page = new Page("Page", new ArrayList<>());
		List<String> heard = new ArrayList<>();
		// The first listener adds a second one each time it runs; a listener added during delivery
		// misses the event that added it and hears only the next one.
		page.addLharPanelRequestEventListener((type, args) -> {
			heard.add("first");
			page.addLharPanelRequestEventListener((type2, args2) -> heard.add("added"));
		});
		page.fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.GoToNextTab);
		// Delivery is checked only after an empty later task has been awaited, so the fired event
		// has been handled first.
		await(later(() -> {
		}));
		assertEquals(List.of("first"), heard);
		page.fireLharPanelRequestEvent(LharPanel.LharPanelRequestEventType.GoToNextTab);
		await(later(() -> {
		}));
		assertEquals(List.of("first", "first", "added"), heard);
	}
}
