package za.co.tellalix.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test helper: runs code on the event thread and finds components and windows. */
final class SwingSupport
{
	private SwingSupport()
	{
	}

	interface Action
	{
		void run() throws Exception;
	}

	static void onEdt(Action action) throws Exception
	{
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	static <T> T onEdt(Callable<T> call) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(call.call());
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test)
	{
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type, test));
		}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
	{
		List<T> found = all(root, type, test);
		if (found.isEmpty())
			throw new AssertionError("no " + type.getSimpleName() + " found");
		return found.get(0);
	}

	static AbstractButton button(Container root, String text)
	{
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Presses a button later on the event thread, so a modal dialog it opens does not block the
	 * test; the latch opens once the button's handler has returned.
	 */
	static CountDownLatch pressLater(Container root, String text)
	{
		return later(() -> button(root, text).doClick());
	}

	/** Runs the call later on the event thread, as a caller's handler would; the latch opens after it. */
	static CountDownLatch later(Runnable call)
	{
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try
			{
				call.run();
			}
			finally
			{
				done.countDown();
			}
		});
		return done;
	}

	static void await(CountDownLatch done) throws InterruptedException
	{
		if (!done.await(20, java.util.concurrent.TimeUnit.SECONDS))
			throw new AssertionError("the event-thread call did not return");
	}

	/** Waits for a showing window that passes the test. */
	static Window waitForWindow(Predicate<Window> test) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			Window w = onEdt(() -> {
				for (Window window : Window.getWindows())
					if (window.isShowing() && test.test(window))
						return window;
				return null;
			});
			if (w != null)
				return w;
			Thread.sleep(25);
		}
		throw new AssertionError("window did not show");
	}

	static JDialog waitForDialog(String title) throws Exception
	{
		return (JDialog) waitForWindow(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
	}

	/** Shows a modal dialog from the event thread; the latch opens once it is hidden. */
	static CountDownLatch showModal(Window dialog)
	{
		return later(() -> dialog.setVisible(true));
	}

	static void waitUntilHidden(Window w) throws Exception
	{
		for (int i = 0; i < 200 && onEdt(w::isShowing); i++)
			Thread.sleep(25);
		if (onEdt(w::isShowing))
			throw new AssertionError("window still showing");
	}
}
