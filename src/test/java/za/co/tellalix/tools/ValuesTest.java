/*
 * Checks the exact strings and numbers returned by small helpers: two operator runners, byte and
 * hex conversion, number masks and rounding, version and flag printing, system facts and
 * reflection field kinds. Every operator command goes through a helper that runs both runners and
 * requires equal output, so one expected value covers both. Tests that change static or
 * process-wide state (the decimal symbol, the default locale, System.out) put it back in finally
 * blocks.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Year;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.bind.annotation.XmlTransient;

import org.junit.jupiter.api.Test;

import za.co.tellalix.tools.LharOperatorRunner.OperatorCmd;
import za.co.tellalix.tools.LharOpperatorRunner.OpperatorCmd;
import za.co.tellalix.tools.LharReflection.FieldType;

/** Operator commands, value helpers, flag sets, system facts and field kinds. */
class ValuesTest
{
	/**
	 * Both enums must contain the given constant name or valueOf throws; each runner gets its own
	 * fresh error holder, and differing results fail with the command name as message.
	 */
	static String both(String cmd, Object... args)
	{
		String first = LharOperatorRunner.runCmd(OperatorCmd.valueOf(cmd), new r<>(false), args);
		String second = LharOpperatorRunner.runCmd(OpperatorCmd.valueOf(cmd), new Holder<>(false), args);
		assertEquals(first, second, cmd);
		return first;
	}

	@Test
	void operatorRunnersAgreeOnEveryCommand()
	{
		// Equal compares argument pairs and needs every pair to match; the expectations treat A/a
		// and x/X as equal, while NotEqual turns false once any pair, here c/C, matches.
		assertEquals("true", both("Equal", "A", "a", "x", "X"));
		assertEquals("false", both("Equal", "A", "b"));
		assertEquals("true", both("NotEqual", "a", "b"));
		assertEquals("false", both("NotEqual", "a", "b", "c", "C"));
		assertEquals("a 3", both("Straight", "a", 3));
		// Operands are compared as numbers: "3" beats "2.5", 2 is not greater than 2, and "1.5d"
		// is read with its suffix.
		assertEquals("true", both("GreaterThan", "3", "2.5"));
		assertEquals("false", both("GreaterThan", 2, 2));
		assertEquals("true", both("SmallerThan", 1, "1.5d"));
		assertEquals("x^y", both("Switch", "a", "a", "x", "y", "p", "q"));
		assertEquals("p^q", both("Switch", "a", "b", "x", "y", "p", "q"));
		assertEquals("5.5", both("Add", "2.5", 3));
		// RealSwitch looks the first argument up among key/value pairs: b maps to 2, and c,
		// matching neither a nor b, yields the trailing default 0.
		assertEquals("2", both("RealSwitch", "b", "a", "1", "b", "2", "0"));
		assertEquals("0", both("RealSwitch", "c", "a", "1", "b", "2", "0"));
		assertEquals("Y", both("EnumLookUp", "false", "true", "X", "Y"));
		assertEquals("X", both("EnumLookUp", "false", "false", "X", "Y"));
		assertEquals("true", both("InBand", 8, 10, 2, 3));
		assertEquals("false", both("InBand", 10, 5, 1, 2));

		assertNull(both("Equal", "a"));
		assertNull(both("GreaterThan", "a", "1"));
		// The holder is reused to show which failures raise the flag: a null Straight argument
		// returns null without raising it, while a non-numeric Add operand raises it.
		Holder<Boolean> error = new Holder<>(false);
		assertNull(LharOpperatorRunner.runCmd(OpperatorCmd.Straight, error, "a", null));
		assertFalse(error.get());
		assertNull(LharOpperatorRunner.runCmd(OpperatorCmd.Add, error, "x", "1"));
		assertTrue(error.get());
		r<Boolean> callback = new r<>(false);
		assertNull(LharOperatorRunner.runCmd(OperatorCmd.InBand, callback, "1", "x", "1", "1"));
		assertTrue(callback.g());
	}

