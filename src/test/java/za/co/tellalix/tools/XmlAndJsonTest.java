/*
 * Round-trips small objects through the XML and JSON helpers: JAXB save and load from a path,
 * bytes, URL and piped stream, clones made in memory or through a file, inner list and map
 * wrappers, schema validation, attribute insertion, and JSON files and strings. Failures are
 * expected as false, null or a JAXBException rather than stale data. Files the library writes to
 * the working folder under fixed names are deleted in finally blocks; the rest live in the
 * per-test temporary folder.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JAXB, schema, DOM, JSON and XMLEncoder round trips. */
class XmlAndJsonTest
{
	@TempDir
	Path dir;

	/**
	 * sample builds one fixed instance and assertSample checks the same two values, so every round
	 * trip below is judged against identical data.
	 */
	static za.co.tellalix.tools.Test sample()
	{
		za.co.tellalix.tools.Test t = new za.co.tellalix.tools.Test();
		t.a = 42;
		t.s = "saved";
		return t;
	}

	static void assertSample(za.co.tellalix.tools.Test t)
	{
		assertEquals(42, t.a);
		assertEquals("saved", t.s);
	}

	@Test
	void savedObjectLoadsBackEveryWay() throws Exception
	{
		String path = dir.resolve("t.xml").toString();
		assertTrue(LharXmlSerializer.save(path, sample()));
		assertSample(LharXmlSerializer.load(path, za.co.tellalix.tools.Test.class));
		assertSample(LharXmlSerializer.load(Files.readAllBytes(Path.of(path)), za.co.tellalix.tools.Test.class));
		assertSample(LharXmlSerializer.load(new File(path).toURI().toURL(), za.co.tellalix.tools.Test.class));
		assertSample(LharXmlSerializer.load(LharXmlSerializer.convertToPipedInputStream(sample()), za.co.tellalix.tools.Test.class));
		za.co.tellalix.tools.Test original = sample();
		// Both memory clones must return a new instance with the same values.
		za.co.tellalix.tools.Test copy = LharXmlSerializer.cloneUsingMemory(za.co.tellalix.tools.Test.class, original);
		za.co.tellalix.tools.Test copy1 = LharXmlSerializer.cloneUsingMemory1(za.co.tellalix.tools.Test.class, original);
		assertSample(copy);
		assertSample(copy1);
		assertNotSame(original, copy);
		assertNotSame(original, copy1);
		// A null path makes save report false instead of throwing.
		assertFalse(LharXmlSerializer.save(null, sample()));

		// An object that cannot be written is reported, not answered with the file written before.
		String cloneFile = dir.resolve("clone.xml").toString();
		assertSample(LharXmlSerializer.cloneUsingFile(za.co.tellalix.tools.Test.class, sample(), cloneFile));
		assertThrows(javax.xml.bind.JAXBException.class,
				() -> LharXmlSerializer.cloneUsingFile(za.co.tellalix.tools.Test.class, new Unmappable(), cloneFile));
		// cloneUsingMemory1 must throw for an object JAXB cannot handle; the preemptive timeout
		// fails the test on a hang instead of blocking the run.
		assertThrows(javax.xml.bind.JAXBException.class, () -> assertTimeoutPreemptively(java.time.Duration.ofSeconds(10),
				() -> LharXmlSerializer.cloneUsingMemory1(za.co.tellalix.tools.Test.class, new Object())));

		// miscAbsPath is static and stays set after this test; loadFromApp finds test-config.xml
		// as a resource, and a missing disk file gives null.
		ResourceManager.miscAbsPath = "/";
		za.co.tellalix.tools.Test fromApp = LharXmlLoadAndSaver.loadFromApp("test-config.xml", za.co.tellalix.tools.Test.class);
		assertEquals(7, fromApp.a);
		assertEquals("from a resource", fromApp.s);
		assertNull(LharXmlLoadAndSaver.loadFromDisk(dir.resolve("none.xml").toString(), za.co.tellalix.tools.Test.class));
	}

	/** JAXB cannot map an interface-typed field. */
	public static class Unmappable
	{
		public Runnable task;
	}

