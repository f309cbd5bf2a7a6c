/*
 * Drives the reflective object editors, the list editor and the property sheet as a user would,
 * then checks the edited objects. Each dialog test starts the blocking editor call through later,
 * waits for the window by title, changes components on the event thread through onEdt, presses a
 * button and awaits the returned latch before checking the object. Dialogs are titled by the
 * edited object's toString or by the field name, and their inputs are named after the fields. The
 * frame owns the dialogs and is disposed after each test.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;
import static za.co.tellalix.tools.SwingSupport.*;

import java.awt.Container;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.l2fprod.common.propertysheet.Property;

/** The reflective object editors, the list editor and the property sheet. */
class ObjectEditorTest
{
	/**
	 * Two constants, shown in the editor as radio buttons named after them.
	 */
	public enum Color
	{
		RED, GREEN
	}

	/**
	 * Holds one public field of each kind the editor handles: text, int, double, boolean, enum, a
	 * read-only text and a list; toString gives "settings", the title its dialog is found by.
	 */
	public static class Settings
	{
		public String name = "pump";
		public int size = 3;
		public double ratio = 1.5;
		public boolean on = false;
		public Color color = Color.RED;
		/**
		 * READ_ONLY shows this field disabled, as the tests check.
		 */
		@LharAnnoObjectEditorInfo(accessType = LharAnnoObjectEditorInfo.AccessType.READ_ONLY)
		public String fixed = "f";
		public ArrayList<String> tags = new ArrayList<>(Arrays.asList("a", "b", "c"));

		public String toString()
		{
			return "settings";
		}
	}

	JFrame frame = new JFrame("owner");

	@AfterEach
	void close() throws Exception
	{
		onEdt(frame::dispose);
	}

	/**
	 * Gives the first component of the type whose name equals the given field name.
	 */
	static <T extends java.awt.Component> T named(Container root, Class<T> type, String name)
	{
		return find(root, type, c -> name.equals(c.getName()));
	}

	/**
	 * The int shows as a spinner, the double as a panel whose first child is its text field, the
	 * boolean as a check box and the enum as one radio button per constant.
	 */
	static void fill(Container dialog)
	{
		named(dialog, JTextField.class, "name").setText("valve");
		named(dialog, JSpinner.class, "size").setValue(7);
		((JTextField) named(dialog, JPanel.class, "ratio").getComponent(0)).setText("2.5");
		named(dialog, JCheckBox.class, "on").setSelected(true);
		named(dialog, JRadioButton.class, "GREEN").setSelected(true);
	}

	static void assertFilled(Settings s)
	{
		assertEquals("valve", s.name);
		assertEquals(7, s.size);
		assertEquals(2.5, s.ratio);
		assertTrue(s.on);
		assertEquals(Color.GREEN, s.color);
	}

	@Test
	void configureObjectWritesOnOkOnly() throws Exception
	{
		Settings s = new Settings();
		AtomicBoolean result = new AtomicBoolean();
		// The call blocks until the dialog closes, so it runs through later while this thread
		// finds and drives the dialog.
		java.util.concurrent.CountDownLatch t = later(() -> result.set(LharObjectEditor.configureObject(frame, new Holder<>(s), false)));
		JDialog dialog = waitForDialog("settings");
		onEdt(() -> {
			assertFalse(named(dialog, JTextField.class, "fixed").isEnabled());
			assertTrue(named(dialog, JTextField.class, "name").isEnabled());
			fill(dialog);
			button(dialog, "OK").doClick();
		});
		await(t);
		assertTrue(result.get());
		assertFilled(s);

		Settings untouched = new Settings();
		// Set to true first, so a false after Cancel can only come from the call's result.
		result.set(true);
		t = later(() -> result.set(LharObjectEditor.configureObject(frame, new Holder<>(untouched), false)));
		JDialog second = waitForDialog("settings");
		onEdt(() -> {
			fill(second);
			button(second, "Cancel").doClick();
		});
		await(t);
		assertFalse(result.get());
		// Cancel leaves the object as it was even though every input was changed.
		assertEquals("pump", untouched.name);
		assertEquals(Color.RED, untouched.color);
	}

