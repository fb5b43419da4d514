/*
 * Shows a saved job safety analysis for review and signing, then lets the user save it, go back to
 * editing, or email it as a PDF. onCreate reads the JSABean from the launching intent, sets up
 * branding and the DAOs, and calls setScreenValues. setScreenValues fills the header fields and
 * binds one team list, dataList, to two adapters: a read-only list of members and a list of
 * signatures. Tapping a signature opens DialogSigned, and when it closes the signature list is
 * reloaded from the database. Save and Email both run updateJSAStatus first; Email then builds the
 * PDF in DoLongTask off the UI thread, and on success sendPdfEmail opens a chooser whose return
 * finishes the activity.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.beans.JobStepsBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.Utils;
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
import com.valsabex.tst.signature.DialogSigned;
import com.valsabex.tst.ui.NestedListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class JSANextActivity extends Activity {
	TextView spn_company;
	TextView spn_sites;
	TextView spn_work_area;
	TextView edt_select_date;

	Button btnEmail;
	Button btnSave;
	Button btnEdit;
	ListView lvTeamMember;
	JSADao jsaDao;
	JSABean jsaBean;
	NestedListView stepsList;
	TextView etActivity;
	TextView etPermit;
	TextView spn_jsa_written;
	ArrayList<TeamMemberBean> selectedTeamMembers;
	CompanyDao companyDao;
	SitesDao sitesDao;
	WorkAreaDao workAreaDao;
	TeamMemberDao teamDao;
	HazardsDao hazardsDao;
	JobStepDao jobStepDao;
	ConsequencesDao consequencesDao;
	ControlsDao controlsDao;
	KeyTasksDao keyTasksDao;
	ArrayList<TeamMemberBean> dataList;
	MyListAdapterTeamMember myItemsAdapter;
	MyListAdapter myItemsAdapterTeam;
	boolean isFromCompleted = false;
	ImageLoader imageLoader;
	/**
	 * Request code that lets onActivityResult recognise the return from the email chooser.
	 */
	final int ACTIVITY_SEND_EMAIL = 1308975;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jsa_sign);
		Bundle extras = getIntent().getExtras();
		// The extras bundle must exist, or this line throws before any view is set up; the bean
		// supplies every field and id used in the DAO queries below.
		jsaBean = (JSABean) extras.getSerializable("jsaBean");
		try {
			// getBoolean gives false when the key is missing, and the catch keeps that default on
			// any other failure.
			isFromCompleted = extras.getBoolean("isFromCompleted");
		} catch (Exception ex) {
			isFromCompleted = false;
		}

		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnEdit = (Button) findViewById(R.id.btnEdit);

		btnSave = (Button) findViewById(R.id.btnSave);
		spn_company = (TextView) findViewById(R.id.spn_company);
		spn_sites = (TextView) findViewById(R.id.spn_sites);
		spn_work_area = (TextView) findViewById(R.id.spn_work_area);
		etActivity = (TextView) findViewById(R.id.etActivity);
		edt_select_date = (TextView) findViewById(R.id.edt_select_date);
		etPermit = (TextView) findViewById(R.id.etPermit);
		spn_jsa_written = (TextView) findViewById(R.id.spn_jsa_written);
		edt_select_date = (TextView) findViewById(R.id.edt_select_date);

		lvTeamMember = (ListView) findViewById(R.id.lv_team_members);
		stepsList = (NestedListView) findViewById(R.id.stepsList);

		companyDao = new CompanyDao(this.getApplicationContext());
		sitesDao = new SitesDao(this.getApplicationContext());
		workAreaDao = new WorkAreaDao(this.getApplicationContext());
		teamDao = new TeamMemberDao(this.getApplicationContext());
		jsaDao = new JSADao(this.getApplicationContext());
		jobStepDao = new JobStepDao(this.getApplicationContext());
		hazardsDao = new HazardsDao(this.getApplicationContext());

		// branding: nav bar colour, logo and title
		imageLoader = new ImageLoader(this);
		// A brand logo address is loaded through ImageLoader with clear_image as the placeholder;
		// with no address, a branded build hides the logo and any other build shows the bundled
		// full logo.
		findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));
		String appLogo = AppProperties.brandLogo(this);
		if (!AppProperties.isNull(appLogo)) {
			ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
			imageLoader.DisplayImage(appLogo, this, tstLogo, R.drawable.clear_image);
		} else {
			ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
			if (AppProperties.hasBrandig(getApplicationContext())) {
				tstLogo.setVisibility(View.GONE);
			} else {
				tstLogo.setImageResource(R.drawable.tstlogofull);
			}

		}
		TextView navText = (TextView) findViewById(R.id.navText);
		navText.setText(AppProperties.brandNavText(this));
		navText.setTextColor(AppProperties.brandNavTextColor(this));

		setScreenValues();

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving is gated by the purchase check; when it fails, only the purchase dialog
				// appears and nothing is written.
				boolean canSave = AppProperties.canSaveAndEmail(JSANextActivity.this);
				if (!canSave) {
					Utils.showPurchaseDialog(JSANextActivity.this);
				} else {
					// Any change of status from C to S is stored before the caller receives the
					// "save" action.
					updateJSAStatus();
					Bundle conData = new Bundle();
					conData.putString("action", "save");
					Intent intent = new Intent();
					intent.putExtras(conData);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
		findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit skips the status update and only passes "edit" back to the caller.
				Bundle conData = new Bundle();
				conData.putString("action", "edit");
				Intent intent = new Intent();
				intent.putExtras(conData);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean canSave = AppProperties.canSaveAndEmail(JSANextActivity.this);
				if (!canSave) {
					Utils.showPurchaseDialog(JSANextActivity.this);
				} else {
					// The status is updated first, and then the PDF for this JSA id is built in
					// the background.
					updateJSAStatus();
					new DoLongTask().execute(jsaBean.getId());
				}
				
			}
		});

	}
	
	/**
	 * Does nothing when no bean was passed. Names are looked up by id through each DAO, and the
	 * date is shown only when present, converted from yyyy-MM-dd to dd MMM yy.
	 */
	private void setScreenValues() {
		if (jsaBean != null) {
			spn_company.setText(companyDao.getNameById(jsaBean.getCompanyId()));

			spn_sites.setText(sitesDao.getNameById(jsaBean.getSiteId()));
			spn_work_area.setText(workAreaDao.getNameById(jsaBean.getWorkAreaId()));

			spn_jsa_written.setText(teamDao.getNameById(jsaBean.getWrittenBy()));

			etActivity.setText(jsaBean.getActivityName());
			etPermit.setText(jsaBean.getWorkPermitNum());

			if (!AppProperties.isNull(jsaBean.getJsaDate()))
				edt_select_date.setText(AppProperties.changeDateFormat(jsaBean.getJsaDate(), "yyyy-MM-dd", "dd MMM yy"));
			// One list read from the database feeds both adapters, so the member list and the
			// signature list show the same people in the same order.
			dataList = teamDao.getFinalData(jsaBean.getId(), jsaBean.getJsaStatus());

			// for the team Members List from ----
			myItemsAdapter = new MyListAdapterTeamMember(this, R.layout.list_team_jsa, dataList);
			lvTeamMember.setAdapter(myItemsAdapter);
			lvTeamMember.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Stops the enclosing scroll container from taking over gestures that start on
					// this list; returning false lets the list still handle the event and scroll.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			// signatures of the team members
			myItemsAdapterTeam = new MyListAdapter(JSANextActivity.this, R.layout.list_item_signature, dataList);
			stepsList.setAdapter(myItemsAdapterTeam);
			myItemsAdapterTeam.notifyDataSetChanged();
		}

	}

	/**
	 * Builds the signature rows, each with a number counted from 1, the member name, the signing
	 * time and a tappable signature image.
	 */
	private class MyListAdapter extends ArrayAdapter<TeamMemberBean> {

		private ArrayList<TeamMemberBean> items;

		public MyListAdapter(Context context, int viewResourceId, ArrayList<TeamMemberBean> arList) {
			super(context, viewResourceId, arList);
			this.items = arList;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_signature, null);
			}

			final TeamMemberBean eBean = items.get(position);

			TextView srNo = (TextView) convertView.findViewById(R.id.srNo);
			TextView personName = (TextView) convertView.findViewById(R.id.personName);
			TextView jsaSignDate = (TextView) convertView.findViewById(R.id.jsaSignDate);
			ImageView ivSignature = (ImageView) convertView.findViewById(R.id.ivSignature);

			srNo.setText(String.valueOf(position + 1));
			personName.setText(eBean.getName());
			// A reused row starts from the tap-to-sign image, so no other member's signature stays.
			ivSignature.setImageResource(android.R.drawable.ic_menu_edit);
			// A signature is shown only when the DAO reports one and the bean also has a signature
			// date; otherwise the date is cleared and only the tap-to-sign image remains.
			boolean isSigned = teamDao.checkSignature(eBean, jsaBean.getId());
			if (isSigned && !AppProperties.isNull(eBean.getSignatureDate())) {

				// Converts the stored UTC-style timestamp pattern into a year-month-day-time
				// display pattern.
				String signDate = AppProperties.changeDateFormat(eBean.getSignatureDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MMM-dd-HH:mm:ss");
				jsaSignDate.setText(signDate);

				if (eBean.getSignatureImage() != null) {
					Bitmap bMap;
					try {
						// A decode failure is swallowed and the row keeps the tap-to-sign image.
						bMap = BitmapFactory.decodeByteArray(eBean.getSignatureImage(), 0, eBean.getSignatureImage().length);

						ivSignature.setImageBitmap(bMap);
					} catch (Exception e) {
						e.getMessage();
					}
				}

			} else {
				jsaSignDate.setText("");
			}

			// Tapping opens the signing dialog with this member's id and current image, whether or
			// not the member has signed.
			ivSignature.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changeSign(eBean.getId(), eBean.getSignatureImage());
				}
			});

			convertView.setTag(eBean);
			return convertView;

		}

	}

	/**
	 * Opens the signing dialog for one member of this JSA. When the dialog is dismissed for any
	 * reason, the team data is read again from the database and a new adapter replaces the old
	 * one. The list is then passed to AppProperties.getTotalHeightofListView.
	 */
	public void changeSign(final int selectedMemberId, byte[] sign) {

		final DialogSigned dialog = new DialogSigned(this, selectedMemberId, sign, jsaBean.getId());
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The reload is posted to the UI thread because adapters and views may
						// only be changed there.
						JSANextActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dataList = teamDao.getFinalData(jsaBean.getId(), jsaBean.getJsaStatus());
								myItemsAdapterTeam = new MyListAdapter(JSANextActivity.this, R.layout.list_item_signature, dataList);
								stepsList.setAdapter(myItemsAdapterTeam);
								myItemsAdapterTeam.notifyDataSetChanged();
								AppProperties.getTotalHeightofListView(stepsList);
							}
						});

					}
				});
				// kick off the thread
				thread.start();

			}
		});

	}

	/**
	 * Lists the team members as checked, disabled boxes, so the team is shown but cannot be
	 * changed here.
	 */
	private class MyListAdapterTeamMember extends ArrayAdapter<TeamMemberBean> {
		private ArrayList<TeamMemberBean> items;

		public MyListAdapterTeamMember(Context context, int viewResourceId, ArrayList<TeamMemberBean> arList) {
			super(context, viewResourceId, arList);
			this.items = arList;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_team_jsa, null);
			}

			TeamMemberBean eBean = items.get(position);
			CheckBox chkTeamMember = (CheckBox) convertView.findViewById(R.id.ch_team_member);
			TextView edtTeamMembers = (TextView) convertView.findViewById(R.id.team_member_name);
			edtTeamMembers.setText(eBean.getName());
			chkTeamMember.setChecked(true);
			chkTeamMember.setEnabled(false);

			convertView.setTag(eBean);
			return convertView;

		}

	}

	/**
	 * Builds a multi-attachment send intent holding the JSA PDF plus one JPEG for each hazard
	 * photo, and opens a chooser for it. Any exception on the way shows an error dialog instead of
	 * the chooser.
	 */
	private void sendPdfEmail() {
		try {
			Intent sendIntent = new Intent("android.intent.action.SEND_MULTIPLE");
			File path = new File(Environment.getExternalStorageDirectory(), "JSA");
			// The PDF is looked up in the JSA folder on external storage under the bean's file
			// name, where DoLongTask's generation step runs just before this.
			String filePath = path.getAbsolutePath() + "/" + jsaBean.getFileName() + ".pdf";
			String subject = "TST Job Safety Analysis PDF Attachment";
			String emailtext = "Please find the TST Job Safety Analysis PDF Attachment.\n";
			emailtext+="https://play.google.com/store/apps/details?id=com.valsabex.tst";

			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

			ArrayList<Uri> uris = new ArrayList<Uri>();

			uris.add(Uri.parse("file://" + filePath));

			// Walks every job step and each of its hazards; each hazard that has a photo adds one
			// JPEG attachment.
			ArrayList<JobStepsBean> tempJobStep = jobStepDao.getFinalData(jsaBean.getId(), jsaBean.getJsaStatus());
			for (JobStepsBean stepBean : tempJobStep) {
				ArrayList<Step3Bean> tempHazards = hazardsDao.getFinalData(stepBean.getId(), jsaBean.getJsaStatus());
				for (Step3Bean step3Bean : tempHazards) {

					Bitmap bmp = hazardsDao.getHazardImage(step3Bean.getId(), stepBean.getId());
					if (bmp != null) {
						// The name is step id, hazard id, then step id again; for step 4 and
						// hazard 9 this gives 4_9_4.jpg in the same folder, and exporting again
						// overwrites that file.
						File file = new File(path, stepBean.getId() + "_" + step3Bean.getId() + "_" + stepBean.getId() + ".jpg");
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(file);
							// A photo that could not be written is not attached.
							if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out))
								continue;
						} catch (Exception e) {
							// If the file cannot be opened or written, the photo is skipped; the
							// finally block still runs before the loop continues.
							e.printStackTrace();
							continue;
						} finally {
							try {
								// Close errors are ignored, including the case where the stream
								// never opened.
								out.close();
							} catch (Throwable ignore) {
							}
						}
						// Reached only after a successful compress, so each listed photo file was
						// written.
						uris.add(Uri.fromFile(file));
					}
				}

			}

			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			sendIntent.putExtra(Intent.EXTRA_TEXT, emailtext);
			// The chooser's return comes back to onActivityResult under ACTIVITY_SEND_EMAIL.
			startActivityForResult(Intent.createChooser(sendIntent, "Send mail..."), ACTIVITY_SEND_EMAIL);
		} catch (Exception e) {
			// A failure anywhere while gathering attachments shows the error dialog, and no
			// chooser opens.
			e.printStackTrace();
			Utils.openErrorDialogWithTitle(JSANextActivity.this, "", "Could not send email.\n Please try again later!");
		}
	}

	/**
	 * Whatever the result code, returning from the email chooser closes this screen; other request
	 * codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_SEND_EMAIL:
			finish();
			break;
		}
	}

	/**
	 * Builds the PDF for the JSA id passed to execute while a progress dialog that cannot be
	 * cancelled is shown. It then either emails the PDF or reports a failure on the UI thread.
	 */
	public class DoLongTask extends AsyncTask<Integer, Void, Void> {
		ProgressDialog pd;
		/**
		 * error starts at 1 and is cleared only when generatePdf returns without throwing; status
		 * holds the result generatePdf returned.
		 */
		int error = 1;
		boolean status = false;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(JSANextActivity.this, "", "Please wait...", true, false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				SaveJSAPdf pdf = new SaveJSAPdf(JSANextActivity.this);
				status = pdf.generatePdf(params[0]);
				error = 0;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pd.dismiss();
			// An exception and a false result show the same error; only a normal true result goes
			// on to email.
			if (error == 1) {
				Utils.openErrorDialogWithTitle(JSANextActivity.this, "", "Could not send email.\n Please try again later!");
			} else {
				if (status)
					sendPdfEmail();
				else
					Utils.openErrorDialogWithTitle(JSANextActivity.this, "", "Could not send email.\n Please try again later!");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Moves the JSA from status C to S once every listed member has both a stored signature and a
	 * signature date. Returns true only when that update was written.
	 */
	protected boolean updateJSAStatus() {
		boolean isAllSigned = true;
		// Stops at the first member who lacks either a signature or a date. With three members
		// where the second is unsigned, the loop stops there and the method returns false.
		for (TeamMemberBean eBean : dataList) {
			boolean isSigned = teamDao.checkSignature(eBean, jsaBean.getId());
			if (!isSigned) {
				isAllSigned = false;
				break;
			}
			if (AppProperties.isNull(eBean.getSignatureDate())) {
				isAllSigned = false;
				break;
			}
		}

		// Only a JSA in status C is promoted. An empty team leaves isAllSigned true, so a C JSA
		// with no members also becomes S.
		if (isAllSigned && "C".equals(jsaBean.getJsaStatus())) {
			jsaDao.updateTableField("jsa_status", "S", jsaBean.getId());
			return true;
		}
		return false;
	}

}
