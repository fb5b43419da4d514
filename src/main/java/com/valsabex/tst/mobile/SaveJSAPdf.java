/*
 * Builds a landscape Letter-size PDF report for one record id and writes it to a "JSA" folder on
 * external storage, named after the loaded bean's file name. generatePdf first calls
 * fetchRequiredData, which loads the bean, its team list and its job steps into instance fields;
 * every section method reads those fields, so that call must come before any rendering. It then
 * opens an iText Document with a MyPdfHeader page event, adds metadata, and addPDFData lays out
 * the logo, the brand title, a rule, the company/team panels, the activity/date and author/permit
 * bands, the job-step table and the signature table, in that order. The child rows of each job
 * step are queried while its table row is being built. The public static helpers build label/value
 * cells and paragraphs from the shared static fonts.
 */
package com.valsabex.tst.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.beans.JobStepsBean;
import com.valsabex.tst.beans.KeyTasksBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.ConsequencesDao;
import com.valsabex.tst.database.ControlsDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.KeyTasksDao;
import com.valsabex.tst.database.SitesDao;
import com.valsabex.tst.database.TeamMemberDao;
import com.valsabex.tst.database.WorkAreaDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * This class will be used for saving JSA Pdf
 */
public class SaveJSAPdf {

	/**
	 * Static fonts shared by every instance; normalTextBold and normalText are used only by the
	 * static label/value helpers at the end of the class.
	 */
	private static Font normalTextBold = new Font(FontFamily.UNDEFINED, 12, Font.BOLD);
	private static Font normalText = new Font(FontFamily.HELVETICA, 10, Font.NORMAL);
	/**
	 * fontNavyBold is used only for the team panel title, and fontNavy for nearly all other table
	 * text; both are 11pt Helvetica in the same colour.
	 */
	private static Font fontNavyBold = new Font(FontFamily.HELVETICA, 11, Font.BOLD, WebColors.getRGBColor("#0d004c"));
	private static Font fontNavy = new Font(FontFamily.HELVETICA, 11, Font.NORMAL, WebColors.getRGBColor("#0d004c"));

	/**
	 * Context passed to every DAO, to AppProperties for branding and dates, and to resource
	 * lookups for the fallback logo images.
	 */
	Context mContext;

	/**
	 * One DAO per data source, all created in the constructor with the same context and reused
	 * across generatePdf calls.
	 */
	JSADao jsaDao;
	CompanyDao companyDao;
	SitesDao sitesDao;
	WorkAreaDao workAreaDao;
	TeamMemberDao teamDao;
	JobStepDao jobStepDao;
	KeyTasksDao keyTasksDao;
	HazardsDao hazardsDao;
	ConsequencesDao consequencesDao;
	ControlsDao controlsDao;

	/**
	 * Set by fetchRequiredData and read by the section methods; each generatePdf call overwrites
	 * them, so one instance should not render two reports at once.
	 */
	JSABean jsaBean;
	ArrayList<JobStepsBean> selectedJobSteps;
	ArrayList<TeamMemberBean> teamList;

	public SaveJSAPdf(Context ctx) {
		this.mContext = ctx;
		jsaDao = new JSADao(mContext);
		companyDao = new CompanyDao(mContext);
		sitesDao = new SitesDao(mContext);
		workAreaDao = new WorkAreaDao(mContext);
		teamDao = new TeamMemberDao(mContext);
		jobStepDao = new JobStepDao(mContext);
		keyTasksDao = new KeyTasksDao(mContext);
		hazardsDao = new HazardsDao(mContext);
		consequencesDao = new ConsequencesDao(mContext);
		controlsDao = new ControlsDao(mContext);
	}