	@Test
	void nullObjectsAndBasicValues() throws Exception
	{
		// Starts true, so the false checked below comes from the call.
		AtomicBoolean result = new AtomicBoolean(true);
		java.util.concurrent.CountDownLatch t = later(() -> result.set(LharObjectEditor.configureObject(frame, new Holder<>(null), false)));
		// A null object gives a message box "Object Null" in place of an editor, found here by the
		// message of its option pane.
		JDialog message = (JDialog) waitForWindow(w -> w instanceof JDialog && !all((Container) w, JOptionPane.class,
				p -> "Object Null".equals(p.getMessage())).isEmpty());
		onEdt(() -> button(message, "OK").doClick());
		await(t);
		assertFalse(result.get());

		// The owner may be any component, such as a panel.
		Holder<Object> text = new Holder<>("abc");
		t = later(() -> result.set(LharObjectEditor.configureObject(new JPanel(), text, false)));
		// A plain value such as a String is edited in a "Set Value" dialog with one text field
		// named "value".
		JDialog dialog = waitForDialog("Set Value");
		onEdt(() -> {
			JTextField value = named(dialog, JTextField.class, "value");
			assertEquals("abc", value.getText());
			value.setText("xyz");
			button(dialog, "OK").doClick();
		});
		await(t);
		assertTrue(result.get());
		assertEquals("xyz", text.get());
	}

	@Test
	void olderEditorDialogEditsTheSameWay() throws Exception
	{
		Settings s = new Settings();
		// This older dialog is built on the event thread and shown through showModal; its outcome
		// is read from dialogResult.
		LharObjectEditorDialog1 dialog = onEdt(() -> new LharObjectEditorDialog1(frame, s, false));
		java.util.concurrent.CountDownLatch t = showModal(dialog);
		waitForDialog("settings");
		onEdt(() -> {
			assertFalse(named(dialog, JTextField.class, "fixed").isEnabled());
			fill(dialog);
			button(dialog, "OK").doClick();
		});
		await(t);
		assertEquals(JOptionPane.OK_OPTION, dialog.dialogResult);
		assertFilled(s);

		// A cleared number box leaves its field as it was; the other fields are still written.
		Settings cleared = new Settings();
		LharObjectEditorDialog1 second = onEdt(() -> new LharObjectEditorDialog1(frame, cleared, false));
		t = showModal(second);
		waitForDialog("settings");
		onEdt(() -> {
			fill(second);
			((JTextField) named(second, JPanel.class, "ratio").getComponent(0)).setText("");
			button(second, "OK").doClick();
		});
		await(t);
		assertEquals(JOptionPane.OK_OPTION, second.dialogResult);
		assertEquals("valve", cleared.name);
		// The emptied ratio box leaves 1.5 in place while name still takes "valve".
		assertEquals(1.5, cleared.ratio);
	}

	@Test
	void editorPanelSavesTheEditedObject() throws Exception
	{
		java.nio.file.Path file = java.nio.file.Files.createTempFile("edited", ".xml");
		try
		{
			// Saves through the panel and loads back into za.co.tellalix.tools.Test, written in
			// full because Test here names the JUnit annotation; assertSample then checks the
			// values survived.
			onEdt(() -> new LharObjectEditorPanel(frame, XmlAndJsonTest.sample(), false, true).save(file.toString()));
			XmlAndJsonTest.assertSample(LharXmlSerializer.load(file.toString(), za.co.tellalix.tools.Test.class));
		}
		finally
		{
			// Deleted in finally, so the temporary file goes even when an assertion fails.
			java.nio.file.Files.delete(file);
		}
	}