	@Test
	void innerListsAndMapsSurviveTheRoundTrip() throws Exception
	{
		LharSerializableInnerArrayListTester tester = new LharSerializableInnerArrayListTester();
		LharSerializableInnerArrayList<String> inner = new LharSerializableInnerArrayList<>();
		inner.add("one");
		inner.add("two");
		tester.dd.add(inner);
		// An empty inner list is included to check it survives the round trip rather than being
		// lost.
		tester.dd.add(new LharSerializableInnerArrayList<>());
		LharSerializableInnerArrayListTester back = LharXmlSerializer.cloneUsingMemory(LharSerializableInnerArrayListTester.class, tester);
		assertEquals(2, back.dd.size());
		assertEquals("[one, two]", back.dd.get(0).toString());
		assertEquals(0, back.dd.get(1).size());

		LharSerializableInnerHashmap<String, String> map = new LharSerializableInnerHashmap<>();
		map.put("k", "v");
		map.put("x", "y");
		// The raw class is passed because a generic class literal cannot be written; the key
		// lookup shows values came back under their keys.
		LharSerializableInnerHashmap<?, ?> mapBack = LharXmlSerializer.cloneUsingMemory(LharSerializableInnerHashmap.class, map);
		assertEquals(2, mapBack.size());
		assertEquals("v", mapBack.get("k"));

		File trash = new File("trash.xml");
		try
		{
			// main writes trash.xml to the working folder; the file is deleted afterwards whether
			// or not the checks pass.
			LharSerializableInnerArrayListTester.main(new String[0]);
			String xml = Files.readString(trash.toPath());
			assertTrue(xml.contains("<items") && xml.contains("dkdkdk"), xml);
		}
		finally
		{
			trash.delete();
		}
	}

	@Test
	void schemaValidation() throws Exception
	{
		String xml = dir.resolve("t.xml").toString();
		String xsd = dir.resolve("t.xsd").toString();
		LharXmlSerializer.save(xml, sample());
		// Valid data gives null; otherwise the returned text gives the position: "many" on the
		// third line, where a number belongs, is reported as Line number: 3, and a document
		// missing its closing tag also fails.
		assertNull(LharSchema.validateXML(za.co.tellalix.tools.Test.class, xml, xsd));
		Files.writeString(Path.of(xml), "<?xml version=\"1.0\"?>\n<test>\n  <a>many</a>\n</test>\n");
		String errors = LharSchema.validateXML(za.co.tellalix.tools.Test.class, xml, xsd);
		assertNotNull(errors);
		assertTrue(errors.contains("Line number: 3") && errors.contains("Column number:"), errors);
		Files.writeString(Path.of(xml), "<?xml version=\"1.0\"?>\n<test>\n  <a>1</a>\n");
		assertNotNull(LharSchema.validateXML(za.co.tellalix.tools.Test.class, xml, xsd));
	}

	@Test
	void addAttributesOnlyToTheMatchingGroupAndOnlyOnce() throws Exception
	{
		String xml = "<root><station><nodeGroups><pump/></nodeGroups><nodeGroups><valve/></nodeGroups></station>"
				+ "<other><nodeGroups><pump/></nodeGroups></other></root>";
		String[] names = { "id", "kind" };
		String[] values = { "1", "main" };
		// Attributes go only onto the nodeGroups under station that holds pump; a second pass over
		// the result must not add them again, and the pump group under other is left alone.
		InputStream once = LharXmlManipulator.addAttributes(new ByteArrayInputStream(xml.getBytes()), "station", "pump", "g", names, values);
		InputStream twice = LharXmlManipulator.addAttributes(once, "station", "pump", "g", names, values);
		String result = new String(twice.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(result.contains("<station><nodeGroups id=\"1\" kind=\"main\"><pump/></nodeGroups><nodeGroups><valve/>"), result);
		assertTrue(result.contains("<other><nodeGroups><pump/>"), result);
		assertNull(LharXmlManipulator.addAttributes(new ByteArrayInputStream("<broken".getBytes()), "a", "b", "c", names, values));
	}

	public static class Pojo
	{
		public String name;
		public int count;
		public ArrayList<String> tags = new ArrayList<>();
	}

	@Test
	void jsonWritesAndReadsBack()
	{
		Pojo p = new Pojo();
		p.name = "pump";
		p.count = 3;
		p.tags.add("a");
		String path = dir.resolve("p.json").toString();
		assertTrue(LharJSon.objectToJSon(p, path));
		Pojo back = LharJSon.JSonToObject(new File(path), Pojo.class);
		assertEquals("pump", back.name);
		assertEquals(3, back.count);
		assertEquals("[a]", back.tags.toString());
		assertEquals(5, LharJSon.JSonToObject("{\"count\": 5}", Pojo.class).count);
		// Bad JSON text and a missing file both give null rather than throwing.
		assertNull(LharJSon.JSonToObject("{not json", Pojo.class));
		assertNull(LharJSon.JSonToObject(new File(dir.toFile(), "missing.json"), Pojo.class));
	}

	@Test
	void testSerializeWritesAStudentBean() throws Exception
	{
		// TestSerialize.main writes a.xml in the working folder, read back here with XMLDecoder as
		// the Student it holds.
		File a = new File("a.xml");
		try
		{
			TestSerialize.main(new String[0]);
			try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(a)))
			{
				Student student = (Student) decoder.readObject();
				assertEquals("Alex", student.getName());
				assertEquals(16, student.getGage());
			}
		}
		finally
		{
			a.delete();
		}
	}
}
