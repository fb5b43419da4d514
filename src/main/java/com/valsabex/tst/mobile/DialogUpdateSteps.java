/*
 * Shows a dialog for renaming or deleting one stored record of a kind picked by an int (1 hazard,
 * 2 consequence, 3 safety control, 4 key task, 5 job step). The constructor builds the window,
 * creates all five DAOs, wires the views and then fills the spinner. Picking an entry copies its
 * label into the edit box, and the update and delete buttons write through the DAO for the current
 * kind. After each write the spinner list is read again. The field screenType chooses the title,
 * hint, query, DAO and messages in every method.
 */
package com.valsabex.tst.mobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsabex.tst.R;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.ConsequencesDao;
import com.valsabex.tst.database.ControlsDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.KeyTasksDao;

import java.util.ArrayList;

public class DialogUpdateSteps extends Dialog implements
		android.view.View.OnClickListener {

	TextView tvTitle;
	Spinner spinnerView;
	EditText edtName;
	Button btnUpdate, btnDelete, btnClose;
	ImageView btnCross;
	LayoutInflater inflater;
	ArrayList<LabelValueBean> dataList;
	ArrayAdapter<Object> jAdapter;
	/**
	 * screenType starts at 1 but is always replaced by the constructor argument.
	 */
	int jobStepId, screenType = 1;
	Context mcontext;
	HazardsDao hazardsDao;
	ConsequencesDao consequencesDao;
	ControlsDao controlsDao;
	KeyTasksDao keyTasksDao;
	JobStepDao jobStepDao;

	/**
	 * Order matters: setContentView must run before setUpUI so findViewById finds the views, and
	 * the DAOs must exist before getDataFromDatabase queries them.
	 */
	public DialogUpdateSteps(Context context, int scType) {
		super(context);
		mcontext = context;
		screenType = scType;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.jsa_update_steps);
		this.setCanceledOnTouchOutside(false);
		this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		// A zero-valued ColorDrawable is fully transparent, so only the layout's own background is
		// drawn.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hazardsDao = new HazardsDao(mcontext);
		consequencesDao = new ConsequencesDao(mcontext);
		controlsDao = new ControlsDao(mcontext);
		keyTasksDao = new KeyTasksDao(mcontext);
		jobStepDao = new JobStepDao(mcontext);

		setUpUI();
		getDataFromDatabase();
	}

	private void setUpUI() {
		tvTitle = (TextView) findViewById(R.id.textView1);
		spinnerView = (Spinner) findViewById(R.id.spn_roles);
		edtName = (EditText) findViewById(R.id.edt_selected_name);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnCross = (ImageView) findViewById(R.id.imv_close_pop_up);

		// Values outside 1–5 keep whatever title and hint the layout defines.
		switch (screenType) {
		case 1:
			tvTitle.setText("Update Hazards");
			edtName.setHint("Select Hazard");
			break;
		case 2:
			tvTitle.setText("Update Consequences");
			edtName.setHint("Select Consequence");
			break;
		case 3:
			tvTitle.setText("Update Safety Controls");
			edtName.setHint("Select Safety Control");
			break;
		case 4:
			tvTitle.setText("Update Key Tasks");
			edtName.setHint("Select Key Task");
			break;
		case 5:
			tvTitle.setText("Update Job Steps");
			edtName.setHint("Select Job Step");
			break;

		default:
			break;
		}

		// Accept only letters, digits and spaces
		InputFilter filter = new InputFilter() {
			// Rejects the whole inserted chunk if any character in it is not a letter, digit or
			// space, and keeps it unchanged otherwise. Pasting "a-b" inserts nothing, while "ab 1"
			// goes in as typed.
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetter(source.charAt(i))
							&& !Character.isDigit(source.charAt(i))
							&& !Character.isSpaceChar(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};
		edtName.setFilters(new InputFilter[] { filter });

		btnUpdate.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnCross.setOnClickListener(this);
	}

	/**
	 * Builds each query as the DAO's label-value query plus the where clause from AppProperties,
	 * then puts a placeholder with an empty value at index 0. It runs again after every update or
	 * delete, replacing the adapter and listener so the spinner shows current names.
	 */
	void getDataFromDatabase() {

		if (screenType == 1) {
			dataList = hazardsDao
					.getDataLVB(HazardsDao.QUERY_GET_ALL_LABEL_VALUE
							+ AppProperties.getSelectWhereClause(mcontext));
			dataList.add(0, new LabelValueBean("Select Hazard", ""));
		} else if (screenType == 2) {
			dataList = consequencesDao
					.getDataLVB(ConsequencesDao.QUERY_GET_ALL_LABEL_VALUE
							+ AppProperties.getSelectWhereClause(mcontext));
			dataList.add(0, new LabelValueBean("Select Consequence", ""));
		} else if (screenType == 3) {
			dataList = controlsDao
					.getDataLVB(ControlsDao.QUERY_GET_ALL_LABEL_VALUE
							+ AppProperties.getSelectWhereClause(mcontext));
			dataList.add(0, new LabelValueBean("Select Safety Control", ""));
		} else if (screenType == 4) {
			dataList = keyTasksDao
					.getDataLVB(KeyTasksDao.QUERY_GET_ALL_LABEL_VALUE
							+ AppProperties.getSelectWhereClause(mcontext));
			dataList.add(0, new LabelValueBean("Select Key Task", ""));
		} else if (screenType == 5) {
			dataList = jobStepDao
					.getDataLVB(JobStepDao.QUERY_GET_ALL_LABEL_VALUE
							+ AppProperties.getSelectWhereClause(mcontext));
			dataList.add(0, new LabelValueBean("Select Job Step", ""));
		}

		// The adapter holds an array copy of dataList, so later changes to the list do not reach
		// the spinner until this method runs again.
		if (dataList != null && dataList.size() > 0) {
			jAdapter = new ArrayAdapter<Object>(mcontext,
					android.R.layout.simple_spinner_item, dataList.toArray());
			jAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerView.setAdapter(jAdapter);

			spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {

					// Reads the selected item from the spinner rather than using position, so it
					// works against whatever adapter is current.
					LabelValueBean selectedResp = (LabelValueBean) spinnerView
							.getSelectedItem();

					// The index-0 placeholder has an empty value, so choosing it clears the name
					// box.
					if (AppProperties.isNull(selectedResp.getValue())) {
						edtName.setText("");
					} else {
						// Set past the typing filter, which would blank a stored name holding a
						// comma, hyphen or apostrophe.
						InputFilter[] filters = edtName.getFilters();
						edtName.setFilters(new InputFilter[0]);
						edtName.setText(selectedResp.getLabel());
						edtName.setFilters(filters);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
		}
	}

	/**
	 * Gives the kind's display name for messages, e.g. screenType 3 gives "Please select Safety
	 * Control". It returns an empty string for other values.
	 */
	private String getTypeName() {
		return screenType == 1 ? "Hazard" : screenType == 2 ? "Consequence"
				: screenType == 3 ? "Safety Control" : screenType == 4 ? "Key Task"
						: screenType == 5 ? "Job Step" : "";
	}

	/**
	 * Validates in order: first that a real entry is selected, then that the name box is not
	 * empty. The name is trimmed before saving. Kinds 1–3 pass an extra null argument to
	 * updateData, while kinds 4 and 5 take only id and name.
	 */
	private void updateRecord() {
		LabelValueBean selectedResp = (LabelValueBean) spinnerView
				.getSelectedItem();

		// The placeholder is detected by its empty value string.
		if (selectedResp.getValue().equals("")) {
			Utils.openErrorDialog(mcontext, "Please select " + getTypeName());
		} else if (AppProperties.isNull(edtName.getText().toString())) {
			Utils.openErrorDialog(mcontext, "Please enter " + getTypeName()
					+ " name");
		} else {

			if (screenType == 1) {
				hazardsDao.updateData(selectedResp.getValue(),
						edtName.getText().toString().trim(), null);
			} else if (screenType == 2) {
				consequencesDao.updateData(selectedResp.getValue(),
						edtName.getText().toString().trim(), null);
			} else if (screenType == 3) {
				controlsDao.updateData(selectedResp.getValue(), edtName
						.getText().toString().trim(), null);
			} else if (screenType == 4) {
				keyTasksDao.updateData(selectedResp.getValue(), edtName
						.getText().toString().trim());
			} else if (screenType == 5) {
				jobStepDao.updateData(selectedResp.getValue(), edtName
						.getText().toString().trim());
			}

			// Reloads the list after the write so the spinner shows the new name, then empties the
			// name box.
			Utils.openErrorDialog(mcontext, "Updated successfully ");
			getDataFromDatabase();
			edtName.setText("");
		}
	}

	private void deleteRecord() {
		LabelValueBean selectedResp = (LabelValueBean) spinnerView
				.getSelectedItem();

		// Deleting needs only a real selection; whatever is in the name box is ignored.
		if (selectedResp.getValue().equals("")) {
			Utils.openErrorDialog(mcontext, "Please select " + getTypeName());
		} else {

			if (screenType == 1) {
				hazardsDao.deleteRecord(selectedResp.getValue());
			} else if (screenType == 2) {
				consequencesDao.deleteRecord(selectedResp.getValue());
			} else if (screenType == 3) {
				controlsDao.deleteRecord(selectedResp.getValue());
			} else if (screenType == 4) {
				keyTasksDao.deleteRecord(selectedResp.getValue());
			} else if (screenType == 5) {
				jobStepDao.deleteRecord(selectedResp.getValue());
			}

			// Reloading drops the deleted entry from the spinner.
			Utils.openErrorDialog(mcontext, "Deleted successfully ");
			getDataFromDatabase();
			edtName.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by object identity. The close button and the cross image both just
		// dismiss without saving.
		if (v == btnUpdate) {
			updateRecord();
		} else if (v == btnDelete) {
			deleteRecord();
		} else if (v == btnClose) {
			dismiss();
		} else if (v == btnCross) {
			dismiss();
		}
	}
}