	/**
	 * Returns true only after the document has been closed without any exception; a failure
	 * anywhere in loading, layout or file I/O is printed and turned into false.
	 */
	public boolean generatePdf(int jsaId) {
		boolean flag = false;
		try {
			fetchRequiredData(jsaId);

			if (jsaBean != null) {

				// Only a single directory level is created, directly under the external storage
				// root.
				File path = new File(Environment.getExternalStorageDirectory(), "JSA");
				if (!path.exists()) {
					path.mkdir();
				}

				// FileOutputStream replaces any existing file with the same name, so regenerating
				// a report overwrites the previous PDF.
				File pdfFile = new File(path, jsaBean.getFileName() + ".pdf");

				// Create new Document and set the page orientation
				Document document = new Document(PageSize.LETTER.rotate());

				// getInstance binds the writer to the document and its output stream; this must
				// happen before open() so the pages are written to the file.
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));

				// The page event is registered before open() so it also applies to the first page.
				writer.setPageEvent(new MyPdfHeader());

				// Content may only be added between open() and close(); close() is what finishes
				// the PDF and flushes it to the file.
				document.open();
				addMetaData(document);
				addPDFData(document);
				// Close the document
				document.close();

				// The flag is set only after close() returns, so a layout exception leaves the
				// result false.
				flag = true;
			}

		} catch (Exception e) {
			// Exceptions are swallowed here, so callers can tell only success from failure and
			// never why it failed.
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Loads the record by id, then fetches its team members and job steps, passing the record's
	 * own id and status to each DAO's getFinalData; the status is passed along again for the
	 * per-step child lookups in addJobSteps.
	 */
	private void fetchRequiredData(int jsaId) {
		jsaBean = jsaDao.getById(jsaId);
		teamList = teamDao.getFinalData(jsaBean.getId(), jsaBean.getJsaStatus());
		selectedJobSteps = jobStepDao.getFinalData(jsaBean.getId(), jsaBean.getJsaStatus());

	}

	/**
	 * Fixed document-information entries; none of them depend on the record being rendered.
	 */
	private static void addMetaData(Document document) {
		document.addTitle("JSA");
		document.addSubject("JSA Report");
		document.addKeywords("JSA");
		document.addAuthor("Android App");
		document.addCreator("Android App");
	}

	/**
	 * Sections are added top to bottom in the order called, each preceded by its own blank line,
	 * so reordering the calls reorders the printed report.
	 */
	private void addPDFData(Document document) throws Exception {

		addEmptyLine(document, 1);

		// Logo

		Image image = getLogoImage();
		// Forces the logo to 250 x 46 points whatever the bitmap's own aspect ratio is.
		image.scaleAbsolute(250f, 46f);
		// Wrapping the image in a Chunk with zero offsets places it inline in the text flow at the
		// left margin.
		Chunk tempChunk = new Chunk(image, 0, 0);
		document.add(tempChunk);

		addEmptyLine(document, 1);

		// The brand colour integer from AppProperties is handed to BaseColor as a packed colour
		// and used for the 22pt title.
		BaseColor myColor = new BaseColor(AppProperties.brandNavTextColor(mContext));
		Font catFont = new Font(FontFamily.HELVETICA, 22, Font.NORMAL, myColor);
		Paragraph reportIntro = new Paragraph();
		reportIntro.add(new Paragraph(AppProperties.brandNavText(mContext), catFont));
		reportIntro.setAlignment(Paragraph.ALIGN_CENTER);
		document.add(reportIntro);

		// A LineSeparator inside a Chunk draws a horizontal rule across the text width under the
		// title.
		LineSeparator ls = new LineSeparator();
		ls.setLineColor(WebColors.getRGBColor("#aaaaaa"));
		document.add(new Chunk(ls));

		addCompanyAndTeamData(document);
		addActivityAndDateData(document);
		addAuthorAndPermitData(document);

		addJobSteps(document);

		addTeamMembersData(document);
	}

	/**
	 * Picks the logo bitmap in priority order: the branded logo through ImageLoader when the brand
	 * property is set; otherwise the bundled full logo, but only when no user is logged in;
	 * otherwise nothing. A null result from either path falls back to the clear_image resource.
	 * For example, a logged-in user with no brand logo skips both branches and gets clear_image.
	 */
	private Image getLogoImage() throws Exception {
		Bitmap bmp = null;
		String appLogo = AppProperties.brandLogo(mContext);

		if (!AppProperties.isNull(appLogo)) {

			ImageLoader imageLoader = new ImageLoader(mContext);
			bmp = imageLoader.getImage(appLogo, mContext);

		} else if (!AppProperties.isUserLoggedIn(mContext)) {
			bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tstlogofull);
		}

		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clear_image);
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The bitmap is re-encoded as PNG bytes because iText's Image.getInstance reads encoded
		// image data, not an Android Bitmap; PNG is lossless, so the quality value of 100 has no
		// effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

		return Image.getInstance(stream.toByteArray());
	}

	/**
	 * Renders the signature table with four columns weighted 1:3:3:3, so at full width the number
	 * column takes a tenth of the row. A gray header row comes first, then for each team member a
	 * number, the name, a signature cell, a date cell and a full-width separator row.
	 */
	private void addTeamMembersData(Document document) throws DocumentException, MalformedURLException, IOException {

		addEmptyLine(document, 1);

		PdfPTable tableWrapperWhite = new PdfPTable(1);
		tableWrapperWhite.setWidths(new int[] { 1 });
		tableWrapperWhite.setWidthPercentage(100f);

		PdfPCell cellTeamOuter = new PdfPCell();
		cellTeamOuter.setBorder(PdfPCell.NO_BORDER);
		cellTeamOuter.setPadding(5f);
		cellTeamOuter.setHorizontalAlignment(Element.ALIGN_CENTER);

		PdfPTable tableTeamInner = new PdfPTable(4);
		tableTeamInner.setWidths(new int[] { 1, 3, 3, 3 });
		tableTeamInner.setWidthPercentage(100f);

		PdfPCell cellData = new PdfPCell(new Phrase("No.", fontNavy));
		cellData.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData.setBorder(PdfPCell.NO_BORDER);
		cellData.setPadding(10);
		tableTeamInner.addCell(cellData);

		PdfPCell cellData1 = new PdfPCell(new Phrase("Team Member", fontNavy));
		cellData1.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData1.setPadding(10);
		cellData1.setBorder(PdfPCell.NO_BORDER);
		tableTeamInner.addCell(cellData1);

		PdfPCell cellData2 = new PdfPCell(new Phrase("Signature", fontNavy));
		cellData2.setBorder(PdfPCell.NO_BORDER);
		cellData2.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData2.setPadding(10);
		tableTeamInner.addCell(cellData2);

		PdfPCell cellData3 = new PdfPCell(new Phrase("Date", fontNavy));
		cellData3.setBorder(PdfPCell.NO_BORDER);
		cellData3.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData3.setPadding(10);
		tableTeamInner.addCell(cellData3);

		// With a null or empty team list only the header row is rendered.
		if (teamList != null && teamList.size() > 0) {

			for (int i = 0; i < teamList.size(); i++) {
				TeamMemberBean eBean = teamList.get(i);

				// Row numbers are 1-based, taken from the list position rather than from any
				// stored id.
				PdfPCell cellNo = new PdfPCell(new Phrase((i + 1) + "", fontNavy));
				cellNo.setBorder(PdfPCell.NO_BORDER);
				cellNo.setPadding(10);
				tableTeamInner.addCell(cellNo);

				PdfPCell cellName = new PdfPCell(new Phrase(eBean.getName(), fontNavy));
				cellName.setPadding(10);
				cellName.setBorder(PdfPCell.NO_BORDER);
				tableTeamInner.addCell(cellName);

				// A signature and date are shown only when the DAO confirms a signature for this
				// member on this record and a signature date is present; otherwise the else branch
				// writes blanks.
				if (teamDao.checkSignature(eBean, jsaBean.getId()) && !AppProperties.isNull(eBean.getSignatureDate())) {

					// Converts the stored timestamp from the ISO-style UTC pattern into a year,
					// month abbreviation, day and time joined by hyphens.
					String dtText = AppProperties.changeDateFormat(eBean.getSignatureDate(),
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MMM-dd-HH:mm:ss");

					if (eBean.getSignatureImage() != null) {
						try {
							// The stored signature bytes are decoded and re-encoded as PNG so
							// iText receives image data in a format it reads, then scaled to 110 x
							// 66 points to fit the row.
							Bitmap bMap = BitmapFactory.decodeByteArray(eBean.getSignatureImage(), 0,
									eBean.getSignatureImage().length);

							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bMap.compress(Bitmap.CompressFormat.PNG, 100, stream);

							com.itextpdf.text.Image image = com.itextpdf.text.Image.getInstance(stream.toByteArray());
							image.scaleAbsolute(110f, 66f);

							Chunk tempChunk = new Chunk(image, 0, 0);
							PdfPCell cellSignature = new PdfPCell();
							cellSignature.setBorder(PdfPCell.NO_BORDER);
							cellSignature.setPadding(4);
							cellSignature.addElement(tempChunk);
							tableTeamInner.addCell(cellSignature);

						} catch (Exception e) {
							// When the bytes cannot be decoded or converted, an empty cell takes
							// the signature's place so the date still lands in the fourth column.
							System.out.println(e.getMessage());

							PdfPCell cellSignature = new PdfPCell(new Phrase(""));
							cellSignature.setBorder(PdfPCell.NO_BORDER);
							cellSignature.setPadding(4);
							tableTeamInner.addCell(cellSignature);
						}
					}
					PdfPCell cellDate = new PdfPCell(new Phrase(dtText, fontNavy));
					cellDate.setBorder(PdfPCell.NO_BORDER);
					cellDate.setPadding(10);
					tableTeamInner.addCell(cellDate);
				} else {
					// Unsigned members get empty signature and date cells so every row still fills
					// all four columns.
					PdfPCell cellSignature = new PdfPCell(new Phrase(""));
					cellSignature.setBorder(PdfPCell.NO_BORDER);
					cellSignature.setPadding(4);
					tableTeamInner.addCell(cellSignature);

					PdfPCell cellDate = new PdfPCell(new Phrase("", fontNavy));
					cellDate.setBorder(PdfPCell.NO_BORDER);
					cellDate.setPadding(10);
					tableTeamInner.addCell(cellDate);
				}

				// A cell that spans all four columns and has only a 7pt light top border acts as a
				// thick spacer line between members.
				PdfPCell cellSeparator = new PdfPCell();
				cellSeparator.setBorder(Rectangle.TOP);
				cellSeparator.setColspan(4);
				cellSeparator.setBorderColor(WebColors.getRGBColor("#e7ebe7"));
				cellSeparator.setBorderWidth(7f);

				tableTeamInner.addCell(cellSeparator);

			}
		}

		// The inner table sits inside a borderless cell padded by 5 points in a one-column
		// full-width wrapper, which insets the table slightly from the page margins.
		cellTeamOuter.addElement(tableTeamInner);

		tableWrapperWhite.addCell(cellTeamOuter);

		document.add(tableWrapperWhite);

	}

	/**
	 * Renders the job-step table with seven columns weighted 1:3:3:3:3:2:3 (18 parts in total, so
	 * the number column takes one eighteenth). Each step issues four DAO queries, for key tasks,
	 * hazards, consequences and controls, all keyed by the step id and the record's status, so ten
	 * steps cost forty lookups.
	 */
	private void addJobSteps(Document document) throws DocumentException {

		addEmptyLine(document, 1);

		PdfPTable tableWrapperWhite = new PdfPTable(1);
		tableWrapperWhite.setWidths(new int[] { 1 });
		tableWrapperWhite.setWidthPercentage(100f);

		PdfPCell cellTeamOuter = new PdfPCell();
		cellTeamOuter.setBorder(PdfPCell.NO_BORDER);
		cellTeamOuter.setPadding(5f);
		cellTeamOuter.setHorizontalAlignment(Element.ALIGN_CENTER);

		PdfPTable tableTeamInner = new PdfPTable(7);
		tableTeamInner.setWidths(new int[] { 1, 3, 3, 3, 3, 2, 3 });
		tableTeamInner.setWidthPercentage(100f);

		PdfPCell cellData = new PdfPCell(new Phrase("No.", fontNavy));
		cellData.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData.setBorder(PdfPCell.NO_BORDER);
		cellData.setPadding(10);
		tableTeamInner.addCell(cellData);

		PdfPCell cellData1 = new PdfPCell(new Phrase("Key Steps", fontNavy));
		cellData1.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData1.setPadding(10);
		cellData1.setBorder(PdfPCell.NO_BORDER);
		tableTeamInner.addCell(cellData1);

		PdfPCell cellData2 = new PdfPCell(new Phrase("Hazards", fontNavy));
		cellData2.setBorder(PdfPCell.NO_BORDER);
		cellData2.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData2.setPadding(10);
		tableTeamInner.addCell(cellData2);

		PdfPCell cellData3 = new PdfPCell(new Phrase("Consequences", fontNavy));
		cellData3.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData3.setBorder(PdfPCell.NO_BORDER);
		cellData3.setPadding(10);
		tableTeamInner.addCell(cellData3);

		PdfPCell cellData4 = new PdfPCell(new Phrase("Safety Controls", fontNavy));
		cellData4.setBorder(PdfPCell.NO_BORDER);
		cellData4.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData4.setPadding(10);
		tableTeamInner.addCell(cellData4);

		PdfPCell cellData5 = new PdfPCell(new Phrase("Residual Risk", fontNavy));
		cellData5.setBorder(PdfPCell.NO_BORDER);
		cellData5.setPadding(10);
		cellData5.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		tableTeamInner.addCell(cellData5);

		PdfPCell cellData6 = new PdfPCell(new Phrase("Responsibility", fontNavy));
		cellData6.setBorder(PdfPCell.NO_BORDER);
		cellData6.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellData6.setPadding(10);
		tableTeamInner.addCell(cellData6);

		// With a null or empty step list only the header row is rendered.
		if (selectedJobSteps != null && selectedJobSteps.size() > 0) {

			for (int i = 0; i < selectedJobSteps.size(); i++) {
				JobStepsBean eBean = selectedJobSteps.get(i);

				PdfPCell cellNo = new PdfPCell(new Phrase((i + 1) + "", fontNavy));
				cellNo.setBorder(PdfPCell.NO_BORDER);
				cellNo.setPadding(10);

				tableTeamInner.addCell(cellNo);

				ArrayList<KeyTasksBean> tempKeyTask = keyTasksDao.getFinalData(eBean.getId(), jsaBean.getJsaStatus());
				ArrayList<Step3Bean> tempHazards = hazardsDao.getFinalData(eBean.getId(), jsaBean.getJsaStatus());
				ArrayList<Step3Bean> tempConsequences = consequencesDao.getFinalData(eBean.getId(),
						jsaBean.getJsaStatus());
				ArrayList<Step3Bean> tempSafetyControl = controlsDao.getFinalData(eBean.getId(), jsaBean.getJsaStatus());

				// The key-step cell starts with the step name and adds each key task on its own
				// indented line; a step "Lift" with tasks "Brace" and "Hold" gives "Lift\n\t
				// -Brace\n\t   -Hold".
				String keyStepsStr = eBean.getName();

				if (tempKeyTask != null) {
					for (KeyTasksBean kTasks : tempKeyTask) {
						keyStepsStr += "\n\t   -" + kTasks.getName();
					}
				}

				PdfPCell cellKeySteps = new PdfPCell(new Phrase(keyStepsStr, fontNavy));
				cellKeySteps.setPadding(10);
				cellKeySteps.setBorder(PdfPCell.NO_BORDER);

				tableTeamInner.addCell(cellKeySteps);

				// Each hazard is wrapped in a leading and trailing newline, so hazards A and B
				// become "\nA\n\nB\n", leaving a blank line between entries; a null or empty list
				// leaves the cell empty. Consequences and controls below follow the same pattern.
				String hazardsStr = "";

				if (tempHazards != null) {
					for (Step3Bean hazTemp : tempHazards) {
						hazardsStr += "\n" + hazTemp.getName() + "\n";
					}
				}

				PdfPCell cellHazards = new PdfPCell(new Phrase(hazardsStr, fontNavy));
				cellHazards.setBorder(PdfPCell.NO_BORDER);
				cellHazards.setPadding(10);
				tableTeamInner.addCell(cellHazards);

				String consStr = "";

				if (tempConsequences != null) {
					for (Step3Bean cTemp : tempConsequences) {
						consStr += "\n" + cTemp.getName() + "\n";
					}
				}

				PdfPCell cellConsequences = new PdfPCell(new Phrase(consStr, fontNavy));
				cellConsequences.setBorder(PdfPCell.NO_BORDER);
				cellConsequences.setPadding(10);
				tableTeamInner.addCell(cellConsequences);

				String ctrlStr = "";

				if (tempSafetyControl != null) {
					for (Step3Bean cTemp : tempSafetyControl) {
						ctrlStr += "\n" + cTemp.getName() + "\n";
					}
				}

				PdfPCell cellControls = new PdfPCell(new Phrase(ctrlStr, fontNavy));
				cellControls.setBorder(PdfPCell.NO_BORDER);
				cellControls.setPadding(10);
				tableTeamInner.addCell(cellControls);

				// The numeric risk-matrix value is turned into a display name by AppProperties
				// using the context.
				PdfPCell cellRisk = new PdfPCell(
						new Phrase(AppProperties.getRiskNameByNum(eBean.getRiskMatrixValue(), mContext), fontNavy));
				cellRisk.setBorder(PdfPCell.NO_BORDER);
				cellRisk.setPadding(10);
				tableTeamInner.addCell(cellRisk);

				// A team member id of -1 is printed as "All", as in the preview.
				PdfPCell cellResponsibility = new PdfPCell(
						new Phrase(eBean.getTeamMemberId() == -1 ? "All" : eBean.getTeamMemberName(), fontNavy));
				cellResponsibility.setBorder(PdfPCell.NO_BORDER);
				cellResponsibility.setPadding(10);
				tableTeamInner.addCell(cellResponsibility);

				// A full-width spacer row, spanning all seven columns, separates consecutive steps
				// in the same way as in the signature table.
				PdfPCell cellSeparator = new PdfPCell();
				cellSeparator.setBorder(Rectangle.TOP);
				cellSeparator.setColspan(7);
				cellSeparator.setBorderColor(WebColors.getRGBColor("#e7ebe7"));
				cellSeparator.setBorderWidth(7f);

				tableTeamInner.addCell(cellSeparator);

			}
		}

		cellTeamOuter.addElement(tableTeamInner);

		tableWrapperWhite.addCell(cellTeamOuter);

		document.add(tableWrapperWhite);

	}

	/**
	 * Draws a gray band at 98% width whose padded inner table holds two label/value pairs weighted
	 * 1:3:1:3; the values sit on white cells so they read as fields on the gray band.
	 */
	private void addActivityAndDateData(Document document) throws DocumentException {

		addEmptyLine(document, 1);

		PdfPTable tableWrapperWhite = new PdfPTable(1);
		tableWrapperWhite.setWidths(new int[] { 1 });
		tableWrapperWhite.setWidthPercentage(98f);

		PdfPCell cellTeamOuter = new PdfPCell();
		cellTeamOuter.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellTeamOuter.setBorder(PdfPCell.NO_BORDER);

		cellTeamOuter.setPadding(10f);
		cellTeamOuter.setHorizontalAlignment(Element.ALIGN_CENTER);

		PdfPTable tableTeamInner = new PdfPTable(4);
		tableTeamInner.setWidths(new int[] { 1, 3, 1, 3 });
		tableTeamInner.setWidthPercentage(100f);

		// The leading spaces in the label text indent it within its cell.
		PdfPCell cellData = new PdfPCell(new Phrase("     Activity:", fontNavy));
		cellData.setBorder(PdfPCell.NO_BORDER);
		cellData.setPadding(5f);
		tableTeamInner.addCell(cellData);

		PdfPCell cellData1 = new PdfPCell(new Phrase(jsaBean.getActivityName(), fontNavy));
		cellData1.setBorder(PdfPCell.NO_BORDER);
		cellData1.setPadding(5f);
		cellData1.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
		tableTeamInner.addCell(cellData1);

		PdfPCell cellData2 = new PdfPCell(new Phrase("     Date:", fontNavy));
		cellData2.setBorder(PdfPCell.NO_BORDER);
		cellData2.setPadding(5f);
		tableTeamInner.addCell(cellData2);

		// An unset record date prints as an empty field; otherwise it is converted from the
		// yyyy-MM-dd pattern to the shorter dd MMM yy pattern.
		String dt = "";

		if (!AppProperties.isNull(jsaBean.getJsaDate())) {
			dt = AppProperties.changeDateFormat(jsaBean.getJsaDate(), "yyyy-MM-dd", "dd MMM yy");
		}

		PdfPCell cellData3 = new PdfPCell(new Phrase(dt, fontNavy));
		cellData3.setBorder(PdfPCell.NO_BORDER);
		cellData3.setPadding(5f);
		cellData3.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
		tableTeamInner.addCell(cellData3);

		cellTeamOuter.addElement(tableTeamInner);
		tableWrapperWhite.addCell(cellTeamOuter);
		document.add(tableWrapperWhite);
	}

	/**
	 * Same gray-band layout as the activity/date band, but weighted 2:3:2:3 to give the longer
	 * labels more room.
	 */
	private void addAuthorAndPermitData(Document document) throws DocumentException {

		addEmptyLine(document, 1);

		PdfPTable tableWrapperWhite = new PdfPTable(1);
		tableWrapperWhite.setWidths(new int[] { 1 });
		tableWrapperWhite.setWidthPercentage(98f);

		PdfPCell cellTeamOuter = new PdfPCell();
		cellTeamOuter.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellTeamOuter.setBorder(PdfPCell.NO_BORDER);
		cellTeamOuter.setPadding(10f);
		cellTeamOuter.setHorizontalAlignment(Element.ALIGN_CENTER);

		PdfPTable tableTeamInner = new PdfPTable(4);
		tableTeamInner.setWidths(new int[] { 2, 3, 2, 3 });
		tableTeamInner.setWidthPercentage(100f);

		PdfPCell cellData = new PdfPCell(new Phrase("     Written By:", fontNavy));
		cellData.setBorder(PdfPCell.NO_BORDER);
		cellData.setPadding(5f);
		tableTeamInner.addCell(cellData);

		// When the status is "S" the name stored on the bean is used; for any other status it is
		// looked up in the team DAO by the writtenBy id.
		String writtenByName = jsaBean.getWrittenByName();
		if (!"S".equals(jsaBean.getJsaStatus())) {
			writtenByName = teamDao.getNameById(jsaBean.getWrittenBy());
		}

		PdfPCell cellData1 = new PdfPCell(new Phrase(writtenByName, fontNavy));
		cellData1.setBorder(PdfPCell.NO_BORDER);
		cellData1.setPadding(5f);
		cellData1.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
		tableTeamInner.addCell(cellData1);

		PdfPCell cellData2 = new PdfPCell(new Phrase("     Work Permit/ Job No:", fontNavy));
		cellData2.setBorder(PdfPCell.NO_BORDER);
		cellData2.setPadding(5f);
		tableTeamInner.addCell(cellData2);

		PdfPCell cellData3 = new PdfPCell(new Phrase(jsaBean.getWorkPermitNum(), fontNavy));
		cellData3.setBorder(PdfPCell.NO_BORDER);
		cellData3.setPadding(5f);
		cellData3.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
		tableTeamInner.addCell(cellData3);

		cellTeamOuter.addElement(tableTeamInner);
		tableWrapperWhite.addCell(cellTeamOuter);
		document.add(tableWrapperWhite);
	}

	/**
	 * Builds a two-column row of equal width: the left panel lists the company, site, work area
	 * and optional address, and the right panel lists the team member names. Both gray outer cells
	 * have a minimum height of 207 points so the panels line up, and the white team area inside is
	 * at least 187 points, which is 207 minus the 10-point padding on top and bottom.
	 */
	private void addCompanyAndTeamData(Document document) throws Exception {

		String companyName, siteName, workAreaName;

		// With status "S" the names come from the values stored on the bean; otherwise each is
		// looked up by id in its own DAO, which costs three queries.
		if ("S".equals(jsaBean.getJsaStatus())) {
			companyName = jsaBean.getCompanyName();
			siteName = jsaBean.getSiteName();
			workAreaName = jsaBean.getWorkAreaName();
		} else {
			companyName = companyDao.getNameById(jsaBean.getCompanyId());
			siteName = sitesDao.getNameById(jsaBean.getSiteId());
			workAreaName = workAreaDao.getNameById(jsaBean.getWorkAreaId());
		}

		addEmptyLine(document, 1);

		// The outer two-column table only positions the two panels; each panel brings its own gray
		// background and padding.
		PdfPTable table = new PdfPTable(2);
		table.setWidths(new int[] { 1, 1 });
		table.setWidthPercentage(100f);

		PdfPCell cellCompanyInfo = new PdfPCell();
		cellCompanyInfo.setBorder(PdfPCell.NO_BORDER);

		PdfPCell cellTeamTop = new PdfPCell();
		cellTeamTop.setBorder(PdfPCell.NO_BORDER);

		PdfPTable tableCompanyInfo = new PdfPTable(1);
		tableCompanyInfo.setWidths(new int[] { 1 });
		tableCompanyInfo.setWidthPercentage(98f);

		PdfPCell cellComapnyOuter = new PdfPCell();
		cellComapnyOuter.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellComapnyOuter.setMinimumHeight(207f);
		cellComapnyOuter.setBorder(PdfPCell.NO_BORDER);
		cellComapnyOuter.setPadding(10f);

		PdfPTable tableCompanyInner = new PdfPTable(1);
		tableCompanyInner.setWidths(new int[] { 1 });
		tableCompanyInner.setWidthPercentage(100f);

		PdfPCell cellComapnyData = new PdfPCell(new Phrase("Company:", fontNavy));
		cellComapnyData.setBorder(PdfPCell.NO_BORDER);
		cellComapnyData.setPadding(5f);
		tableCompanyInner.addCell(cellComapnyData);

		PdfPCell cellCompanyName = new PdfPCell(new Phrase(companyName, fontNavy));
		cellCompanyName.setBorder(PdfPCell.NO_BORDER);
		cellCompanyName.setBackgroundColor(BaseColor.WHITE);
		cellCompanyName.setPadding(5f);
		tableCompanyInner.addCell(cellCompanyName);

		PdfPCell cellComapnyData1 = new PdfPCell(new Phrase("Site:", fontNavy));
		cellComapnyData1.setBorder(PdfPCell.NO_BORDER);
		cellComapnyData1.setPadding(5f);
		tableCompanyInner.addCell(cellComapnyData1);

		PdfPCell cellSiteName = new PdfPCell(new Phrase(siteName, fontNavy));
		cellSiteName.setBorder(PdfPCell.NO_BORDER);
		cellSiteName.setBackgroundColor(BaseColor.WHITE);
		cellSiteName.setPadding(5f);
		tableCompanyInner.addCell(cellSiteName);

		PdfPCell cellComapnyData2 = new PdfPCell(new Phrase("Work Area:", fontNavy));
		cellComapnyData2.setBorder(PdfPCell.NO_BORDER);
		cellComapnyData2.setPadding(5f);
		tableCompanyInner.addCell(cellComapnyData2);

		PdfPCell cellWorkAreaName = new PdfPCell(new Phrase(workAreaName, fontNavy));
		cellWorkAreaName.setBorder(PdfPCell.NO_BORDER);
		cellWorkAreaName.setBackgroundColor(BaseColor.WHITE);
		cellWorkAreaName.setPadding(5f);
		tableCompanyInner.addCell(cellWorkAreaName);

		// The address label and value rows are added only when AppProperties reports the address
		// as not null, so the left panel has three or four label/value pairs.
		String address = jsaBean.getAddress();

		if (!AppProperties.isNull(address)) {
			PdfPCell cellComapnyData3 = new PdfPCell(new Phrase("Address:", fontNavy));
			cellComapnyData3.setBorder(PdfPCell.NO_BORDER);
			cellComapnyData3.setPadding(5f);
			tableCompanyInner.addCell(cellComapnyData3);

			PdfPCell cellAddress = new PdfPCell(new Phrase(address, fontNavy));
			cellAddress.setBorder(PdfPCell.NO_BORDER);
			// The address cell gets a 40-point minimum height to leave room for multi-line
			// addresses.
			cellAddress.setMinimumHeight(40f);
			cellAddress.setBackgroundColor(BaseColor.WHITE);
			cellAddress.setPadding(5f);
			tableCompanyInner.addCell(cellAddress);
		}

		cellComapnyOuter.addElement(tableCompanyInner);
		tableCompanyInfo.addCell(cellComapnyOuter);

		cellCompanyInfo.addElement(tableCompanyInfo);
		table.addCell(cellCompanyInfo);

		PdfPTable tableTeamMembers = new PdfPTable(1);
		tableTeamMembers.setWidths(new int[] { 1 });
		tableTeamMembers.setWidthPercentage(98f);

		PdfPCell cellTeamOuter = new PdfPCell();
		cellTeamOuter.setBackgroundColor(WebColors.getRGBColor("#ebebeb"));
		cellTeamOuter.setBorder(PdfPCell.NO_BORDER);
		cellTeamOuter.setPadding(10f);
		cellTeamOuter.setMinimumHeight(207f);

		PdfPTable tableTeamInner = new PdfPTable(1);
		tableTeamInner.setWidths(new int[] { 1 });
		tableTeamInner.setWidthPercentage(100f);

		PdfPCell cellTeamWrapper = new PdfPCell();
		cellTeamWrapper.setBorder(PdfPCell.NO_BORDER);
		cellTeamWrapper.setPadding(5f);
		cellTeamWrapper.setBackgroundColor(WebColors.getRGBColor("#ffffff"));
		cellTeamWrapper.setMinimumHeight(187f);

		// The bold title and a rule are always drawn, even when the team list is empty.
		Paragraph teamTitle = new Paragraph("Team Members / Visitors:", fontNavyBold);

		cellTeamWrapper.addElement(teamTitle);
		addLineHR(cellTeamWrapper);

		if (teamList != null && teamList.size() > 0) {

			for (int i = 0; i < teamList.size(); i++) {
				// Each name gets 3 points of spacing before and 5 after, followed by its own rule,
				// so the list reads as ruled lines.
				Paragraph memberName = new Paragraph(teamList.get(i).getName(), fontNavy);
				memberName.setSpacingAfter(5f);
				memberName.setSpacingBefore(3f);

				cellTeamWrapper.addElement(memberName);
				addLineHR(cellTeamWrapper);
			}
		}

		tableTeamInner.addCell(cellTeamWrapper);

		cellTeamOuter.addElement(tableTeamInner);

		tableTeamMembers.addCell(cellTeamOuter);

		cellTeamTop.addElement(tableTeamMembers);

		table.addCell(cellTeamTop);

		document.add(table);
	}

	/**
	 * Draws a horizontal rule inside the given cell by appending a full-width one-column table
	 * whose single empty cell has only a 1pt gray bottom border.
	 */
	public static void addLineHR(PdfPCell doc) {
		PdfPCell cell = new PdfPCell();

		cell.setBorder(Rectangle.BOTTOM);
		cell.setBorderColor(WebColors.getRGBColor("#aaaaaa"));
		cell.setBorderWidth(1f);

		PdfPTable table = new PdfPTable(1);
		table.addCell(cell);

		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.setWidthPercentage(100f);

		doc.addElement(table);

	}

	/**
	 * Returns a bordered cell holding the label in 12pt bold, followed by ": " and the value in
	 * 10pt regular, all in one paragraph.
	 */
	public static PdfPCell getLableValueCell(String label, String valueText) {
		PdfPCell cell = new PdfPCell();
		Paragraph para = new Paragraph();

		Phrase p2 = new Phrase(label + ": ", normalTextBold);
		para.add(p2);

		Phrase p2x = new Phrase(valueText, normalText);
		para.add(p2x);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.addElement(para);

		return cell;

	}

	/**
	 * disableBorderSide with BOX turns off all four sides, so the single-value cell is drawn
	 * without any border.
	 */
	public static PdfPCell getCellNoBorder(String value) {
		PdfPCell cell = new PdfPCell();
		Paragraph para = new Paragraph();

		Phrase p2x = new Phrase(value, normalText);
		para.add(p2x);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.disableBorderSide(Rectangle.BOX);
		cell.addElement(para);

		return cell;
	}

	/**
	 * Same content as getLableValueCell, but with all four borders turned off.
	 */
	public static PdfPCell getLableValueCellNoBorder(String label, String valueText) {
		PdfPCell cell = new PdfPCell();
		Paragraph para = new Paragraph();

		Phrase p2 = new Phrase(label + ": ", normalTextBold);
		para.add(p2);

		Phrase p2x = new Phrase(valueText, normalText);
		para.add(p2x);

		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.disableBorderSide(Rectangle.BOX);
		cell.addElement(para);

		return cell;

	}

	/**
	 * Reverses the usual styling, with the label in regular text and the value in bold. Because
	 * the paragraph is added with addElement, its own alignment is what places the text; the
	 * cell's alignment is set to the same value for consistency.
	 */
	public static PdfPCell getLableValueCellBox(String label, String valueText, int alignment) {

		PdfPCell c2 = new PdfPCell();
		Paragraph para = new Paragraph();
		para.add(new Chunk(label + ": ", normalText));

		para.add(new Chunk(valueText, normalTextBold));
		para.setAlignment(alignment);
		c2.addElement(para);
		c2.setHorizontalAlignment(alignment);
		c2.disableBorderSide(Rectangle.BOX);
		return c2;
	}

	/**
	 * Returns a bare paragraph with a bold label, ": " and the regular value, for use outside
	 * table cells.
	 */
	public static Paragraph getLableValuePara(String label, String valueText) {
		Chunk tempChunk = new Chunk(label + ": ", normalTextBold);
		Chunk tempChunk2 = new Chunk(valueText, normalText);
		Paragraph tempPara = new Paragraph();

		tempPara.add(tempChunk);
		tempPara.add(tempChunk2);

		return tempPara;
	}

	/**
	 * Appends the given number of paragraphs, each holding a single space; zero or a negative
	 * count adds nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}

	/**
	 * Document version of the same helper, used before each section to leave one blank line above
	 * it.
	 */
	private static void addEmptyLine(Document document, int number) throws DocumentException {
		for (int i = 0; i < number; i++) {
			document.add(new Paragraph(" "));
		}
	}

}