	@Test
	void valueHelpersGiveTheirDocumentedResults()
	{
		byte[] bytes = { 0x1A, 0x2B, 0x3C, 0x4D };
		// Two lower-case hex digits per byte, taking count bytes from offset; offset 3 with count
		// 2 would run past the fourth byte, so null.
		assertEquals("1a2b", LharByteConverter.byteArrayToString(bytes, 0, 2));
		assertEquals("2b3c", LharByteConverter.byteArrayToString(bytes, 1, 2));
		assertEquals("1a2b3c4d", LharByteConverter.byteArrayToString(bytes, 0, 4));
		assertNull(LharByteConverter.byteArrayToString(bytes, 3, 2));
		// 0x1A2B is 26 * 256 + 43 = 6699.
		assertEquals(6699, LharByteConverter.hexByteArrayToDecInt(bytes, 0, 2));
		assertEquals(255, LharByteConverter.hexStringToDecInt("ff"));
		assertNull(LharByteConverter.hexStringToDecInt("zz"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, LharByteConverter.concat(new byte[] { 1 }, new byte[] { 2, 3 }));
		// Upper-case, zero-padded and comma-terminated: two digits per byte, so -1 is FF, and
		// eight per int, so 31 is 0000001F.
		assertEquals("0A,FF,", HexFormatter.getHexByteStr(new byte[] { 10, -1 }));
		assertEquals("0000001F,", HexFormatter.getHexIntStr(new int[] { 31 }));

		// In the expectations each # is a digit slot that also holds the decimals: five slots with
		// 2 decimals leave three integer digits, 012.50, and in ##-## only the four # count, 0042.
		assertEquals("012.50", LharMask.padNumberString("12.5", "#####", 2));
		assertEquals("0042", LharMask.padNumberString("42", "##-##", 0));
		assertEquals("012.00", LharMask.padNumberString("12", "#####", 2));
		// Only leading zeros go, so 0.5 becomes .5, but an all-zero string comes back unchanged.
		assertEquals("7", LharMask.trimLeadingZeros("007"));
		assertEquals(".5", LharMask.trimLeadingZeros("0.5"));
		assertEquals("000", LharMask.trimLeadingZeros("000"));
		assertEquals(2.5, LharUnit.round0Point1(2.46));
		assertEquals(3.14, LharUnit.round0Point01(3.14159));
		// Fahrenheit values round to the nearest half: 21.34 is 0.16 from 21.5 but 0.34 from 21.0,
		// and -21.7 is 0.2 from -21.5.
		assertEquals(21.5, LharUnit.roundFahrenheit0_5(21.34));
		assertEquals(-21.5, LharUnit.roundFahrenheit0_5(-21.7));
		assertEquals(21.0, LharUnit.roundFahrenheit0_5(21.1));
		assertEquals(22.0, LharUnit.roundFahrenheit0_5(21.9));
		assertTrue(LharFormatChecker.isNumeric("-1.5", 4));
		assertFalse(LharFormatChecker.isNumeric("-1.5", 3));
		assertFalse(LharFormatChecker.isNumeric("1.x", 3));

		// Major and minor are padded to two digits with the tag after a space; a string with no
		// underscore throws, and the year is the current one.
		LharVersion v = new LharVersion("8_0_beta");
		assertEquals("08.00 beta", v.toString());
		assertEquals(Year.now().getValue() + "", v.getYear());
		assertEquals("01.02 ", new LharVersion(1, 2, "").getVersion());
		assertThrows(Exception.class, () -> new LharVersion("8"));
		assertEquals("Started Running", new LharEnum(LharEnum.STARTED | LharEnum.RUNNING).toString());
		assertEquals(" Running", new LharEnum(LharEnum.RUNNING).toString());

		Result result = Result.genDefault();
		result.set(true, "ok");
		Result copy = result.clone();
		result.clear();
		assertTrue(copy.success);
		assertEquals("ok", copy.msg);
		assertFalse(result.success);
		assertEquals("Name ", new Column<String>("Name").toString());
		assertEquals("Name - a, b", new Column<String>("Name", "a", "b").toString());

		// decimalSymbol is static and shared; Comma and Period force the separator whatever the
		// locale, while Default follows the FORMAT locale, a comma for Germany and a period for
		// the US.
		LharSystemProperty.decimalSymbol = LharSystemProperty.DecimalSymbolOption.Comma;
		assertEquals("3,14", LharSystemProperty.fixDecimal("3.14"));
		LharSystemProperty.decimalSymbol = LharSystemProperty.DecimalSymbolOption.Period;
		assertEquals("3.14", LharSystemProperty.fixDecimal("3.14"));
		Locale locale = Locale.getDefault(Locale.Category.FORMAT);
		try
		{
			LharSystemProperty.decimalSymbol = LharSystemProperty.DecimalSymbolOption.Default;
			Locale.setDefault(Locale.Category.FORMAT, Locale.GERMANY);
			assertEquals("3,14", LharSystemProperty.fixDecimal("3.14"));
			Locale.setDefault(Locale.Category.FORMAT, Locale.US);
			assertEquals("3.14", LharSystemProperty.fixDecimal("3.14"));
		}
		finally
		{
			Locale.setDefault(Locale.Category.FORMAT, locale);
			LharSystemProperty.decimalSymbol = null;
		}
	}

	@Test
	void flagSetsPrintOrCloneAndClear()
	{
		McComsManAsciiState1 state = new McComsManAsciiState1();
		// An empty set prints as an empty string; set names are joined by | in a fixed order, so
		// UNCONNECTED, merged in last by or, prints first.
		assertEquals("", state.toString());
		state.CONNECTED = true;
		state.INACTIVE = true;
		assertEquals("CONNECTED|INACTIVE", state.toString());
		McComsManAsciiState1 other = new McComsManAsciiState1();
		other.UNCONNECTED = true;
		state.or(other);
		assertEquals("UNCONNECTED|CONNECTED|INACTIVE", state.toString());
		McComsManAsciiState1 copy = state.clone();
		state.clear();
		assertEquals("", state.toString());
		assertEquals("UNCONNECTED|CONNECTED|INACTIVE", copy.toString());
	}

	@Test
	void systemInformationFitsThisMachine() throws Exception
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.PrintStream old = System.out;
		// main prints to System.out, so its output is captured in memory and the original stream
		// restored even if main throws.
		System.setOut(new java.io.PrintStream(out, true));
		try
		{
			LharSystemProperty.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
		}
		String text = out.toString();
		assertTrue(text.contains("username: " + System.getProperty("user.name")), text);
		assertTrue(text.contains("country: " + Locale.getDefault().getDisplayCountry()), text);
		assertTrue(text.contains("language: " + Locale.getDefault().getDisplayLanguage()), text);
		assertTrue(text.contains("computer: " + InetAddress.getLocalHost().getHostName()), text);
		// The remaining assertions hold only when the tests run on Linux.
		assertEquals("lin", LharSystemProperty.getOS());
		assertTrue(LharSystemProperty.isLinux());
		assertEquals(System.getProperty("user.home"), LharSystemProperty.getUsersHomeFolder());
		assertEquals(File.separator, LharSystemProperty.getSep());
	}

