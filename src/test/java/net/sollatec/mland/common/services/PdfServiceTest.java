/*
 * Builds PdfService from three paths and checks its rendering. The XML goes through a named
 * template into a PDF in the system repository. A bad name, empty input or a misconfigured path
 * must yield false and write nothing.
 */
package net.sollatec.mland.common.services;

import static org.junit.Assert.*;

import java.io.File;

import net.sollatec.mland.common.utils.xml.XConfigurationDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfServiceTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Fixture whose number and customer the template is expected to render as "Invoice INV-0042"
	 * and "Customer Jane Roe".
	 */
	static final String XML = "<invoice><number>INV-0042</number><customer>Jane Roe</customer></invoice>";

	PdfService build(String repository, String fopConfig, String templates) {
		return PdfService.getInstance("app", XConfigurationDocument.getInstance(
				"<xconfiguration name=\"app\"><xconfiguration name=\"PdfService\">"
				+ "<xparam name=\"SystemRepository\">" + repository + "</xparam>"
				+ "<xparam name=\"FopUserConfigFile\">" + fopConfig + "</xparam>"
				+ "<xparam name=\"XslTemplateRepository\">" + templates + "</xparam>"
				+ "</xconfiguration></xconfiguration>"), null);
	}

	PdfService build() throws Exception {
		// Needs /pdf to be a directory on the class path. A resource inside a jar has no
		// hierarchical URI for File.
		File templates = new File(getClass().getResource("/pdf").toURI());
		return build(temp.getRoot().getPath(), new File(templates, "fop.xconf").getPath(), templates.getPath());
	}

	@Test
	public void rendersXmlThroughTemplateIntoRepository() throws Exception {
		// "invoice" selects a template in the template repository. The output name is resolved
		// inside the per-test temporary folder.
		assertTrue(build().createPdf(XML, "invoice", "out.pdf"));
		File pdf = new File(temp.getRoot(), "out.pdf");
		PDDocument document = PDDocument.load(pdf);
		try {
			String text = new PDFTextStripper().getText(document);
			assertTrue(text, text.contains("Invoice INV-0042"));
			assertTrue(text, text.contains("Customer Jane Roe"));
		} finally {
			document.close();
		}
	}

	@Test
	public void refusesUnknownTemplateEmptyXmlAndNamesOutsideRepository() throws Exception {
		PdfService service = build();
		// "receipt" has no template there, so nothing is rendered.
		assertFalse(service.createPdf(XML, "receipt", "a.pdf"));
		assertFalse(service.createPdf("", "invoice", "b.pdf"));
		// A name that climbs out of the repository is refused. The two checks after it prove no
		// file landed above it or inside it.
		assertFalse(service.createPdf(XML, "invoice", "../x.pdf"));
		assertFalse(new File(temp.getRoot().getParentFile(), "x.pdf").exists());
		assertEquals(0, temp.getRoot().list().length);
	}

	@Test
	public void missingPathLeavesServiceRefusing() throws Exception {
		File templates = new File(getClass().getResource("/pdf").toURI());
		String fop = new File(templates, "fop.xconf").getPath();
		// A missing repository folder, a missing FOP configuration file, or an empty template
		// repository each leave the service returning false.
		assertFalse(build(temp.getRoot().getPath() + "/missing", fop, templates.getPath()).createPdf(XML, "invoice", "a.pdf"));
		assertFalse(build(temp.getRoot().getPath(), fop + ".missing", templates.getPath()).createPdf(XML, "invoice", "a.pdf"));
		assertFalse(build(temp.getRoot().getPath(), fop, "").createPdf(XML, "invoice", "a.pdf"));
	}
}
