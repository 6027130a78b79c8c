/*
 * Builds a rule package zip in a temporary folder and checks that MindCube2CoreService deploys it
 * into a rule base, that RuleService then runs its rule, and that redeploying and deleting clean
 * up after it. packageZip compiles a fact class into lib/deploy.jar, adds one compiled class and a
 * DRL rule, and zips the folder. The first test deploys, inspects the deployed files, fires the
 * rule over two tickets, then redeploys and deletes. The second test passes a name that climbs out
 * of the base and expects an exception with nothing written.
 */
package net.sollatec.mland.common.services.ruleservice;

import static net.sollatec.mland.common.services.RuleFixtures.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import net.sollatec.mland.common.services.RuleService;
import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MindCube2CoreServiceTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A package zip whose rule uses deployfacts.Ticket, a class that only lib/deploy.jar holds. */
	File packageZip() throws Exception {
		File work = temp.newFolder("work");
		File jarClasses = new File(work, "jar");
		// Ticket is compiled into its own folder, so the only copy of it that the package carries
		// is the jar built from that folder.
		compile(jarClasses, "deployfacts.Ticket",
				"package deployfacts;\n"
				+ "public class Ticket {\n"
				+ "  private int seats; private boolean approved;\n"
				+ "  public Ticket(int seats) { this.seats = seats; }\n"
				+ "  public int getSeats() { return seats; }\n"
				+ "  public boolean isApproved() { return approved; }\n"
				+ "  public void setApproved(boolean approved) { this.approved = approved; }\n"
				+ "}\n");
		File pkg = new File(work, "pkg");
		compile(new File(pkg, "classes"), "deployfacts.Note", "package deployfacts;\npublic class Note { }\n");
		// If compile left a src folder under pkg, it is moved out so that it is not packed into
		// the zip.
		new File(pkg, "src").renameTo(new File(work, "src-note"));
		new File(pkg, "lib").mkdirs();
		FileOutputStream jar = new FileOutputStream(new File(pkg, "lib/deploy.jar"));
		// The lib folder holds the Ticket classes as a jar, so the rule's import can only resolve
		// through that jar.
		jar.write(zip(jarClasses));
		jar.close();
		write(new File(pkg, "rules/approve.drl"),
				"package tickets\n"
				+ "import deployfacts.Ticket;\n"
				+ "rule \"small groups\"\n"
				+ "when\n  $t : Ticket( seats <= 4 )\n"
				+ "then\n  $t.setApproved(true);\n"
				+ "end\n");
		File zipFile = new File(work, "tickets.zip");
		FileOutputStream out = new FileOutputStream(zipFile);
		out.write(zip(pkg));
		out.close();
		return zipFile;
	}

	@Test
	public void deploysRunsAndDeletesPackage() throws Exception {
		File base = temp.newFolder("rulebase");
		File lib = temp.newFolder("syslib");
		MindCube2CoreService core = new MindCube2CoreService();
		String zip = packageZip().getPath();
		core.deployRulePackage("tickets", zip, base.getPath(), "<info>tickets</info>", lib.getPath());

		File deployed = new File(base, "tickets");
		assertTrue(new File(deployed, "rules/approve.drl").isFile());
		// Classes from the package's classes folder are expected to be kept in their package
		// layout under the deployed folder.
		assertTrue(new File(deployed, "classes/deployfacts/Note.class").isFile());
		// deploy.log holds a tag that is part of the jar's name in the system lib folder; for
		// example, with tag T the jar is tickets T.jar without the space.
		String tag = new String(java.nio.file.Files.readAllBytes(new File(deployed, "deploy.log").toPath()), "UTF-8");
		assertTrue(new File(lib, "tickets" + tag + ".jar").isFile());
		assertEquals("<info>tickets</info>", new String(java.nio.file.Files.readAllBytes(new File(deployed, "deploy.xml").toPath()), "UTF-8"));

		// The rule base root is passed through the RuleBaseUri parameter, so the service finds the
		// package by its folder name, tickets.
		RuleService rules = RuleService.getInstance("", XConfigurationDocument.getInstance(
				"<xconfiguration name=\"RuleService\"><xparam name=\"RuleBaseUri\">" + base.getPath() + "</xparam></xconfiguration>"), null);
		// Ticket is loaded by name from the test's own loader, so the test expects deployment to
		// make the jar's classes visible there.
		Class<?> ticketClass = Class.forName("deployfacts.Ticket");
		Object small = ticketClass.getConstructor(int.class).newInstance(2);
		Object large = ticketClass.getConstructor(int.class).newInstance(9);
		// Only the ticket with 2 seats meets seats <= 4, so only that one should come back
		// approved.
		assertNotNull(rules.doRuleService("tickets", new Object[] { small, large }));
		assertEquals(true, ticketClass.getMethod("isApproved").invoke(small));
		assertEquals(false, ticketClass.getMethod("isApproved").invoke(large));

		core.deployRulePackage("tickets", zip, base.getPath(), "<info>again</info>", lib.getPath());
		// Redeploying the same name leaves exactly one jar in lib, so the earlier jar has to be
		// replaced rather than added to.
		assertEquals(1, lib.list().length);
		assertEquals("<info>again</info>", new String(java.nio.file.Files.readAllBytes(new File(deployed, "deploy.xml").toPath()), "UTF-8"));
		// Deleting is expected to remove both the jar in lib and the deployed folder.
		core.deleteRulePackage("tickets", base.getPath(), lib.getPath());
		assertEquals(0, lib.list().length);
		assertFalse(deployed.exists());
	}

	@Test
	public void refusesNameLeavingTheBase() throws Exception {
		File base = temp.newFolder("rulebase");
		File lib = temp.newFolder("syslib");
		String zip = packageZip().getPath();
		try {
			// The name "../x" resolves to a folder next to the base, so the call has to fail
			// before it writes anything.
			new MindCube2CoreService().deployRulePackage("../x", zip, base.getPath(), "", lib.getPath());
			fail();
		} catch (MindCube2CoreException expected) {
		}
		// These checks show that the refusal comes before any file is written, whether in the
		// parent folder, in the base or in lib.
		assertFalse(new File(temp.getRoot(), "x").exists());
		assertEquals(0, base.list().length);
		assertEquals(0, lib.list().length);
	}
}