	enum Kind
	{
		A, B
	}

	static class Fields
	{
		public String text;
		public int number;
		public Kind kind;
		public File file;
		public ArrayList<String> list;
		public Object anything;
		@LharAnnoObjectEditorInfo(editType = LharAnnoObjectEditorInfo.EditType.FILE)
		public String path;
		public final String fixed = "x";
		@XmlTransient
		public String hidden;
	}

	@Test
	void fieldKinds() throws Exception
	{
		// Field name and expected FieldType: the final field is classed like the XmlTransient one,
		// the FILE-annotated String as Custom, File as Class and Object as Generic.
		String[][] expected = { { "text", "Basic" }, { "number", "Basic" }, { "kind", "Enum" }, { "file", "Class" },
				{ "list", "List" }, { "anything", "Generic" }, { "path", "Custom" }, { "fixed", "AnnotationXmlTransient" },
				{ "hidden", "AnnotationXmlTransient" } };
		for (String[] e : expected)
			assertEquals(FieldType.valueOf(e[1]), LharReflection.getFieldType(Fields.class.getField(e[0])), e[0]);
		assertEquals(FieldType.None, LharReflection.getFieldType((Field) null));
		assertEquals(FieldType.Basic, LharReflection.getFieldType("s"));
		assertEquals(FieldType.List, LharReflection.getFieldType(new ArrayList<>()));
		assertEquals(FieldType.Enum, LharReflection.getFieldType(Kind.A));
		assertEquals(FieldType.Generic, LharReflection.getFieldType(Object.class));
		assertEquals(String.class, LharReflection.getArrayListClass(Fields.class.getField("list")));
		assertNull(LharReflection.getArrayListClass(Fields.class.getField("text")));
	}
}
