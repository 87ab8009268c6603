/*
 * Loads export-example.xml once for the class, then exports the two example payments in en-US and
 * UTC and checks the results. The csv export is compared character by character; the other types
 * are checked by file name and leading bytes. dictsTranslateFormList is also called directly on
 * map rows, to check when a field value is replaced by a dictionary text and when it is left
 * alone.
 */
package so.wwb.gamebox.common.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import so.wwb.gamebox.common.export.core.conf.ExportItemFieldConf;

public class ExportToolTest {

	@BeforeClass
	public static void loadContext() {
		// The context is not kept in a variable; @BeforeClass creates it once, before any export
		// runs.
		new ClassPathXmlApplicationContext("export-example.xml");
	}

	private static File export(String type) {
		// Locale.US gives the locale string en_US for heads, patterns and dictionaries, and UTC
		// keeps output that depends on time zones the same on every machine.
		return ExportTool.export(ExportExample.payments(), Locale.US, TimeZone.getTimeZone("UTC"), type, Payment.class.getName(), "payment");
	}

	@Test
	public void csvHoldsTheLocaleHeadsPatternsAndDictionaryTexts() throws Exception {
		String csv = new String(Files.readAllBytes(export("csv").toPath()), StandardCharsets.UTF_8);
		// Traced: 1234.5 becomes 1,234.50 and is quoted because it holds a comma, 80.0 becomes
		// 80.00, statuses 1 and 2 become Success and Failed, and every line ends with a single
		// newline.
		assertEquals("Account,Amount,Status\nalice,\"1,234.50\",Success\nbob,80.00,Failed\n", csv);
	}

	@Test
	public void eachTypeWritesItsOwnFormat() throws Exception {
		// Leading bytes of an OLE2 compound file, the container used by xls; xlsx is a zip and
		// starts with PK 3 4, and pdf starts with %PDF.
		byte[] ole2 = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0};
		assertHeader(export("pdf"), ".pdf", "%PDF".getBytes(StandardCharsets.US_ASCII));
		assertHeader(export("xls"), ".xls", ole2);
		assertHeader(export("xlsx"), ".xlsx", new byte[] {'P', 'K', 3, 4});
		// An unknown type is written as xls under its own suffix.
		assertHeader(export("doc"), ".doc", ole2);
	}

	private static void assertHeader(File file, String suffix, byte[] header) throws Exception {
		// The suffix is the requested type, so the unknown type doc is still checked against its
		// own extension.
		assertTrue(file.getName(), file.getName().startsWith("export_") && file.getName().endsWith(suffix));
		byte[] content = Files.readAllBytes(file.toPath());
		// Requiring more bytes than the header means a file holding only the magic bytes fails.
		assertTrue(file.getName(), content.length > header.length);
		assertArrayEquals(file.getName(), header, Arrays.copyOf(content, header.length));
	}

	@Test
	public void dictsTranslateFormListRules() throws Exception {
		Map<String, Map<String, String>> dicts = new HashMap<String, Map<String, String>>();
		// Value 1 has only a zh_CN text and a blank key has an en_US text, so neither supplies an
		// en_US text to a row below.
		dicts.put("1", Collections.singletonMap("zh_CN", "成功"));
		dicts.put(" ", Collections.singletonMap("en_US", "blank"));
		ExportItemFieldConf status = new ExportItemFieldConf();
		status.setDictsMap(dicts);
		// The rows cover an Integer with no entry, null, a blank string, and a value whose entry
		// lacks the language.
		List<Map<String, Object>> rows = Arrays.asList(row(9), row(null), row(" "), row(1));

		// An empty field configuration map leaves every row untouched, so 9 stays an Integer.
		ExportTool.dictsTranslateFormList(rows, Collections.<String, ExportItemFieldConf>emptyMap(), "en_US");
		assertEquals(9, rows.get(0).get("status"));

		ExportTool.dictsTranslateFormList(rows, Collections.singletonMap("status", status), "en_US");
		// No entry: written back as its own string.
		assertEquals("9", rows.get(0).get("status"));
		// Null and blank values are left alone.
		assertNull(rows.get(1).get("status"));
		// The blank value is skipped before any lookup, even though the dictionary holds an en_US
		// text under that key.
		assertEquals(" ", rows.get(2).get("status"));
		// An entry with no text for the language sets null.
		assertTrue(rows.get(3).containsKey("status"));
		// Value 1 has an entry but no en_US text, so the lookup gives null and null is stored
		// under the existing key.
		assertNull(rows.get(3).get("status"));
	}

	private static Map<String, Object> row(Object status) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("status", status);
		return row;
	}
}
