/*
 * Builds a rule base on disk once for all tests, then runs facts through RuleService by package
 * name. "orders" pairs a DRL rule with a class compiled outside the test class path. "broken"
 * holds a rule that cannot compile. "tables" is an Excel decision table over java.util.Date. Each
 * test checks that facts are changed in place, or that null comes back.
 */
package net.sollatec.mland.common.services;

import static net.sollatec.mland.common.services.RuleFixtures.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuleServiceTest {

	/**
	 * A class-level folder, so the rule base built in buildRuleBase lives for every test and is
	 * removed after the last.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	static RuleService service;

	@BeforeClass
	public static void buildRuleBase() throws Exception {
		File orders = new File(temp.getRoot(), "orders");
		// Order sums its item prices in getTotal. That is the total the rule below tests, and
		// grade starts as "".
		compile(new File(orders, "classes"), "rulefacts.Order",
				"package rulefacts;\n"
				+ "public class Order {\n"
				+ "  public static class Item { int price; Item(int price) { this.price = price; } }\n"
				+ "  private java.util.List<Item> items = new java.util.ArrayList<Item>();\n"
				+ "  private String grade = \"\";\n"
				+ "  public void add(int price) { items.add(new Item(price)); }\n"
				+ "  public int getTotal() { int total = 0; for (Item item : items) total += item.price; return total; }\n"
				+ "  public String getGrade() { return grade; }\n"
				+ "  public void setGrade(String grade) { this.grade = grade; }\n"
				+ "}\n");
		// Sets the grade to gold when the order total exceeds 100.
		write(new File(orders, "rules/grade.drl"),
				"package orders\n"
				+ "import rulefacts.Order;\n"
				+ "rule \"gold\"\n"
				+ "when\n  $o : Order( total > 100 )\n"
				+ "then\n  $o.setGrade(\"gold\");\n"
				+ "end\n");
		// a rule that does not compile, since its fact class exists nowhere
		write(new File(temp.getRoot(), "broken/rules/bad.drl"), "package broken\nrule \"bad\"\nwhen\n  $t : NoSuchFact( )\nthen\nend\n");

		// a decision table over java.util.Date: a time above 100 is set to 42
		File tables = new File(temp.getRoot(), "tables/rules");
		tables.mkdirs();
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("Tables");
		// Row by row: rule set name, import, table name, column kinds, the bound Date fact, the
		// condition and action templates, their labels, then one data row. That row means time
		// above 100 is set to 42.
		String[][] rows = {
				{ "RuleSet", "tables" },
				{ "Import", "java.util.Date" },
				{ "RuleTable Times" },
				{ "CONDITION", "ACTION" },
				{ "$d : Date", "" },
				{ "time > $param", "$d.setTime($param);" },
				{ "above", "set to" },
				{ "100", "42" } };
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
		FileOutputStream out = new FileOutputStream(new File(tables, "times.xls"));
		workbook.write(out);
		out.close();

		// RuleBaseUri points at the folder holding the orders, broken and tables directories; the
		// tests call packages by those names.
		service = RuleService.getInstance("app", XConfigurationDocument.getInstance(
				"<xconfiguration name=\"app\"><xconfiguration name=\"RuleService\">"
				+ "<xparam name=\"RuleBaseUri\">" + temp.getRoot().getPath() + "</xparam>"
				+ "</xconfiguration></xconfiguration>"), null);
	}

	@Test
	public void drlRuleChangesFactOfPackageClass() throws Exception {
		// The test expects rulefacts.Order, compiled outside the test class path, to be loadable
		// by name once the service has read the rule base.
		Class<?> orderClass = Class.forName("rulefacts.Order");
		Object big = orderClass.newInstance();
		orderClass.getMethod("add", int.class).invoke(big, 80);
		orderClass.getMethod("add", int.class).invoke(big, 30);
		Object small = orderClass.newInstance();
		orderClass.getMethod("add", int.class).invoke(small, 10);

		// big totals 80 + 30 = 110 > 100 and turns gold; small totals 10 and keeps "".
		assertNotNull(service.doRuleService("orders", new Object[] { big, small }));
		assertEquals("gold", orderClass.getMethod("getGrade").invoke(big));
		assertEquals("", orderClass.getMethod("getGrade").invoke(small));
	}

	@Test
	public void decisionTableChangesJdkFact() {
		Date late = new Date(1000), early = new Date(50);
		Object[] facts = { late, early };
		// The same array comes back. late has time 1000 > 100 and is set to 42, while early has 50
		// and stays.
		assertSame(facts, service.doRuleService("tables", facts));
		assertEquals(42, late.getTime());
		assertEquals(50, early.getTime());
	}

	@Test
	public void unknownPackageOrNoInputGivesNull() {
		// An unknown package, a package whose rule failed to compile, null facts and an empty name
		// each give null.
		assertNull(service.doRuleService("nothing", new Object[] { new Date() }));
		assertNull(service.doRuleService("broken", new Object[] { new Date() }));
		assertNull(service.doRuleService("tables", null));
		assertNull(service.doRuleService("", new Object[] { new Date() }));
	}
}
