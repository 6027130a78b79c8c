/*
 * Runs one pass over the service layer from the configuration file named by the first argument.
 * The log service is built first because the cache, database, rule and PDF services all take it.
 * Each step prints what the service returned. The database step creates, fills and reads a PRODUCT
 * table through the "shop" source. The rule step hands one list to the "orders" package. The PDF
 * step renders a receipt into the service's repository.
 */
package example;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import net.sollatec.mland.common.services.CacheService;
import net.sollatec.mland.common.services.DBService;
import net.sollatec.mland.common.services.LogService;
import net.sollatec.mland.common.services.PdfService;
import net.sollatec.mland.common.services.RuleService;
import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

/**
 * Builds each service from example.xml, the way a caller does, and prints what it returns.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The first argument is required; without it args[0] throws ArrayIndexOutOfBoundsException
		// before any service exists.
		String xml = new String(Files.readAllBytes(new File(args[0]).toPath()), "UTF-8");
		XConfigurationDocument config = XConfigurationDocument.getInstance(xml);

		LogService log = LogService.getInstance("example", config);
		log.doLog(LogService.LOG_TYPE_WARN, LogService.LOG_LANGUAGE_EN_US, "services starting");

		CacheService cache = CacheService.getInstance(config, log);
		cache.putCacheObject("greeting", "hello");
		System.out.println("cache: greeting = " + cache.getCacheObject("greeting"));

		DBService db = DBService.getInstance("example", config, log);
		Connection connection = db.getConnection("shop");
		connection.createStatement().execute("create table PRODUCT (ID int, NAME varchar(40))");
		PreparedStatement insert = connection.prepareStatement("insert into PRODUCT (ID, NAME) values (?, ?)");
		// Each row is {Integer, String}, matching the casts below. The one prepared statement is
		// rebound and executed once per row.
		for (Object[] row : new Object[][] { { 1, "pencil" }, { 2, "notebook" } }) {
			insert.setInt(1, (Integer) row[0]);
			insert.setString(2, (String) row[1]);
			insert.execute();
		}
		// Ordering by ID prints pencil (1) before notebook (2).
		ResultSet rs = connection.createStatement().executeQuery("select ID, NAME from PRODUCT order by ID");
		while (rs.next())
			System.out.println("db (" + db.getDataSourceType("shop") + "): " + rs.getInt(1) + " " + rs.getString(2));
		// Resources go back to the service innermost first: result set, then statement, then
		// connection.
		db.releaseDbResultSet(rs);
		db.releaseDbStatement(insert);
		db.releaseDbConnection(connection);

		RuleService rules = RuleService.getInstance("example", config, log);
		// The list is wrapped as the single fact, so any change the rules make to it shows when it
		// is printed afterwards.
		ArrayList<String> order = new ArrayList<String>(Arrays.asList("pencil", "notebook"));
		rules.doRuleService("orders", new Object[] { order });
		System.out.println("rules: order = " + order);

		PdfService pdf = PdfService.getInstance("example", config, log);
		boolean written = pdf.createPdf("<receipt><item>1 pencil</item><item>2 notebook</item></receipt>", "receipt", "receipt.pdf");
		// File.length gives 0 when the PDF was not written, so a false flag pairs with 0 bytes.
		System.out.println("pdf: written = " + written + ", " + new File(pdf.getSystemRepository(), "receipt.pdf").length() + " bytes");
	}
}
