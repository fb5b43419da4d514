/*
 * Checks the PDFs that the saved list's save button writes, by reading them back with PdfReader.
 * read extracts each page's text and counts the image XObjects in each page's resources. assertHas
 * checks for fragments in that text. The tests store JSAs through JsaListFixture.saveJsa, tick
 * rows and press save. They wait for the files to be written, then compare the signed and unsigned
 * PDFs.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.alertMessage;
import static com.valsabex.tst.SharedSteps.until;
import static com.valsabex.tst.mobile.JsaListFixture.ctx;
import static com.valsabex.tst.mobile.JsaListFixture.row;
import static com.valsabex.tst.mobile.JsaListFixture.saveJsa;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.valsabex.tst.R;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.JobStepDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** SaveJSAPdf with MyPdfHeader, as the saved list's Save PDF runs it. */
@RunWith(RobolectricTestRunner.class)
public class JsaPdfTest {

	/** The PDF's text, one page after another, and its number of images. */
	private static Object[] read(String fileName) throws Exception {
		// Opens the PDF from the external "JSA" folder, the folder the save writes to.
		PdfReader reader = new PdfReader(new File(new File(Environment.getExternalStorageDirectory(), "JSA"), fileName).getPath());
		StringBuilder text = new StringBuilder();
		int images = 0;
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(p)).append('\n');
			// A page with no XObject dictionary counts no images. An image listed on several pages
			// is counted once for each page.
			PdfDictionary xobjects = reader.getPageN(p).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
			for (PdfName name : xobjects == null ? java.util.Collections.<PdfName>emptySet() : xobjects.getKeys())
				if (PdfName.IMAGE.equals(xobjects.getAsStream(name).getAsName(PdfName.SUBTYPE)))
					images++;
		}
		reader.close();
		return new Object[] { text.toString(), images };
	}

	/**
	 * The failure message includes the whole extracted text, so a missing fragment can be found in
	 * context.
	 */
	private static void assertHas(String text, String... parts) {
		for (String part : parts)
			assertTrue("missing \"" + part + "\" in:\n" + text, text.contains(part));
	}

	@Test
	public void pdfHoldsHeaderTeamStepsAndSignOff() throws Exception {
		saveJsa("S", "Weld rail", "Acme", "Zulu", "Apron", "2024-03-06");
		saveJsa("C", "Lift pipe", "Zeta", "Alpha", "Yard", "2024-03-07");
		JSASavedActivity a = Robolectric.buildActivity(JSASavedActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_team_members_details);
		// Ticks both rows so that one save writes the signed PDF and the unsigned one.
		row(list, 0).findViewById(R.id.ch_team_member).performClick();
		row(list, 1).findViewById(R.id.ch_team_member).performClick();
		a.findViewById(R.id.btn_delete_team_members).performClick();
		File signedPdf = new File(new File(Environment.getExternalStorageDirectory(), "JSA"), "240306-Apron-Weld rail.pdf");
		// The test waits until both files are non-empty because the PDFs are written outside the
		// test's own steps.
		until("both PDFs", () -> signedPdf.length() > 0 && new File(signedPdf.getParentFile(), "240307-Yard-Lift pipe.pdf").length() > 0);

		Object[] signed = read(signedPdf.getName());
		String text = (String) signed[0];
		assertHas(text, "Page 1", "Job Safety Analysis", "Company:", "Acme", "Site:", "Zulu", "Work Area:", "Apron",
				"Address:", "1 Dock Road, Perth", "Team Members / Visitors:", "Ann Lee", "Bob Ray", "Activity:", "Weld rail",
				"Date:", "06 Mar 24", "Written By:", "Work Permit/ Job No:", "WP-7", "Key Steps", "Hazards", "Consequences",
				"Safety Controls", "Residual", "Responsibility", "Lift pipe", "-Rig sling", "Falling load", "Crush injury",
				"Exclusion zone", "Medium", "Team Member", "Signature");
		// After "Ann Lee" there must be a stamp shaped like "2024-Mar-06-14:05:09", meaning year,
		// month abbreviation, day and time.
		assertTrue(text, text.matches("(?s).*Ann Lee.*\\d{4}-[A-Z][a-z]{2}-\\d{2}-\\d{2}:\\d{2}:\\d{2}.*"));
		// The signed PDF counts 3 images and the unsigned one 1, so the difference is the two
		// signature images.
		assertEquals("logo and two signatures", 3, signed[1]);

		Object[] unsigned = read("240307-Yard-Lift pipe.pdf");
		// The date "2024-03-07" prints as "07 Mar 24".
		assertHas((String) unsigned[0], "Zeta", "Alpha", "Yard", "Lift pipe", "07 Mar 24", "Bob Ray");
		assertEquals("logo only", 1, unsigned[1]);
	}

	/** Mend: a step for "All" (member id -1) printed an empty Responsibility in an unsigned JSA's PDF. */
	@Test
	public void unsignedPdfPrintsAllForAStepOfEveryMember() throws Exception {
		int jsa = saveJsa("C", "Lift pipe", "Zeta", "Alpha", "Yard", "2024-03-07");
		// Sets every Final step of this JSA to responsible_id -1, so the step belongs to all
		// members and the Responsibility column must print "All".
		new CommonDao(ctx()).updateTableFieldNoSync(JobStepDao.TABLE_NAME_FINAL, "responsible_id", "-1", "jsa_id=" + jsa);
		JSASavedActivity a = Robolectric.buildActivity(JSASavedActivity.class).setup().get();
		row((ListView) a.findViewById(R.id.lv_team_members_details), 0).findViewById(R.id.ch_team_member).performClick();
		a.findViewById(R.id.btn_delete_team_members).performClick();
		// String.valueOf turns a null message into "null" instead of throwing while the test
		// polls.
		until("the saved message", () -> String.valueOf(alertMessage()).startsWith("JSA(s) saved"));
		assertHas((String) read("240307-Yard-Lift pipe.pdf")[0], "Risk\n All\n");
	}
}