	/** Opens the list editor on the tags field and gives its dialog. */
	JDialog openTags(Settings s, java.util.concurrent.CountDownLatch[] thread) throws Exception
	{
		Holder<Object> holder = new Holder<>(null);
		// The latch is handed back through thread[0] because the method returns the dialog; the
		// list dialog is titled by the field name.
		thread[0] = later(() -> LharObjectEditor.configureListObject(frame, s, holder, field("tags"), false));
		return waitForDialog("tags");
	}

	static java.lang.reflect.Field field(String name)
	{
		try
		{
			return Settings.class.getField(name);
		}
		catch (NoSuchFieldException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Presses a button that opens the value editor, types the text and confirms it. */
	static void editValue(JDialog listDialog, String buttonText, String text) throws Exception
	{
		// The button opens a modal value editor, so it is pressed through pressLater and its latch
		// awaited once the value dialog is confirmed.
		java.util.concurrent.CountDownLatch done = pressLater(listDialog, buttonText);
		JDialog value = waitForDialog("Set Value");
		onEdt(() -> {
			named(value, JTextField.class, "value").setText(text);
			button(value, "OK").doClick();
		});
		await(done);
	}

	@SuppressWarnings("unchecked")
	@Test
	void listEditorChangesACopyThatOkWritesBack() throws Exception
	{
		Settings s = new Settings();
		// Kept to show the editor works on a copy: this list stays [a, b, c] while editing and
		// after OK.
		ArrayList<String> original = s.tags;
		java.util.concurrent.CountDownLatch[] t = new java.util.concurrent.CountDownLatch[1];
		JDialog dialog = openTags(s, t);
		JList<Object> list = find(dialog, JList.class, l -> true);
		// Trace from [a, b, c]: Add d gives [a, b, c, d]; editing row 0 gives [A, b, c, d];
		// removing row 1 gives [A, c, d]; moving row 2 up gives [A, d, c]; moving row 0 down gives
		// [d, A, c], the list OK writes back.
		editValue(dialog, "Add", "d");
		onEdt(() -> list.setSelectedIndex(0));
		editValue(dialog, "Edit", "A");
		onEdt(() -> {
			list.setSelectedIndex(1);
			button(dialog, "Remove").doClick();
			list.setSelectedIndex(2);
			button(dialog, "Move Up").doClick();
			list.setSelectedIndex(0);
			button(dialog, "Move Down").doClick();
			assertEquals(List.of("a", "b", "c"), original);
			button(dialog, "OK").doClick();
		});
		await(t[0]);
		assertEquals(List.of("d", "A", "c"), s.tags);
		// OK sets a new list on the field instead of writing into the old one.
		assertEquals(List.of("a", "b", "c"), original);

		JDialog again = openTags(s, t);
		onEdt(() -> {
			find(again, JList.class, l -> true).setSelectedIndex(0);
			button(again, "Remove").doClick();
			button(again, "Cancel").doClick();
		});
		await(t[0]);
		// Cancel drops the removal made in the dialog.
		assertEquals(List.of("d", "A", "c"), s.tags);

		// Editing a value that also stands earlier in the list changes the edited row only; a panel
		// may own the editor.
		s.tags = new ArrayList<>(Arrays.asList("a", "b", "a"));
		Holder<Object> holder = new Holder<>(null);
		t[0] = later(() -> LharObjectEditor.configureListObject(new JPanel(), s, holder, field("tags"), false));
		JDialog duplicates = waitForDialog("tags");
		onEdt(() -> find(duplicates, JList.class, l -> true).setSelectedIndex(2));
		editValue(duplicates, "Edit", "z");
		onEdt(() -> button(duplicates, "OK").doClick());
		await(t[0]);
		// Row 2 of [a, b, a] becomes z, giving [a, b, z]; row 0, equal in value, stays a.
		assertEquals(List.of("a", "b", "z"), s.tags);
	}

	public static class Diary
	{
		/**
		 * A list of LocalDate values, the kind of element the test name calls not copyable.
		 */
		public ArrayList<java.time.LocalDate> days = new ArrayList<>(List.of(java.time.LocalDate.of(2020, 1, 2)));
	}

	@Test
	void listElementsThatCannotBeCopiedAreKept() throws Exception
	{
		Diary diary = new Diary();
		java.util.concurrent.CountDownLatch t = later(() -> LharObjectEditor.configureListObject(frame, diary, new Holder<>(null),
				Diary.class.getFields()[0], false));
		JDialog dialog = waitForDialog("days");
		onEdt(() -> button(dialog, "OK").doClick());
		await(t);
		// After OK the element is still in the list.
		assertEquals(List.of(java.time.LocalDate.of(2020, 1, 2)), diary.days);
	}

	/**
	 * Private fields reached only through getters and setters, declared in the order name, color,
	 * city.
	 */
	public static class Bean
	{
		private String name = "pump";
		private Color color = Color.RED;
		private String city = "Durban";

		public String getCity()
		{
			return city;
		}

		public void setCity(String city)
		{
			this.city = city;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public Color getColor()
		{
			return color;
		}

		public void setColor(Color color)
		{
			this.color = color;
		}
	}

	static Property property(PropertyEditorPanel panel, String name)
	{
		// Skips null entries and fails the test when no property has the name.
		for (Property p : panel.getProperties())
			if (p != null && name.equals(p.getName()))
				return p;
		throw new AssertionError("no property " + name);
	}

	@Test
	void propertySheetListsAndWritesBeanProperties() throws Exception
	{
		Bean bean = new Bean();
		onEdt(() -> {
			PropertyEditorPanel panel = new PropertyEditorPanel();
			panel.setObject(bean);
			List<String> names = new ArrayList<>();
			for (Property p : panel.getProperties())
				names.add(p.getName());
			// Properties come in alphabetical order, not in the order the fields are declared.
			assertEquals(List.of("city", "color", "name"), names);
			assertEquals("Durban", property(panel, "city").getValue());
			Property color = property(panel, "color");
			assertEquals(Color.RED, color.getValue());
			assertEquals("pump", property(panel, "name").getValue());
			PropertyEditor editor = panel.getTable().getEditorFactory().createPropertyEditor(color);
			// An enum property gets a combo-box editor with one item per constant, two for Color.
			assertTrue(editor instanceof EnumComboBoxPropertyEditor);
			editor.setValue(Color.RED);
			JComboBox<?> combo = (JComboBox<?>) editor.getCustomEditor();
			assertEquals(2, combo.getItemCount());
			color.setValue(Color.GREEN);
			property(panel, "name").setValue("valve");
			// An unset enum property gives the editor a null value.
			editor.setValue(null);

			// Showing another bean stops edits from reaching the first one.
			Bean other = new Bean();
			// From here the panel's properties belong to other, so "valve" stays in bean, as the
			// checks after the block show.
			panel.setObject(other);
			property(panel, "name").setValue("other");
			assertEquals("other", other.getName());
		});
		assertEquals(Color.GREEN, bean.getColor());
		assertEquals("valve", bean.getName());

		// Each pass builds, shows and disposes its own dialog; OK gives OK_OPTION and Cancel gives
		// CANCEL_OPTION.
		for (String press : new String[] { "OK", "Cancel" })
		{
			PropertyEditorDialog dialog = onEdt(() -> new PropertyEditorDialog(frame));
			onEdt(() -> dialog.setObjectToDisplay(bean));
			java.util.concurrent.CountDownLatch t = showModal(dialog);
			waitForDialog(dialog.getTitle());
			onEdt(() -> button(dialog, press).doClick());
			await(t);
			assertEquals(press.equals("OK") ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION, dialog.dialogResult);
			onEdt(dialog::dispose);
		}
	}
}
