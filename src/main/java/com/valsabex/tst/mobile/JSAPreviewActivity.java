/*
 * Shows a read-only summary of the JSA passed in the intent under "jsaBean": header fields, a team
 * member list, and a job step table whose rows combine key tasks, hazards, consequences and
 * controls. When isPreviewOnly is set, rows come from temporary tables keyed by 0; otherwise they
 * come from final tables keyed by the JSA id and status. Save and Email first check
 * canSaveAndEmail, then recompute the stored status from team signatures. Save then finishes the
 * screen, starting a sync if required; Email builds a PDF in a background task and sends it with
 * hazard photos to an email chooser. updateJSAStatus reads dataList, which setScreenValues fills.
 */
package com.valsabex.tst.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.valsabex.tst.beans.KeyTasksBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.CommonDao;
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
import com.valsabex.tst.sync.SyncService;
import com.valsabex.tst.ui.NestedListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class JSAPreviewActivity extends Activity {
	CompanyDao	companyDao;
	SitesDao	sitesDao;
	WorkAreaDao	workAreaDao;
	TeamMemberDao	teamDao;
	JobStepDao	jobStepDao;
	KeyTasksDao	keyTasksDao;
	HazardsDao	hazardsDao;
	ConsequencesDao	consequencesDao;
	ControlsDao	controlsDao;
	CommonDao	commonDao;
	TextView spn_company, spn_sites, spn_work_area, etActivity,  etPermit;
	TextView spn_jsa_written, edt_select_date;

	ArrayList<TeamMemberBean> dataList;
	Button btnEdit;

	/**
	 * Both flags are overwritten in onCreate from the extras, where a missing key reads as false.
	 */
	boolean	isPreviewOnly	= true, isFromCompleted = false;

	JSABean	jsaBean;

	JSADao	jsaDao;
	ListView	lvTeamMember;
	MyListAdapterTeamMember	myItemsAdapter;

	ArrayList<JobStepsBean>	selectedJobSteps;
	MyListAdapterStepOne 	myItemsAdapterJobStepSelected;

	NestedListView stepsList;
	
	Button btnSave, btnNext, btnEmail;
	
	/**
	 * Request codes that onActivityResult switches on; ACTIVITY_PREVIEW is the code used for the
	 * Next screen.
	 */
	final int ACTIVITY_EDIT = 5436536, ACTIVITY_PREVIEW = 3654633, ACTIVITY_SEND_EMAIL = 1308975;
	ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_jsa);
		Bundle b = getIntent().getExtras();
		jsaBean = (JSABean)b.getSerializable("jsaBean");
		try {
			// Bundle.getBoolean returns false for a missing key, so the catch only covers other
			// failures.
			isPreviewOnly = b.getBoolean("isPreviewOnly");
		} catch (Exception e) {
			isPreviewOnly = false;
		}
		try {
			isFromCompleted = b.getBoolean("isFromCompleted");
		} catch (Exception e) {
			isFromCompleted = false;
		}
		imageLoader = new ImageLoader(JSAPreviewActivity.this);
		btnEmail = (Button)findViewById(R.id.btnEmail);
		btnEdit = (Button)findViewById(R.id.btnEdit);
		btnSave = (Button)findViewById(R.id.btnSave);
		btnNext = (Button)findViewById(R.id.btnNext);
		
		findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(JSAPreviewActivity.this));
		
		String appLogo = AppProperties.brandLogo(JSAPreviewActivity.this);
		// A configured brand logo is loaded through ImageLoader with a clear placeholder. Without
		// one, the logo is hidden when branding is active, or the built-in full logo is shown
		// otherwise.
		if(!AppProperties.isNull(appLogo)){
			ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
			imageLoader.DisplayImage(appLogo, JSAPreviewActivity.this, tstLogo, R.drawable.clear_image);
		} else {
			ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
			if(AppProperties.hasBrandig(getApplicationContext())) tstLogo.setVisibility(View.GONE);
			else tstLogo.setImageResource(R.drawable.tstlogofull);
		}

		AppProperties.setButtonStateList(JSAPreviewActivity.this, btnNext);
		TextView navText = (TextView)findViewById(R.id.navText);	
		navText.setText(AppProperties.brandNavText(JSAPreviewActivity.this));
		navText.setTextColor(AppProperties.brandNavTextColor(JSAPreviewActivity.this));
		// Preview-only mode hides all four action buttons, so from here only the back press writes
		// a status.
		if(isPreviewOnly) {
			btnEdit.setVisibility(View.GONE);
			btnEmail.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		}
		spn_company = (TextView) findViewById(R.id.spn_company);
		spn_sites = (TextView) findViewById(R.id.spn_sites);
		spn_work_area = (TextView) findViewById(R.id.spn_work_area);
		etActivity = (TextView) findViewById(R.id.etActivity);
		edt_select_date=(TextView) findViewById(R.id.edt_select_date);
		etPermit = (TextView)findViewById(R.id.etPermit);
		spn_jsa_written=(TextView) findViewById(R.id.spn_jsa_written);
		edt_select_date=(TextView) findViewById(R.id.edt_select_date);
		lvTeamMember = (ListView) findViewById(R.id.lv_team_members);
		stepsList = (NestedListView) findViewById(R.id.stepsList);

		jsaDao = new JSADao(getApplicationContext());
		commonDao = new CommonDao(getApplicationContext());
		companyDao = new CompanyDao(getApplicationContext());
		sitesDao = new SitesDao(getApplicationContext());
		workAreaDao = new WorkAreaDao(getApplicationContext());
		teamDao = new TeamMemberDao(getApplicationContext());
		jobStepDao = new JobStepDao(getApplicationContext());
		keyTasksDao = new KeyTasksDao(getApplicationContext());
		hazardsDao = new HazardsDao(getApplicationContext());
		consequencesDao = new ConsequencesDao(getApplicationContext());
		controlsDao = new ControlsDao(getApplicationContext());
		// Must run after the DAOs exist, because it queries them, and before any handler calls
		// updateJSAStatus, which iterates the dataList filled here.
		setScreenValues();
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the save-and-email permission, a purchase dialog is shown and nothing is
				// written.
				boolean canSave = AppProperties.canSaveAndEmail(JSAPreviewActivity.this);
				if(!canSave) {
					Utils.showPurchaseDialog(JSAPreviewActivity.this);
				} else {
					// The status is written first; a sync service is started only when settings
					// require it, and the screen then closes.
					updateJSAStatus();
					if(AppProperties.isSyncRequired(JSAPreviewActivity.this)) {
						startService(new Intent(JSAPreviewActivity.this, SyncService.class));
					}
					finish();
				}
			}
		});
		
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditScreen();
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next screen gets the same bean and flag; its result comes back under
				// ACTIVITY_PREVIEW.
				Intent i = new Intent(JSAPreviewActivity.this, JSANextActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("jsaBean", jsaBean);
				b.putBoolean("isFromCompleted", isFromCompleted);
				i.putExtras(b);
				startActivityForResult(i, ACTIVITY_PREVIEW);
			}
		});
		
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean canSave = AppProperties.canSaveAndEmail(JSAPreviewActivity.this);
				if(!canSave) {
					Utils.showPurchaseDialog(JSAPreviewActivity.this);
				} else {
					updateJSAStatus();
					// The status is written before the PDF is built off the main thread for this
					// JSA id. The email itself is started from onPostExecute.
					new DoLongTask().execute(jsaBean.getId());
				}
			}
		});
	}
	
	// if all selected team members have signed a completed JSA, change its status to Signed, otherwise to Incomplete
	protected boolean updateJSAStatus() {
		// Starts true, so an empty team list counts as all signed.
		boolean allSigned = true;
		for(TeamMemberBean eBean : dataList) {
			boolean isSigned = teamDao.checkSignature(eBean, jsaBean.getId());
			// A member counts only when the DAO reports a signature and the signature date is
			// non-empty; the first member who fails ends the scan.
			if(!(isSigned && !AppProperties.isNull(eBean.getSignatureDate()))) {
				allSigned = false;
				break;
			}
		}
		// Only a JSA whose status is C is promoted to S. A JSA already S stays signed; any other
		// status is written back as I.
		if(allSigned && "C".equals(jsaBean.getJsaStatus())) {
			jsaDao.updateTableField("jsa_status", "S", jsaBean.getId());
		} else {
			if(!"S".equals(jsaBean.getJsaStatus()))
				jsaDao.updateTableField("jsa_status", "I", jsaBean.getId());
			// Returns true only on promotion to S. For example, a C status with every member
			// signed becomes S and returns true, while an S status with one unsigned member keeps
			// S and returns false.
			return false;
		}
		return true;
	}

	private void setScreenValues() {
		// Stored dates are in yyyy-MM-dd form and are shown as day, short month name and two-digit
		// year.
		String fmt = "dd MMM yy";
		if(jsaBean != null) {
			// A signed JSA shows the names stored on the bean. Any other status looks the names up
			// by id, so it shows the current names from those tables.
			if("S".equals(jsaBean.getJsaStatus())) {
				spn_company.setText(jsaBean.getCompanyName());
				spn_sites.setText(jsaBean.getSiteName());
				spn_work_area.setText(jsaBean.getWorkAreaName());
				spn_jsa_written.setText(jsaBean.getWrittenByName());
			} else {
				spn_company.setText(companyDao.getNameById(jsaBean.getCompanyId()));
				spn_sites.setText(sitesDao.getNameById(jsaBean.getSiteId()));
				spn_work_area.setText(workAreaDao.getNameById(jsaBean.getWorkAreaId()));
				spn_jsa_written.setText(teamDao.getNameById(jsaBean.getWrittenBy()));
			}
			etActivity.setText(jsaBean.getActivityName());
			etPermit.setText(jsaBean.getWorkPermitNum());
			if(!AppProperties.isNull(jsaBean.getJsaDate()))
				edt_select_date.setText(AppProperties.changeDateFormat(jsaBean.getJsaDate(), "yyyy-MM-dd", fmt));

			// The same temp-or-final rule decides both lists and each row's details in
			// MyListAdapterStepOne.
			if (isPreviewOnly)
				dataList = teamDao.getTempData(0);
			else
				dataList = teamDao.getFinalData(jsaBean.getId(), jsaBean.getJsaStatus());
			myItemsAdapter = new MyListAdapterTeamMember(JSAPreviewActivity.this, R.layout.list_team_jsa, dataList);
			lvTeamMember.setAdapter(myItemsAdapter);
			// Asks the parent not to intercept touches so the team list can scroll inside an outer
			// scrolling view. Returning false leaves normal list handling in place.
			lvTeamMember.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			if (isPreviewOnly)
				selectedJobSteps = jobStepDao.getTempData(0);
			else
				selectedJobSteps = jobStepDao.getFinalData(jsaBean.getId(), jsaBean.getJsaStatus());
			myItemsAdapterJobStepSelected = new MyListAdapterStepOne(JSAPreviewActivity.this, R.layout.list_item_jsa, selectedJobSteps);
			stepsList.setAdapter(myItemsAdapterJobStepSelected);
			myItemsAdapterJobStepSelected.notifyDataSetChanged();
		}

	}
	
	/**
	 * Values 1 to 4 map to the four risk levels; any other value, including 0 or a negative, gives
	 * an empty string.
	 */
	public String getRiskFactorName(int riskMatrixValue) {
		switch (riskMatrixValue) {
		case 1:
			return "Low";
		case 2:
			return "Medium";
		case 3:
			return "High";
		case 4:
			return "Extreme";
		default:
			return "";
		}
	}

	/**
	 * Builds one table row per job step. items is the list passed to super, so the count and the
	 * rows come from the same list.
	 */
	private class MyListAdapterStepOne extends ArrayAdapter<JobStepsBean> {
		private ArrayList<JobStepsBean>	items;

		public MyListAdapterStepOne(Context context, int viewResourceId, ArrayList<JobStepsBean> arList) {
			super(context, viewResourceId, arList);
			items = arList;
		}

		public int getCount() {
			return items.size();
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row is reused; only a new row is inflated, and with no parent.
			if (v == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = mInflater.inflate(R.layout.list_item_jsa, null);
			}
			JobStepsBean eBean = items.get(position);
		    TextView jsaSrNo = (TextView) v.findViewById(R.id.jsaSrNo);
		    TextView jsaKeyStep = (TextView) v.findViewById(R.id.jsaKeyStep);
		    TextView jsaHazard = (TextView) v.findViewById(R.id.jsaHazard);
		    TextView jsaConsequences = (TextView) v.findViewById(R.id.jsaConsequences);
		    TextView jsaSafetyControl = (TextView) v.findViewById(R.id.jsaSafetyControl);
		    TextView jsaResidual = (TextView) v.findViewById(R.id.jsaResidual);
		    TextView jsaResponsibility = (TextView) v.findViewById(R.id.jsaResponsibility);

			// The serial number is 1-based: position 0 shows "1".
			jsaSrNo.setText(String.valueOf(position+1));
			jsaResidual.setText(AppProperties.getRiskNameByNum(eBean.getRiskMatrixValue(), JSAPreviewActivity.this));
			// A team member id of -1 marks the step as the whole team's responsibility.
			if (eBean.getTeamMemberId() == -1)
				jsaResponsibility.setText("All");
			else
				jsaResponsibility.setText(eBean.getTeamMemberName());
				
			ArrayList<KeyTasksBean> tempKeyTask;
			ArrayList<Step3Bean> tempHazards, tempConsequences, tempSafetyControl;
			// The four DAOs are queried each time a row is bound, keyed by the step id rather than
			// the JSA id.
			if(isPreviewOnly) {
				tempKeyTask = keyTasksDao.getTempData(eBean.getId());
				tempHazards = hazardsDao.getTempData(eBean.getId());
				tempConsequences = consequencesDao.getTempData(eBean.getId());
				tempSafetyControl = controlsDao.getTempData(eBean.getId());
			} else {
				tempKeyTask = keyTasksDao.getFinalData(eBean.getId(), jsaBean.getJsaStatus());
				tempHazards = hazardsDao.getFinalData(eBean.getId(), jsaBean.getJsaStatus());
				tempConsequences = consequencesDao.getFinalData(eBean.getId(), jsaBean.getJsaStatus());
				tempSafetyControl = controlsDao.getFinalData(eBean.getId(), jsaBean.getJsaStatus());
			}

			String keyStepsStr = eBean.getName();
			if(tempKeyTask != null) {
				for(KeyTasksBean kTasks : tempKeyTask) {
					// Key tasks follow the step name as indented dash lines: step "Lift" with
					// tasks "A" and "B" becomes "Lift\n\t   -A\n\t   -B".
					keyStepsStr += "\n\t   -" + kTasks.getName();
				}
			}
			jsaKeyStep.setText(keyStepsStr);
			
			String hazardsStr = "";
			if(tempHazards != null) {
				for(Step3Bean hazTemp : tempHazards) {
					// Each entry is wrapped in newlines, so hazards X and Y give "\nX\n\nY\n",
					// with a blank line between entries; an empty or null list leaves the cell
					// blank.
					hazardsStr += "\n" + hazTemp.getName() + "\n";
				}
			}
			jsaHazard.setText(hazardsStr);
			
			String consStr = "";
			if(tempConsequences != null) {
				for(Step3Bean cTemp : tempConsequences) {
					consStr += "\n" + cTemp.getName() + "\n";
				}
			}
			jsaConsequences.setText(consStr);
			
			String ctrlStr = "";
			if(tempSafetyControl != null) {
				for(Step3Bean cTemp : tempSafetyControl) {
					ctrlStr += "\n" + cTemp.getName() + "\n";
				}
			}
			jsaSafetyControl.setText(ctrlStr);
			
			v.setTag(eBean);
			return v;
		}
	}
	
	/**
	 * Lists only the selected team members, so every row gets a checked checkbox that the user
	 * cannot change.
	 */
	private class MyListAdapterTeamMember extends ArrayAdapter<TeamMemberBean> {
		private ArrayList<TeamMemberBean>	items;

		public MyListAdapterTeamMember(Context context, int viewResourceId, ArrayList<TeamMemberBean> arList) {
			super(context, viewResourceId, arList);
			items = arList;
		}

		public int getCount() {
			return items.size();
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_team_jsa, null);
			}

			TeamMemberBean eBean  = items.get(position);
			CheckBox chkTeamMember = (CheckBox) v.findViewById(R.id.ch_team_member);

			TextView edtTeamMembers = (TextView) v.findViewById(R.id.team_member_name);
			edtTeamMembers.setText(eBean.getName());

			chkTeamMember.setChecked(true);
			chkTeamMember.setEnabled(false);
			
			v.setTag(eBean);
			return v;
		}
	}

	/**
	 * The editor receives the bean under "jBean" instead of "jsaBean", along with edit mode and
	 * the completed flag. In both branches this screen finishes right after starting the editor.
	 */
	private void openEditScreen() {
		Intent i = new Intent(JSAPreviewActivity.this, JSACreateActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("isEditMode", true);
		b.putBoolean("isFromCompleted", isFromCompleted);
		b.putSerializable("jBean", jsaBean);
		i.putExtras(b);
		if(isFromCompleted) {
			startActivity(i);
			finish();
		} else {
			startActivityForResult(i, ACTIVITY_EDIT);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The email chooser's return closes the screen whatever its result code; other requests
		// act only on RESULT_OK.
		if(requestCode== ACTIVITY_SEND_EMAIL){
			finish();
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_EDIT:
				finish();
				break;
			case ACTIVITY_PREVIEW:
				// An "edit" action, in any case, reopens the editor. Otherwise, a JSA opened from
				// the completed list returns to the saved list, and any other JSA stays on this
				// screen.
				String action = data.getExtras().getString("action");
				if ("edit".equalsIgnoreCase(action)) {
					openEditScreen();
				} else {
					if(isFromCompleted) {
						Intent i = new Intent(JSAPreviewActivity.this, JSASavedActivity.class);
						startActivity(i);
						finish();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving by back still recomputes the status. A JSA from the completed list also opens
		// the saved list before the default back handling runs.
		updateJSAStatus();
		if(isFromCompleted) {
			Intent i = new Intent(JSAPreviewActivity.this, JSASavedActivity.class);
			startActivity(i);
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Collects the attachments: the PDF first, then one JPEG for each hazard that has a stored
	 * image.
	 */
	private void sendPdfEmail() {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			File path = new File(Environment.getExternalStorageDirectory(), "JSA");
			// The PDF is expected in the JSA folder on external storage, named after the bean's
			// file name plus ".pdf".
			String filePath = path.getAbsolutePath() + "/" + jsaBean.getFileName() + ".pdf";
			String subject = "TST Job Safety Analysis PDF Attachment";
			String emailtext = "Please find the TST Job Safety Analysis PDF Attachment.\n";
			
			String applicationUrl = "https://play.google.com/store/apps/details?id=com.valsabex.tst";
			emailtext += applicationUrl;

			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(Uri.parse("file://" + filePath));
			
			// Reads final data whatever the preview flag, because the email path runs only with
			// buttons that are visible outside preview-only mode.
			final ArrayList<JobStepsBean> tempJobStep = jobStepDao.getFinalData(jsaBean.getId(), jsaBean.getJsaStatus());
			ArrayList<Step3Bean> tempHazards;
			for (JobStepsBean stepBean : tempJobStep) {
				tempHazards = hazardsDao.getFinalData(stepBean.getId(), jsaBean.getJsaStatus());
				for (Step3Bean step3Bean : tempHazards) {
					Bitmap bmp = hazardsDao.getHazardImage(step3Bean.getId(), stepBean.getId());
					if(bmp != null) {
						// Photos go into the same JSA folder as the PDF, named step id, hazard id,
						// step id: step 7 with hazard 12 gives "7_12_7.jpg".
						File file = new File(path, stepBean.getId() + "_" + step3Bean.getId() + "_" + stepBean.getId() + ".jpg");
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(file);
							// A photo that could not be written is not attached.
							if(!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out))
								continue;
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						} finally {
							// Closes the stream in every case and ignores any error from close.
							try{out.close();} catch(Throwable ignore) {}
						}
						uris.add(Uri.fromFile(file));
					}
				}
			}
			
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext);
			// The chooser result returns under ACTIVITY_SEND_EMAIL, which closes this screen.
			startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), ACTIVITY_SEND_EMAIL);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.openErrorDialogWithTitle(JSAPreviewActivity.this, "", "Could not send email.\n Please try again later!");
		}
	}

	/**
	 * error stays 1 unless generatePdf returns without throwing. The email is sent only when error
	 * is 0 and generatePdf returned true; otherwise an error dialog is shown.
	 */
	public class DoLongTask extends AsyncTask<Integer, Void, Void> {
		ProgressDialog	pd;
		int error = 1;
		boolean status = false;	

		@Override
		protected void onPreExecute() {
			// An indeterminate progress dialog that cannot be cancelled blocks the screen while
			// the PDF is built.
			pd = ProgressDialog.show(JSAPreviewActivity.this, "","Please wait...", true, false);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			try {
				SaveJSAPdf pdf = new SaveJSAPdf(JSAPreviewActivity.this);
				// params[0] is the JSA id passed to execute from the Email button.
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
			if(error != 1 && status) {
				sendPdfEmail();
			} else {
				Utils.openErrorDialogWithTitle(JSAPreviewActivity.this, "", "Could not send email.\n Please try again later!");
			}
			super.onPostExecute(result);
		}
	}
}
