/*
 * Builds or edits one JSA on a single screen: company, site and work area, a team checklist, job
 * steps, and for each step its key tasks, hazards, consequences, controls, responsible member and
 * risk level. Each choice is written at once to DAO temp tables: steps and team under key 0, step
 * children under the step id. The refresh methods then rebuild lists and adapters from those rows.
 * The field selectedJobStep is the shared cursor that the per-step lists, the risk label and the
 * responsibility spinner follow. onCreate clears the temp tables, so edit mode and templates
 * refill them; saving validates, grades completeness and copies temp rows to final rows.
 */
package com.valsabex.tst.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valsabex.tst.R;
import com.valsabex.tst.beans.GroupsDataBean;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.beans.JobStepsBean;
import com.valsabex.tst.beans.KeyTasksBean;
import com.valsabex.tst.beans.LabelValueBean;
import com.valsabex.tst.beans.LabelValueSelectBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.beans.TemplateStepsBean;
import com.valsabex.tst.beans.TemplatesBean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AddressParser;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.common.LocationUpdateManager;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.ConsequencesDao;
import com.valsabex.tst.database.ControlsDao;
import com.valsabex.tst.database.GroupsDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.JobRoleDao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.KeyTasksDao;
import com.valsabex.tst.database.SitesDao;
import com.valsabex.tst.database.TeamMemberDao;
import com.valsabex.tst.database.WorkAreaDao;
import com.valsabex.tst.model.RiskStatesBean;
import com.valsabex.tst.sync.SyncService;
import com.valsabex.tst.ui.NestedListView;
import com.valsabex.tst.ui.NonFocusingScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/*
 * This is a main activity for JSA
 */
public class JSACreateActivity extends Activity implements
        android.view.View.OnClickListener {

    Button completeJSA;
    MyListAdapterTeamMember teamListAdapter;
    /**
     * Adapter of the job step picker dialog. It is rebuilt on each showJobStepScreen call over
     * jobStepsList, and the picker's add button notifies it after appending a new step.
     */
    MyListAdapterJobStep myItemsAdapterJobStep;
    /**
     * Adapter of step1List, which shows the chosen steps. Tapping a step button calls
     * notifyDataSetChanged on it, so the highlight moves to the new current step.
     */
    MyListAdapterStepOne myItemsAdapterJobStepSelected;
    MyListAdapterKeyTasks myItemsAdapterKeyTask;
    ImageLoader imageLoader;

    TextView riskFactor;
    Spinner spnCompanyName, spnSite, spnWorkArea, spnResponsibility,
            spnJsaWrittenBy;
    ListView lvTeamMember;
    View floatingMenu;
    NonFocusingScrollView myScrollView;
    NestedListView step1List, step2List, step3HazardsList,
            step3ConsequencesList, step3ControlsList;

    /**
     * Team members shown in the checklist. prepareTeamMemebersListView loads it with the group
     * filter, while adding a member reloads it without one; checkMemberName searches whatever it
     * holds at the time.
     */
    ArrayList<TeamMemberBean> teamMembersList;
    /**
     * Members stored in the temp table under key 0, that is, the ones ticked for this JSA. The
     * spinners, the checklist ticks and checkIsComplete read it; refreshTeamRelatedSpinners and
     * prepareTeamMemebersListView reload it.
     */
    ArrayList<TeamMemberBean> teamListSeleted;
    /**
     * jobStepsList is the group-filtered view of jobStepsListAll. With no group filter it is a
     * shallow clone, so both lists hold the same beans and a check flag set through one shows in
     * the other.
     */
    ArrayList<JobStepsBean> jobStepsList;
    ArrayList<JobStepsBean> jobStepsListAll;
    /**
     * Same pair for key tasks: keyTaskList is what the key task picker shows, and keyTaskListAll
     * is every record the query returned.
     */
    ArrayList<KeyTasksBean> keyTaskList;
    ArrayList<KeyTasksBean> keyTaskListAll;
    /**
     * Rows of the current step. The refresh methods read them from the temp tables each time
     * selectedJobStep changes or an add or edit dialog closes.
     */
    ArrayList<Step3Bean> currentHazardsList, currentConsequencesList,
            currentControlsList;
    /**
     * Key tasks of the current step. showKeyTaskScreen ticks the picker beans whose id appears
     * here.
     */
    ArrayList<KeyTasksBean> currentKeyTasksLis;

    // DATA TABES OBJECTS*******************************//
    CompanyDao cDao;
    SitesDao sDao;
    WorkAreaDao wDao;
    JobRoleDao rolesDao;
    TeamMemberDao teamDao;
    JobStepDao jobStepDao;
    KeyTasksDao keyTasksDao;
    HazardsDao hazardsDao;
    ConsequencesDao consequencesDao;
    ControlsDao controlsDao;
    JSADao jsaDao;
    CommonDao commonDao;
    GroupsDao groupsDao;
    /**
     * Steps chosen for this JSA, reloaded from the temp table under key 0 by refreshJobSteps. Its
     * beans also carry the responsible member and risk level, which the responsibility listener
     * and onActivityResult update in memory next to the temp rows; checkIsComplete and
     * refreshStep4Data read these beans.
     */
    ArrayList<JobStepsBean> selectedJobSteps;

    // Adapters ************************//
    ArrayAdapter<Object> JsaWrittenByAdapter;
    ArrayAdapter<Object> JsaResponsibilityAdapter;

    /**
     * Read only in onCreate, to seed mYear, mMonth and mDay with today's date.
     */
    Calendar calendarJSADate;
    /**
     * Ids, as strings, of the company, site and work area to show. populateCompanyListItems
     * selects the spinner row whose value equals them, so they carry a choice across adapter
     * rebuilds. hasDataChanged and the ADD button copy the current spinner values into them before
     * a rebuild can happen.
     */
    String selectedCompany, selectedSite, selectedWorkArea;
    /**
     * Date parts used when saving. mMonth is 1-based, unlike Calendar and DatePicker, so March is
     * stored as 3; showDatePicker subtracts one and onDateSet adds it back.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    EditText etActivity, etPermit;
    TextView edt_select_date;
    /**
     * Owner key and user id of the signed-in user. They are passed to every insertData call that
     * creates a master record from this screen or from the template task.
     */
    String ownerKey, userIdKc;

    // **************CONSTANTS AREA********************//
    private final int ADD_COMPANY_SITE_WORK = 22112211, ACTIVITY_RISK_LEVEL = 11223344, ACTIVITY_GROUPS_FILTER = 11223394, ACTIVITY_TEMPLATE_SELECT =  112233948;
    /**
     * True only when the intent carries isEditMode and a non-null JSABean under jBean. It decides
     * between updateRecord and saveNewRecord.
     */
    boolean isEditMode = false;
    /**
     * Stays false until the work area spinner has reported a selection, so the first programmatic
     * selection after binding does not open the location dialog.
     */
    boolean isWorkSpinnerLoaded = false;
    /**
     * gpsAddress is stored with the JSA on save and is set by the location dialog's Yes.
     * selectedGroups is a comma-separated list of group values; when it is empty, the list loaders
     * apply no group filter.
     */
    String gpsAddress = "", selectedGroups = "";
    /**
     * Group id given to master records created by the template task and by
     * populateTempTablesForEditOfSaved. The add dialogs use their own local groupId instead.
     */
    String groupId = "-1";
    /**
     * Set just before the spinners are rebuilt after returning from another screen, so the
     * resulting work area selection does not ask for the location. The work area listener clears
     * it on the next non-placeholder selection.
     */
    boolean isFromActivityResult = false;

    /**
     * Wires the whole screen, and the order matters. Temp tables are cleared before any list is
     * loaded, and lists and spinners are populated before the listeners that read them are
     * attached. populateScreenData runs after all of that, so edit mode can refill the temp tables
     * and select the saved values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_jsa);
        // Installs keyboard-hiding touch listeners on every view under the root, before the
        // specific listeners below. Any later setOnTouchListener on the same view, such as the
        // team list's, replaces the one set here.
        setupUI(findViewById(R.id.xmlWrapper));
        imageLoader = new ImageLoader(this);

        ownerKey = AppProperties.getUserOwnerKey(this);
        userIdKc = AppProperties.getUserId(this);
        groupId = "-1";

        findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));

        AppProperties.setButtonStateList(getApplicationContext(),
                findViewById(R.id.addCompanyWorkSite));
        AppProperties.setButtonStateList(getApplicationContext(),
                findViewById(R.id.addTeamMembers));
        AppProperties.setButtonStateList(getApplicationContext(),
                findViewById(R.id.jobStepAdd));
        AppProperties.setButtonStateList(getApplicationContext(),
                findViewById(R.id.addKeyTasks));
        AppProperties.setButtonStateList(getApplicationContext(),
                findViewById(R.id.hazzardsAdd));
        AppProperties.setButtonStateList(getApplicationContext(),
                findViewById(R.id.consequenceAdd));
        AppProperties.setButtonStateList(getApplicationContext(),
                findViewById(R.id.controlAdd));
        AppProperties.setButtonStateList(getApplicationContext(),
                findViewById(R.id.completeJSA),AppProperties.brandButtonColor(this));

        TextView navText  = (TextView)findViewById(R.id.navText);
        navText.setText(AppProperties.brandNavText(this));
        navText.setTextColor(AppProperties.brandNavTextColor(this));
        String appLogo = AppProperties.brandLogo(this);
        // A brand logo URL is loaded through ImageLoader with a clear image as placeholder.
        // Without one, the logo view is hidden for branded builds and shows the default logo
        // otherwise. The sync check below sets this view's visibility again.
        if(!AppProperties.isNull(appLogo)) {
            ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
            imageLoader.DisplayImage(appLogo, this, tstLogo,R.drawable.clear_image);
        }else{
            ImageView tstLogo = (ImageView) findViewById(R.id.tstLogo);
            if(AppProperties.hasBrandig(getApplicationContext())){
                tstLogo.setVisibility(View.GONE);
            }else{
                tstLogo.setImageResource(R.drawable.tstlogofull);
            }
        }

        // Missing extras leave b null; the exception that follows is swallowed, so isEditMode
        // stays false and the screen opens as a new JSA. A flag without a bean also falls back to
        // a new JSA.
        Bundle b = getIntent().getExtras();
        try {
            isEditMode = b.getBoolean("isEditMode");
            editableJSA = (JSABean) b.getSerializable("jBean");
            if (editableJSA == null)
                isEditMode = false;
        } catch (Exception e) {
        }

        // When sync is required, the buttonsWrapper3 row is shown in place of the logo; otherwise
        // that row is hidden and the logo is shown.
        if (!AppProperties.isSyncRequired(this)) {
            findViewById(R.id.buttonsWrapper3).setVisibility(View.GONE);
            findViewById(R.id.tstLogo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.buttonsWrapper3).setVisibility(View.VISIBLE);
            findViewById(R.id.tstLogo).setVisibility(View.GONE);
        }

        floatingMenu = findViewById(R.id.floatingMenu);
        myScrollView = (NonFocusingScrollView) findViewById(R.id.myScrollView);

        spnCompanyName = (Spinner) findViewById(R.id.spn_company);
        spnSite = (Spinner) findViewById(R.id.spn_sites);
        spnWorkArea = (Spinner) findViewById(R.id.spn_work_area);
        spnJsaWrittenBy = (Spinner) findViewById(R.id.spn_jsa_written);
        spnResponsibility = (Spinner) findViewById(R.id.spn_responsibility);
        completeJSA = (Button) findViewById(R.id.completeJSA);

        // DATABASE INITIALISATIONS....
        cDao = new CompanyDao(getApplicationContext());
        // The DAOs are created once here and used by the activity's methods; PopulateTemplateTask
        // builds its own set.
        sDao = new SitesDao(getApplicationContext());
        wDao = new WorkAreaDao(getApplicationContext());
        rolesDao = new JobRoleDao(getApplicationContext());
        teamDao = new TeamMemberDao(getApplicationContext());
        jobStepDao = new JobStepDao(getApplicationContext());
        keyTasksDao = new KeyTasksDao(getApplicationContext());
        hazardsDao = new HazardsDao(getApplicationContext());
        consequencesDao = new ConsequencesDao(getApplicationContext());
        controlsDao = new ControlsDao(getApplicationContext());
        jsaDao = new JSADao(getApplicationContext());
        commonDao = new CommonDao(getApplicationContext());
        groupsDao = new GroupsDao(getApplicationContext());
        // refersh the temp tables
        teamDao.clearTempTable();
        // The temp tables hold the form in progress, so each opening starts empty. In edit mode,
        // populateScreenData refills them later in onCreate from the stored JSA. Master tables are
        // not touched.
        jobStepDao.clearTempTable();
        keyTasksDao.clearTempTable();
        hazardsDao.clearTempTable();
        consequencesDao.clearTempTable();
        controlsDao.clearTempTable();

        // Seeds the save date with today. Calendar.MONTH is 0-based, so March gives 2 and mMonth
        // becomes 3.
        calendarJSADate = Calendar.getInstance();
        mYear = calendarJSADate.get(Calendar.YEAR);
        mMonth = calendarJSADate.get(Calendar.MONTH) + 1;
        mDay = calendarJSADate.get(Calendar.DAY_OF_MONTH);

        lvTeamMember = (ListView) findViewById(R.id.lv_team_members);
        // *************KEY STEPS DECLARATIONS **********************************//

        step1List = (NestedListView) findViewById(R.id.step1List);
        step2List = (NestedListView) findViewById(R.id.step2List);
        step3HazardsList = (NestedListView) findViewById(R.id.step3HazardsList);
        step3ConsequencesList = (NestedListView) findViewById(R.id.step3ConsList);
        step3ControlsList = (NestedListView) findViewById(R.id.step3ControlList);

        edt_select_date = (TextView) findViewById(R.id.edt_select_date);
        riskFactor = (TextView) findViewById(R.id.riskFactor);
        etActivity = (EditText) findViewById(R.id.etActivity);
        etPermit = (EditText) findViewById(R.id.etPermit);

        // selectedGroups is still empty here because it is filled at the end of onCreate, so these
        // first loads apply no group filter. The team list and spinners must exist before the
        // listeners below read them.
        prepareTeamMemebersListView();

        populateCompanyListItems();

        populateJobSteps();

        populateKeyTasks();

        // Offers the location dialog when the user picks a real work area. Rows with value "" are
        // the placeholder and only mark the spinner as loaded.
        spnWorkArea
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                               int position, long id) {
                        // Trace: after binding, the placeholder is selected and
                        // isWorkSpinnerLoaded becomes true; a user's later choice of an area then
                        // opens showDialodAddAddress. If the adapter first reports a saved area
                        // instead, isWorkSpinnerLoaded is still false, so that event only sets it.
                        // After another screen returns, isFromActivityResult suppresses one prompt
                        // and is then reset.
                        if ("".equals(((LabelValueBean) spnWorkArea
                                .getSelectedItem()).getValue())) {
                            isWorkSpinnerLoaded = true;
                        } else {
                            if (isWorkSpinnerLoaded && !isFromActivityResult) {
                                showDialodAddAddress();// dialog
                            } else
                                isWorkSpinnerLoaded = true;
                            isFromActivityResult = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });

        // The member list sits inside a scroll view. Asking the parent not to intercept lets the
        // list scroll by itself, and returning false keeps the list's own touch handling.
        lvTeamMember.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Only records the chosen writer id, which is "" for the placeholder.
        // refreshTeamRelatedSpinners uses it to reselect after rebuilding, and checkIsComplete
        // reads it as an integer.
        spnJsaWrittenBy
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                                               View selectedItemView, int position, long id) {
                        LabelValueBean selectedWrtn = (LabelValueBean) spnJsaWrittenBy
                                .getSelectedItem();
                        currentlySelectedWrittenBy = selectedWrtn.getValue();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

        // Assigns the chosen member as responsible for the current step. Binding a new adapter
        // also fires this listener, so it runs after refreshTeamRelatedSpinners calls too.
        spnResponsibility
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                                               View selectedItemView, int position, long id) {

                        LabelValueBean selectedResp = (LabelValueBean) spnResponsibility
                                .getSelectedItem();
                        // A real member with no current step raises the error. The placeholder
                        // (value "") never does, so rebuilding the spinner on a fresh form stays
                        // silent.
                        if (selectedJobStep == -1
                                && !AppProperties.isNull(selectedResp.getValue())) {
                            Utils.openErrorDialog(JSACreateActivity.this,
                                    "Please Select A Job Step");
                        } else if (selectedJobSteps != null) {
                            currentlySelectedResponsibility = selectedResp
                                    .getValue();
                            // Steps live in the temp table under key 0, as insertTempData(id, 0)
                            // stores them, so the same key addresses the current step's row here.
                            jobStepDao.updateColumnValueTemp(selectedJobStep,
                                    0, "responsible_id", selectedResp.getValue());
                            // The bean is updated as well, because checkIsComplete and
                            // refreshStep4Data read responsibility from the beans, not from the
                            // temp table.
                            JobStepsBean elm;
                            for (Iterator<JobStepsBean> iterator = selectedJobSteps
                                    .iterator(); iterator.hasNext(); ) {
                                elm = iterator.next();
                                if (elm.getId() == selectedJobStep) {
                                    elm.setTeamMemberId(AppProperties.getInteger(
                                            selectedResp.getValue(), 0));
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

        // Fills the writer and responsibility spinners from the temp team rows. On a new form
        // these rows stay empty until a checklist tick adds members.
        refreshTeamRelatedSpinners();

        // Opens the risk matrix with the current step's stored value. The chosen level comes back
        // in onActivityResult under ACTIVITY_RISK_LEVEL.
        riskFactor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedJobStep == -1) {
                    Utils.openErrorDialog(JSACreateActivity.this,
                            "Please Select A Job Step");
                } else {
                    // The second check covers a current id that is not in selectedJobSteps; in
                    // that case getSelectedJobStep returns null.
                    JobStepsBean sel = getSelectedJobStep();
                    if (sel == null) {
                        Utils.openErrorDialog(JSACreateActivity.this,
                                "Please Select A Job Step");
                    } else {
                        Intent i = new Intent(JSACreateActivity.this,
                                RiskMatrixActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("riskValue", sel.getRiskMatrixValue());
                        i.putExtras(b);
                        startActivityForResult(i, ACTIVITY_RISK_LEVEL);
                    }
                }
            }
        });

        // op 0 only previews the form and is allowed even when saving is not; see saveAndContinue.
        findViewById(R.id.btnPreview).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveAndContinue(0);

                    }
                });

        // btnSave and btnSave2 behave the same, as do the two preview buttons and the two template
        // and group buttons. op 1 stores the JSA with status "I" whether or not it is complete.
        findViewById(R.id.btnSave).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveJsaClicked();

                    }
                });
        findViewById(R.id.btnSave2).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveJsaClicked();

                    }
                });

        findViewById(R.id.btnPreview2).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveAndContinue(0);

                    }
                });

        // op 2 stores the JSA with status "C" only when checkIsComplete passes; an incomplete form
        // is offered for saving as "I" instead.
        findViewById(R.id.completeJSA).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveAndContinue(2);

                    }
                });

        // The info buttons only show help text in a toast anchored to the tapped view; they change
        // no state.
        findViewById(R.id.infoCompanyWorkSite).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showCustomToast(JSACreateActivity.this, v,
                                "Click ADD to add a new Company, Site or Work Area");

                    }
                });

        findViewById(R.id.addTeamMembers).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showAddMemberScreen();
                    }
                });

        findViewById(R.id.infoTeamMembers).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showCustomToast(JSACreateActivity.this, v,
                                "Click ADD to add a new Team Member");
                    }
                });
        findViewById(R.id.infoRisk).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.showCustomToast(
                                JSACreateActivity.this,
                                v,
                                "The Risk Rating applies to this specific Job Step.Look Carefully at each of the Safety Control you have put in place to determine the Likelihood and Consequence of Safety Control failure.");
                    }
                });

        findViewById(R.id.infoActivity).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.showCustomToast(JSACreateActivity.this, v,
                                "Click here to add the name of the activity you are undertaking.");
                    }
                });
        findViewById(R.id.infoWorkPermit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.showCustomToast(
                                JSACreateActivity.this,
                                v,
                                "Click here to record the Work Permit number or Company Job number you are using for this JSA. If you don't have a number, write 'N/A'");
                    }
                });

        findViewById(R.id.edt_select_date).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDatePicker();
                    }
                });
        findViewById(R.id.infoDateSelect).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.showCustomToast(JSACreateActivity.this, v,
                                "Click here to select JSA date.");
                    }
                });
        findViewById(R.id.infoWriter).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.showCustomToast(JSACreateActivity.this, v,
                                "Click here to select JSA writer.");
                    }
                });
        findViewById(R.id.calendarDateSelect).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDatePicker();
                    }
                });

        // No current step is needed here, because the picker chooses the steps themselves; its
        // Done makes the first chosen step current.
        findViewById(R.id.jobStepAdd).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showJobStepScreen();
                    }
                });
        // The key task picker writes its rows under selectedJobStep, so it needs a current step.
        findViewById(R.id.addKeyTasks).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedJobStep == -1) {
                            Utils.openErrorDialog(JSACreateActivity.this,
                                    "Please Select A Job Step");
                        } else {
                            showKeyTaskScreen();
                        }

                    }
                });

        // DialogAddHazards type 1 adds hazards to the current step, type 2 consequences and type 3
        // controls, matching the refresh call on dismiss. selectedGroups is passed so the dialog
        // can filter by group. Dismissal reloads the list from the temp table.
        findViewById(R.id.hazzardsAdd).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedJobStep == -1) {
                            Utils.openErrorDialog(JSACreateActivity.this,
                                    "Please Select A Job Step");
                        } else {
                            DialogAddHazards ob = new DialogAddHazards(
                                    JSACreateActivity.this, selectedJobStep, 1, selectedGroups);
                            ob.show();
                            ob.setOnDismissListener(new Dialog.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    refreshHazards();
                                }
                            });

                        }

                    }
                });
        // DialogUpdateSteps types, as the dismiss handlers show: 1 hazards, 2 consequences, 3
        // controls, 4 key tasks, 5 job steps. Editing needs no current step; each handler reloads
        // the lists whose names may have changed.
        findViewById(R.id.hazzardsEdit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUpdateSteps ob = new DialogUpdateSteps(
                                JSACreateActivity.this, 1);
                        ob.show();
                        ob.setOnDismissListener(new Dialog.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                refreshHazards();
                            }
                        });

                    }
                });
        findViewById(R.id.consEdit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUpdateSteps ob = new DialogUpdateSteps(
                                JSACreateActivity.this, 2);
                        ob.show();
                        ob.setOnDismissListener(new Dialog.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                refreshConsequences();
                            }
                        });

                    }
                });
        findViewById(R.id.controlEdit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUpdateSteps ob = new DialogUpdateSteps(
                                JSACreateActivity.this, 3);
                        ob.show();
                        ob.setOnDismissListener(new Dialog.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                refreshControls();
                            }
                        });
                    }
                });

        findViewById(R.id.keyTasksEdit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUpdateSteps ob = new DialogUpdateSteps(
                                JSACreateActivity.this, 4);
                        ob.show();
                        ob.setOnDismissListener(new Dialog.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The picker's list is reloaded too, so it shows the new names.
                                populateKeyTasks();
                                refreshKeyTasks();
                            }
                        });

                    }
                });

        findViewById(R.id.jobStepEdit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUpdateSteps ob = new DialogUpdateSteps(
                                JSACreateActivity.this, 5);
                        ob.show();
                        ob.setOnDismissListener(new Dialog.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // As after the picker's Done: refreshJobSteps makes the first step
                                // current, so the step-dependent lists follow it.
                                populateJobSteps();
                                refreshJobSteps();
                                refreshKeyTasks();
                                refreshHazards();
                                refreshConsequences();
                                refreshControls();
                            }
                        });

                    }
                });

        findViewById(R.id.consequenceAdd).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedJobStep == -1) {
                            Utils.openErrorDialog(JSACreateActivity.this,
                                    "Please Select A Job Step");
                        } else {
                            DialogAddHazards ob = new DialogAddHazards(
                                    JSACreateActivity.this, selectedJobStep, 2, selectedGroups);
                            ob.show();
                            ob.setOnDismissListener(new Dialog.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    refreshConsequences();
                                }
                            });

                        }
                    }
                });

        findViewById(R.id.controlAdd).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedJobStep == -1) {
                            Utils.openErrorDialog(JSACreateActivity.this,
                                    "Please Select A Job Step");
                        } else {
                            DialogAddHazards ob = new DialogAddHazards(
                                    JSACreateActivity.this, selectedJobStep, 3, selectedGroups);
                            ob.show();
                            ob.setOnDismissListener(new Dialog.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    refreshControls();
                                }
                            });

                        }
                    }
                });

        // Runs after every listener is attached and after the temp tables were cleared, so
        // populateScreenData can refill them and select the stored values.
        if (isEditMode) {
            ((TextView) findViewById(R.id.textView1)).setText("Edit JSA");
            populateScreenData();
        }

        // A template replaces the step tables, so showTemplateScreen first warns when data is
        // present.
        findViewById(R.id.btnTemplate)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTemplateScreen();
                    }
                });

        findViewById(R.id.btnTemplate2).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTemplateScreen();
                    }
                });

        findViewById(R.id.btnGroups).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGroupsScreen();
            }
        });

        findViewById(R.id.btnGroups2).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showGroupsScreen();
                    }
                });
        // Builds selectedGroups as a comma-separated string with a trailing comma, from each item
        // of each group. With items valued 3 and 7 it becomes "3,7,". The += appends to the
        // initial empty value.
        ArrayList<GroupsDataBean> dataListGrps = groupsDao.getGroupsData();
        for (GroupsDataBean grp : dataListGrps) {
            List<LabelValueSelectBean> temp = grp.getItems();
            for (LabelValueSelectBean tBean : temp) {
                this.selectedGroups += tBean.getValue() + ",";
            }
        }

    }

    /**
     * A template result replaces the step-related temp tables through PopulateTemplateTask. When
     * any data is present the user confirms first; otherwise the template list opens directly.
     */
    private void showTemplateScreen() {
        // hasDataChanged also copies the current spinner values into selectedCompany, selectedSite
        // and selectedWorkArea.
        boolean hasDataAdded = hasDataChanged();
        if (hasDataAdded) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getDialogContext());
            builder.setMessage(
                    "Selecting a Template now will reset your JSA data")
                    .setCancelable(false).setTitle("Choose Template")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(JSACreateActivity.this,
                                    TemplatesActivity.class);
                            startActivityForResult(i, ACTIVITY_TEMPLATE_SELECT);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Intent i = new Intent(JSACreateActivity.this, TemplatesActivity.class);
            startActivityForResult(i, ACTIVITY_TEMPLATE_SELECT);
        }
    }

    /**
     * Opens the group filter with the current selection. The new list comes back under
     * ACTIVITY_GROUPS_FILTER and reloads the group-filtered lists. The warning appears only when
     * hasDataChanged finds data.
     */
    private void showGroupsScreen() {
        boolean hasDataAdded = hasDataChanged();
        if (hasDataAdded) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getDialogContext());
            builder.setMessage(
                    "Adding or removing groups now will reset your JSA data")
                    .setCancelable(false).setTitle("Choose Groups")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(JSACreateActivity.this,
                                    GroupFilterActivity.class);
                            Bundle b = new Bundle();
                            b.putString("selectedGroups", selectedGroups);
                            i.putExtras(b);
                            startActivityForResult(i, ACTIVITY_GROUPS_FILTER);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Intent i = new Intent(JSACreateActivity.this, GroupFilterActivity.class);
            Bundle b = new Bundle();
            b.putString("selectedGroups", selectedGroups);
            i.putExtras(b);
            startActivityForResult(i, ACTIVITY_GROUPS_FILTER);
        }
    }

    /*
     * saveJsa to save the JSA.Call this method once user fill all the details.
     * validation required
     */
    private void saveJsaClicked() {
        saveAndContinue(1);
    }

    /**
     * Reloads every step from the master table, then keeps those whose group id is in
     * selectedGroups. Example: with "3,7," a bean with group id "7" stays and one with "5" is
     * dropped. contains needs an exact string match between the group id and a list element.
     */
    private void populateJobSteps() {
        jobStepsListAll = jobStepDao.getData(JobStepDao.QUERY_GET_ALL
                + AppProperties.getSelectWhereClause(getApplicationContext()));
        if (AppProperties.isNull(selectedGroups))
            jobStepsList = (ArrayList<JobStepsBean>) jobStepsListAll.clone();
        else {
            jobStepsList = new ArrayList<JobStepsBean>();
            for (JobStepsBean jBean : jobStepsListAll) {
                if (AppProperties.getArrayListFromCSV(selectedGroups).contains(jBean.getGroupId()))
                    jobStepsList.add(jBean);

            }
        }
    }

    /**
     * Reports whether a template or group change would lose anything: a chosen company, site or
     * work area, any ticked team member, or any chosen job step. Activity text, date and permit
     * are not checked. Because it stores the spinner values, they stay selected across the spinner
     * rebuild after returning.
     */
    private boolean hasDataChanged() {
        boolean hasDataAdded = false;
        LabelValueBean selectedCompanyLvb = (LabelValueBean) spnCompanyName
                .getSelectedItem();
        LabelValueBean selectedSiteLvb = (LabelValueBean) spnSite
                .getSelectedItem();
        LabelValueBean selectedWorkAreaLvb = (LabelValueBean) spnWorkArea
                .getSelectedItem();

        selectedCompany = selectedCompanyLvb.getValue();
        selectedSite = selectedSiteLvb.getValue();
        selectedWorkArea = selectedWorkAreaLvb.getValue();

        if (!AppProperties.isNull(selectedCompany)
                || !AppProperties.isNull(selectedSite)
                || !AppProperties.isNull(selectedWorkArea))
            hasDataAdded = true;

        if (!hasDataAdded && teamListSeleted != null
                && teamListSeleted.size() > 0)
            hasDataAdded = true;

        if (!hasDataAdded && selectedJobSteps != null
                && selectedJobSteps.size() > 0)
            hasDataAdded = true;

        return hasDataAdded;

    }

    /**
     * Same as populateJobSteps, for key tasks: every record from the query is loaded, then
     * filtered by the group CSV unless it is empty.
     */
    private void populateKeyTasks() {
        keyTaskListAll = keyTasksDao.getData(KeyTasksDao.QUERY_GET_ALL
                + AppProperties.getSelectWhereClause(getApplicationContext()));
        if (AppProperties.isNull(selectedGroups))
            keyTaskList = (ArrayList<KeyTasksBean>) keyTaskListAll.clone();
        else {
            keyTaskList = new ArrayList<KeyTasksBean>();
            for (KeyTasksBean kBean : keyTaskListAll) {
                if (AppProperties.getArrayListFromCSV(selectedGroups).contains(kBean.getGroupId()))
                    keyTaskList.add(kBean);

            }

        }

    }

    /**
     * Request codes for the two photo sources chosen in addHazardImage. They only need to differ
     * from the other request codes handled in onActivityResult.
     */
    private static final int RESULT_TAKEPHOTO = 124568;
    private static final int RESULT_GALLERYPHOTO = 124378921;

    /**
     * Handles every screen this activity starts, with the switch keyed on the request codes
     * declared above. Results other than RESULT_OK are ignored, so cancelling any of those screens
     * leaves the form as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery pick: the chosen image's file path is read from the MediaStore DATA
                // column, decoded, and stored as PNG bytes. The bytes go to the hazard and step
                // remembered by addHazardImage. An empty path stores nothing.
                case RESULT_GALLERYPHOTO:
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // The cursor is moved to its first row before reading and is closed before the
                    // file is decoded.
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();
                    if (!AppProperties.isNull(filePath)) {

                        File imageFile = new File(filePath);

                        Bitmap selectedBitmap = AppProperties
                                .decodeFile(imageFile);
                        try {
                            // A failed image save is only logged. The hazard list is still
                            // refreshed, so its camera icon reflects whatever the table holds.
                            hazardsDao.saveTempImage(selectedHazard,
                                    selectedJobStep,
                                    getBitmapBytes(selectedBitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshHazards();
                    }
                    break;
                case RESULT_TAKEPHOTO:
                    // The camera wrote the photo to the temp file given as EXTRA_OUTPUT. It is read
                    // from there and stored like a gallery pick.
                    Bitmap b = AppProperties.decodeFile(AppProperties.getTempFile(getApplicationContext(), fileNameHazard));
                    try {
                        hazardsDao.saveTempImage(selectedHazard,
                                selectedJobStep, getBitmapBytes(b));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    refreshHazards();
                    break;
                // The template JSON is applied off the UI thread; an empty value clears the step
                // tables instead. The status extra is read but not used.
                case ACTIVITY_TEMPLATE_SELECT: {
                    Bundle templateRes = data.getExtras();
                    String status = templateRes.getString("status");
                    String template = templateRes.getString("template");

                    System.out.println(template);
                    new PopulateTemplateTask().execute(template);
                }
                break;
                case ACTIVITY_RISK_LEVEL:
                    // The level goes into the temp row of the current step and into its bean, so
                    // both the saved data and checkIsComplete see it. A level of 0 or below (a new
                    // step has -1) counts as not rated.
                    if (resultCode == RESULT_OK) {
                        Bundle res = data.getExtras();
                        int result = res.getInt("riskLevel");
                        jobStepDao.updateColumnValueTemp(selectedJobStep, 0,
                                "risk_level", String.valueOf(result));
                        RiskStatesBean riskBean = AppProperties
                                .getRiskBeanById(result, this);
                        riskFactor.setText(riskBean.getTitle());
                        riskFactor.setBackgroundColor(Color.parseColor(riskBean
                                .getColor()));
                        JobStepsBean elm;
                        if (selectedJobSteps != null) {
                            for (Iterator<JobStepsBean> iterator = selectedJobSteps
                                    .iterator(); iterator.hasNext(); ) {
                                elm = iterator.next();
                                if (elm.getId() == selectedJobStep) {
                                    elm.setRiskMatrixValue(result);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                // The new group selection comes back as a CSV. The company, site, work area and
                // team lists and the step and key task pickers are reloaded with it. Rows already
                // in the temp tables stay as they are.
                case ACTIVITY_GROUPS_FILTER: {
                    Bundle res = data.getExtras();
                    String status = res.getString("status");

                    selectedGroups = res.getString("selectedGroups");
                    System.out.println(selectedGroups);
                    // Set before populateCompanyListItems, so the work area reselection that
                    // follows does not open the location dialog.
                    isFromActivityResult = true;
                    populateCompanyListItems();
                    prepareTeamMemebersListView();
                    populateJobSteps();
                    populateKeyTasks();
                }
                break;
                // The company, site and work area screen returns after adding records. The
                // spinners are reloaded and reselected from the values saved when ADD was tapped.
                case ADD_COMPANY_SITE_WORK:
                    if (resultCode == RESULT_OK) {

                        Bundle res = data.getExtras();
                        String status = res.getString("status");
                        System.out.println(status);
                        isFromActivityResult = true;
                        populateCompanyListItems();
                    }
                    break;
            }

        }
    }

    /**
     * Compresses to PNG, a lossless format for which Android ignores the quality argument, and
     * returns the bytes that saveTempImage stores.
     */
    protected byte[] getBitmapBytes(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytesIMG = stream.toByteArray();
        // Logs the array's default toString, its type and identity hash, not its contents.
        Log.i("Image Bytes  ", "" + bytesIMG.toString());
        return bytesIMG;
    }

    /**
     * Linear search of the chosen steps by id. It returns null when nothing is chosen or when the
     * current id, for example -1, is not among them.
     */
    private JobStepsBean getSelectedJobStep() {
        if (selectedJobSteps != null) {
            for (JobStepsBean bean : selectedJobSteps) {
                if (bean.getId() == selectedJobStep) {
                    return bean;
                }
            }

        }
        return null;
    }

    /**
     * DatePickerDialog takes a 0-based month, so the 1-based mMonth is reduced by one; mMonth 3
     * opens the picker on March.
     */
    private void showDatePicker() {
        DatePickerDialog dp = new DatePickerDialog(this, mDateSetListener,
                mYear, (mMonth - 1), mDay);
        dp.show();
    }

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Stores the picked date, then shows it as "dd MMM yy". The text is built as month, year
        // and day without padding, for instance "3 <year> 5". SimpleDateFormat reads single digits
        // under "MM yyyy dd", so this shows as "05 Mar" plus the two-digit year. A parse failure
        // leaves the old text, but the fields already hold the new date, and saving reads the
        // fields.
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;

            try {
                SimpleDateFormat formatter = new SimpleDateFormat("MM yyyy dd",
                        Locale.US);
                SimpleDateFormat formatterSecond = new SimpleDateFormat(
                        "dd MMM yy", Locale.US);
                String date = String.valueOf(mMonth) + " "
                        + String.valueOf(mYear) + " " + String.valueOf(mDay);
                Date convertedDate = formatter.parse(date);
                edt_select_date.setText("" + formatterSecond.format(convertedDate));
            } catch (Exception e) {

            }

        }
    };

    // CURRENTLY SELECTED VALUES....
    String currentlySelectedWrittenBy = "0", currentlySelectedResponsibility = "0";

    /**
     * Loads the member checklist, limited to the selected groups when any are set. It also reloads
     * the ticked members from the temp table under key 0, so getView can tick them.
     */
    void prepareTeamMemebersListView() {
        String groupQueryPart = "";
        // getQueryString turns the CSV into the text placed inside IN(...), which is appended
        // before the DAO's common where clause.
        if (!AppProperties.isNull(selectedGroups)) {
            String temp = AppProperties.getQueryString(selectedGroups);
            groupQueryPart = " AND groupId IN(" + temp + ") ";
        }
        teamMembersList = teamDao.getData(TeamMemberDao.QUERY_GET_ALL
                + groupQueryPart
                + AppProperties.getSelectWhereClause(getApplicationContext()));
        teamListSeleted = teamDao.getTempData(0);
        teamListAdapter = new MyListAdapterTeamMember(this,
                R.layout.list_team_jsa, teamMembersList);
        lvTeamMember.setAdapter(teamListAdapter);
        teamListAdapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds both member spinners from the ticked members. The writer list has its placeholder
     * at row 0. The responsibility list has its placeholder at 0, "All" (value -1) at 1, then
     * members. Example: with members 5 and 9 ticked, responsibility "9" selects row 3 and writer
     * "9" selects row 2. A value missing from the list leaves row 0 selected.
     */
    private void refreshTeamRelatedSpinners() {
        teamListSeleted = teamDao.getTempData(0);
        ArrayList<LabelValueBean> teamMembers4WrittenBy = new ArrayList<LabelValueBean>();
        teamMembers4WrittenBy.add(0, new LabelValueBean("JSA Written By", ""));
        ArrayList<LabelValueBean> teamMembers4Responsibility = new ArrayList<LabelValueBean>();
        teamMembers4Responsibility.add(0, new LabelValueBean(
                "Select Responsibilty", ""));
        teamMembers4Responsibility
                .add(1, new LabelValueBean("All", "-1"));
        for (TeamMemberBean elm : teamListSeleted) {
            teamMembers4WrittenBy.add(new LabelValueBean(elm.getName(), String
                    .valueOf(elm.getId())));
            teamMembers4Responsibility.add(new LabelValueBean(elm.getName(),
                    String.valueOf(elm.getId())));
        }
        JsaWrittenByAdapter = new ArrayAdapter<Object>(this,
                android.R.layout.simple_spinner_item,
                teamMembers4WrittenBy.toArray());
        JsaWrittenByAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnJsaWrittenBy.setAdapter(JsaWrittenByAdapter);
        JsaWrittenByAdapter.notifyDataSetChanged();
        // Skipped when the stored writer is "0", meaning none, which leaves the row that
        // setAdapter selects.
        if (!AppProperties.isNull(currentlySelectedWrittenBy)
                && !"0".equals(currentlySelectedWrittenBy)
                && teamMembers4WrittenBy != null) {
            int index = 0, count = 0;
            for (LabelValueBean elm : teamMembers4WrittenBy) {
                if (elm.getValue().equals(currentlySelectedWrittenBy)) {
                    index = count;
                    break;
                }
                count++;
            }
            spnJsaWrittenBy.setSelection(index);
        }

        JsaResponsibilityAdapter = new ArrayAdapter<Object>(this,
                android.R.layout.simple_spinner_item,
                teamMembers4Responsibility.toArray());
        JsaResponsibilityAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnResponsibility.setAdapter(JsaResponsibilityAdapter);

        if (!AppProperties.isNull(currentlySelectedResponsibility)
                && !"0".equals(currentlySelectedResponsibility)
                && teamMembers4Responsibility != null) {
            int index = 0, count = 0;
            for (LabelValueBean elm : teamMembers4Responsibility) {
                if (elm.getValue().equals(currentlySelectedResponsibility)) {
                    index = count;
                    break;
                }
                count++;
            }
            spnResponsibility.setSelection(index);
        }
    }

    /**
     * Rebuilds the company, site and work area spinners, each with a placeholder of value "" at
     * row 0, limited to the selected groups when any are set. A null DAO result becomes a list
     * holding only the placeholder. Each spinner then selects the row whose value equals
     * selectedCompany, selectedSite or selectedWorkArea, falling back to row 0.
     */
    void populateCompanyListItems() {

        // The ADD listener is attached again on every call; each new listener replaces the
        // previous one.
        findViewById(R.id.addCompanyWorkSite).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The current choices are saved before leaving, so the reload after
                        // ADD_COMPANY_SITE_WORK can select them again.
                        Intent i = new Intent(JSACreateActivity.this,
                                ComapnyActivity.class);
                        LabelValueBean selectedCompanyLvb = (LabelValueBean) spnCompanyName
                                .getSelectedItem();
                        LabelValueBean selectedSiteLvb = (LabelValueBean) spnSite
                                .getSelectedItem();
                        LabelValueBean selectedWorkAreaLvb = (LabelValueBean) spnWorkArea
                                .getSelectedItem();

                        selectedCompany = selectedCompanyLvb.getValue();
                        selectedSite = selectedSiteLvb.getValue();
                        selectedWorkArea = selectedWorkAreaLvb.getValue();
                        Bundle b = new Bundle();
                        b.putBoolean("fromCreate", true);
                        i.putExtras(b);
                        startActivityForResult(i, ADD_COMPANY_SITE_WORK);
                    }
                });
        // Same group filter as the team list, applied to all three spinners.
        String groupQueryPart = "";
        if (!AppProperties.isNull(selectedGroups)) {
            String temp = AppProperties.getQueryString(selectedGroups);
            groupQueryPart = " AND groupId IN(" + temp + ") ";
        }
        ArrayList<LabelValueBean> dataListCompany = cDao
                .getDataLVB(CompanyDao.QUERY_GET_ALL_LABEL_VALUE
                        + groupQueryPart
                        + AppProperties
                        .getSelectWhereClause(getApplicationContext()));
        if (dataListCompany == null) {
            dataListCompany = new ArrayList<LabelValueBean>();
        }
        // add first record
        dataListCompany.add(0, new LabelValueBean("Select Company", ""));

        ArrayList<LabelValueBean> dataListSites = sDao
                .getDataLVB(SitesDao.QUERY_GET_ALL_LABEL_VALUE
                        + groupQueryPart
                        + AppProperties
                        .getSelectWhereClause(getApplicationContext()));
        if (dataListSites == null) {
            dataListSites = new ArrayList<LabelValueBean>();
        }
        // add first record
        dataListSites.add(0, new LabelValueBean("Select Site", ""));

        ArrayList<LabelValueBean> dataListWorkArea = wDao
                .getDataLVB(WorkAreaDao.QUERY_GET_ALL_LABEL_VALUE
                        + groupQueryPart
                        + AppProperties
                        .getSelectWhereClause(getApplicationContext()));
        if (dataListWorkArea == null) {
            dataListWorkArea = new ArrayList<LabelValueBean>();
        }
        // add first record
        dataListWorkArea.add(0, new LabelValueBean("Select Work Area", ""));

        ArrayAdapter<Object> spinnerCompanyAdapter = new ArrayAdapter<Object>(
                this, android.R.layout.simple_spinner_item,
                dataListCompany.toArray());
        spinnerCompanyAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCompanyName.setAdapter(spinnerCompanyAdapter);

        ArrayAdapter<Object> spinnerSitsAdapter = new ArrayAdapter<Object>(
                this, android.R.layout.simple_spinner_item,
                dataListSites.toArray());
        spinnerSitsAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSite.setAdapter(spinnerSitsAdapter);

        ArrayAdapter<Object> spinnerWorkAreaAdapter = new ArrayAdapter<Object>(
                this, android.R.layout.simple_spinner_item,
                dataListWorkArea.toArray());
        spinnerWorkAreaAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnWorkArea.setAdapter(spinnerWorkAreaAdapter);

        int index = 0, count = 0;
        for (LabelValueBean elm : dataListCompany) {
            if (elm.getValue().equals(selectedCompany)) {
                index = count;
                break;
            }
            count++;
        }
        spnCompanyName.setSelection(index);
        index = 0;
        count = 0;
        for (LabelValueBean elm : dataListSites) {
            if (elm.getValue().equals(selectedSite)) {
                index = count;
                break;
            }
            count++;
        }
        spnSite.setSelection(index);
        index = 0;
        count = 0;
        for (LabelValueBean elm : dataListWorkArea) {
            if (elm.getValue().equals(selectedWorkArea)) {
                index = count;
                break;
            }
            count++;
        }
        spnWorkArea.setSelection(index);
    }

    @Override
    public void onClick(View v) {

    }

    // CHECK DUPLICATE TEAM MEMBER NAMES
    int checkMemberName(String chName, int selectedPosition) {
        // Returns 1 when another entry of teamMembersList has the same name, ignoring case, and 0
        // otherwise. The entry at selectedPosition is skipped; -1 skips none. Only the list as
        // currently loaded is searched.
        for (int i = 0; i < teamMembersList.size(); i++) {
            if (i != selectedPosition) {
                if (chName.equalsIgnoreCase(teamMembersList.get(i).getName()))
                    return 1;
            }
        }
        return 0;
    }

    /**
     * Dialog for adding a new team member to the master table. It only creates the member; ticking
     * the member for this JSA is done in the checklist afterwards.
     */
    public void showAddMemberScreen() {

        final Dialog dialog = new Dialog(getDialogContext(),
                R.style.Themedialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.team_add_member);
        // The width and height are applied after dialog.show() at the end of the method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // UI WIDGETS----------------------------------------//
        dialog.setCancelable(false);
        final Spinner spinnerGroups = (Spinner) dialog
                .findViewById(R.id.spinnerGroups);
        // The group spinner is used only when sync is required; otherwise it is hidden and the
        // member gets group -1.
        if (AppProperties.isSyncRequired(getApplicationContext()))
            spinnerGroups.setAdapter(AppProperties.getGroupsAdapter(this));
        else
            spinnerGroups.setVisibility(View.GONE);
        final Spinner spn_roles = (Spinner) dialog.findViewById(R.id.spn_roles);
        ArrayList<LabelValueBean> rolesListTemp = rolesDao
                .getDataLVB(JobRoleDao.QUERY_GET_ALL_LABEL_VALUE
                        + AppProperties
                        .getSelectWhereClause(getApplicationContext()));
        rolesListTemp.add(0, new LabelValueBean("Job Role - Please select", ""));
        ArrayAdapter<Object> jobRolesAdapterLocal = new ArrayAdapter<Object>(
                this, android.R.layout.simple_spinner_item,
                rolesListTemp.toArray());
        jobRolesAdapterLocal
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_roles.setAdapter(jobRolesAdapterLocal);

        final EditText etName = (EditText) dialog
                .findViewById(R.id.edt_selected_name);
        etName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Button sellDone = (Button) dialog.findViewById(R.id.btn_add_member);
        Button sellCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        ImageView closeIcon = (ImageView) dialog
                .findViewById(R.id.imv_close_pop_up);

        AppProperties.setButtonStateList(getApplicationContext(), sellDone);

        sellCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        sellDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order: a name, a job role other than the placeholder, a group
                // when the spinner is visible, and finally a name not already in the loaded list.
                String memName = etName.getText().toString().trim();
                LabelValueBean selectedRole = (LabelValueBean) spn_roles
                        .getSelectedItem();
                if (memName.equals("")) {
                    Utils.openErrorDialog(getDialogContext(),
                            "Please enter Member Name");
                } else if (selectedRole.getValue().equals("")) {
                    Utils.openErrorDialog(getDialogContext(),
                            "Please select a Job Role");
                } else if (spinnerGroups.getVisibility() == View.VISIBLE && AppProperties.isNull(AppProperties.getGroupSpinnerValue(spinnerGroups))) {
                    Utils.openErrorDialogWithTitle(JSACreateActivity.this, "Validation Error", "Please choose a group");
                } else {
                    if ((checkMemberName(memName, -1) == 1)) {
                        String MSG = "You already have that name in the Database. Please add a middle initial to differentiate between the two Team Member Names";
                        Utils.openErrorDialog(JSACreateActivity.this, MSG);
                    } else {
                        String groupId = "-1";
                        if (spinnerGroups.getVisibility() == View.VISIBLE)
                            groupId = AppProperties.getGroupSpinnerValue(spinnerGroups);
                        teamDao.insertData(null, memName,
                                selectedRole.getValue(),
                                "2010-01-01T00:00:00.000Z", "No", ownerKey,
                                userIdKc, groupId);
                        // After the insert, the list is reloaded without the group filter, so
                        // members of other groups appear until prepareTeamMemebersListView runs
                        // again. getView inflates its own row layout, so the layout id passed here
                        // does not change the rows.
                        teamMembersList = teamDao.getData(TeamMemberDao.QUERY_GET_ALL
                                + AppProperties
                                .getSelectWhereClause(getApplicationContext()));

                        teamListAdapter = new MyListAdapterTeamMember(
                                JSACreateActivity.this, R.layout.list_team_members,
                                teamMembersList);
                        lvTeamMember.setAdapter(teamListAdapter);
                        teamListAdapter.notifyDataSetChanged();

                        // When sync is required, the sync service is started after a master record
                        // is created or renamed; the same pattern repeats below.
                        if (AppProperties.isSyncRequired(JSACreateActivity.this)) {
                            Intent syncService = new Intent(
                                    JSACreateActivity.this, SyncService.class);
                            startService(syncService);
                        }
                        etName.setText("");
                        Toast.makeText(getDialogContext(), "Added Successfully",
                                Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Step picker. On open, beans already chosen are ticked. Done writes the ticks to the temp
     * table: ticked steps are inserted under key 0, and unticked ones are deleted together with
     * their key tasks, hazards, consequences and controls. Steps hidden by the group filter are
     * not in jobStepsList and are left as they are.
     */
    public void showJobStepScreen() {

        final Dialog dialog = new Dialog(getDialogContext(),
                R.style.Themedialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_job_steps);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final Spinner spinnerGroups = (Spinner) dialog
                .findViewById(R.id.spinnerGroups);
        if (AppProperties.isSyncRequired(getApplicationContext()))
            spinnerGroups.setAdapter(AppProperties.getGroupsAdapter(this));
        else
            spinnerGroups.setVisibility(View.GONE);

        ListView lvJobSteps = (ListView) dialog
                .findViewById(R.id.lv_team_members_details);
        // Only sets ticks. Beans not chosen keep any flag left from an earlier visit, since
        // closing with the cross does not clear them.
        if (selectedJobSteps != null) {
            for (JobStepsBean jobStepsBean : jobStepsList) {
                for (JobStepsBean jobstep : selectedJobSteps) {
                    if (jobstep.getId() == jobStepsBean.getId()) {
                        jobStepsBean.setCheck(true);
                    }
                }
            }
        }
        myItemsAdapterJobStep = new MyListAdapterJobStep(this,
                R.layout.list_step_editable, jobStepsList);
        lvJobSteps.setAdapter(myItemsAdapterJobStep);
        final EditText etName = (EditText) dialog
                .findViewById(R.id.edt_selected_name);
        etName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ImageButton sellAddNew = (ImageButton) dialog
                .findViewById(R.id.btn_add_member);
        Button sellDone = (Button) dialog.findViewById(R.id.btn_cancel);
        ImageView cross = (ImageView) dialog
                .findViewById(R.id.imv_close_pop_up);
        AppProperties.setButtonStateList(this, sellAddNew);
        AppProperties.setButtonStateList(this, sellDone, AppProperties.brandHeadingColor(this));
        cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Performing the click when the button takes focus makes a tap that only moves focus to it
        // still act as Done. The key task picker does the same.
        sellDone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }

            }
        });

        sellDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every bean in the picker is either inserted or deleted. Afterwards the temp
                // table holds the ticked visible steps, plus any steps the group filter hides.
                for (JobStepsBean jobstep : jobStepsList) {
                    if (jobstep.isCheck()) {
                        jobStepDao.insertTempData(jobstep.getId(), 0);
                        jobstep.setCheck(false); // RESET
                    } else {
                        jobStepDao.deleteTempData(jobstep.getId());
                        keyTasksDao.deleteTempRec(jobstep.getId()); // DELETE
                        // OTHER
                        // DATA
                        // AS
                        // WELL
                        // BELONG
                        // TO
                        // THIS
                        // STEP
                        hazardsDao.deleteTempRec(jobstep.getId());
                        consequencesDao.deleteTempRec(jobstep.getId());
                        controlsDao.deleteTempRec(jobstep.getId());
                    }
                }
                // refreshJobSteps makes the first chosen step current, or -1 when none is chosen.
                // The per-step lists are refreshed after it so they follow that step.
                refreshJobSteps();
                refreshKeyTasks();
                refreshHazards();
                refreshConsequences();
                refreshControls();
                dialog.dismiss();

            }
        });

        sellAddNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name must be non-empty and unique across the whole job step table. Quotes
                // are escaped before the name is placed in the where clause.
                String stepName = etName.getText().toString().trim();
                if (stepName.equals("")) {
                    Utils.openErrorDialog(getDialogContext(),
                            "Please enter Name");
                } else {

                    boolean itemExist = commonDao
                            .checkRecExists(JobStepDao.TABLE_NAME,
                                    "name='" + escapeSql(stepName) + "'");

                    if (itemExist) {
                        String MSG = "You already have that Job Step name in the Database. Please choose a different name!";
                        Utils.openErrorDialog(JSACreateActivity.this, MSG);
                    } else if(spinnerGroups.getVisibility()==View.VISIBLE && AppProperties.isNull(AppProperties.getGroupSpinnerValue(spinnerGroups))){
                        Utils.openErrorDialogWithTitle(JSACreateActivity.this, "Validation Error","Please choose a group");
                    } else {
                        String groupId = "-1";
                        if (spinnerGroups.getVisibility() == View.VISIBLE)
                            groupId = AppProperties.getGroupSpinnerValue(spinnerGroups);
                        Long newJbId = jobStepDao.insertData(null, stepName,
                                "2010-01-01T00:00:00.000Z", "No", ownerKey,
                                userIdKc, groupId);
                        JobStepsBean jbNew = new JobStepsBean();
                        jbNew.setCreatorId(userIdKc);
                        jbNew.setGroupId(groupId);
                        jbNew.setId(newJbId.intValue());
                        jbNew.setName(stepName);
                        jbNew.setOwnerKey(ownerKey);
                        // A new step is ticked only when no group filter is set or its group is in
                        // the filter. It is added to both lists either way, so it appears in the
                        // picker at once.
                        if (AppProperties.isNull(selectedGroups) || AppProperties.getArrayListFromCSV(selectedGroups).contains(jbNew.getGroupId()))
                            jbNew.setCheck(true);
                        jobStepsList.add(jbNew);
                        jobStepsListAll.add(jbNew);
                        myItemsAdapterJobStep.notifyDataSetChanged();
                        if (AppProperties.isSyncRequired(JSACreateActivity.this)) {
                            Intent syncService = new Intent(
                                    JSACreateActivity.this, SyncService.class);
                            startService(syncService);
                        }
                        etName.setText("");
                        Toast.makeText(JSACreateActivity.this,
                                "Added Successfully", Toast.LENGTH_LONG)
                                .show();

                    }
                }
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Key task picker for the current step. Opening it resets every bean's tick, then ticks those
     * in currentKeyTasksLis. Done deletes all of the step's temp key tasks and inserts the ticked
     * ones, so a key task hidden by the group filter is dropped from the step.
     */
    public void showKeyTaskScreen() {

        final Dialog dialog = new Dialog(getDialogContext(),
                R.style.Themedialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_job_steps);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final Spinner spinnerGroups = (Spinner) dialog
                .findViewById(R.id.spinnerGroups);
        if (AppProperties.isSyncRequired(getApplicationContext()))
            spinnerGroups.setAdapter(AppProperties.getGroupsAdapter(this));
        else
            spinnerGroups.setVisibility(View.GONE);

        ((TextView) dialog.findViewById(R.id.textView1))
                .setText("Select Key Tasks");
        ListView lvKeyTasks = (ListView) dialog
                .findViewById(R.id.lv_team_members_details);
        // Ticks are rebuilt from scratch each time this picker opens, unlike the job step picker,
        // which only adds ticks.
        for (KeyTasksBean em : keyTaskList) {
            em.setCheck(false);
            if (currentKeyTasksLis != null) {
                for (KeyTasksBean elm : currentKeyTasksLis) {
                    if (elm.getId() == em.getId()) {
                        em.setCheck(true);
                    }
                }
            }
        }

        myItemsAdapterKeyTask = new MyListAdapterKeyTasks(this,
                R.layout.list_step_editable, keyTaskList);
        lvKeyTasks.setAdapter(myItemsAdapterKeyTask);
        final EditText etName = (EditText) dialog
                .findViewById(R.id.edt_selected_name);
        etName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ImageButton sellAddNew = (ImageButton) dialog
                .findViewById(R.id.btn_add_member);
        Button sellDone = (Button) dialog.findViewById(R.id.btn_cancel);
        AppProperties.setButtonStateList(this, sellAddNew);
        AppProperties.setButtonStateList(this, sellDone, AppProperties.brandHeadingColor(this));

        sellDone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.performClick();
                }

            }
        });
        dialog.findViewById(R.id.imv_close_pop_up).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        sellDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete then insert replaces the step's key tasks as a whole.
                keyTasksDao.deleteTempRec(selectedJobStep);

                for (KeyTasksBean em : keyTaskList) {
                    if (em.isCheck()) {
                        keyTasksDao.insertTempData(em.getId(), selectedJobStep);
                        em.setCheck(false); // RESET
                    }
                }
                refreshKeyTasks();
                dialog.dismiss();
            }
        });

        sellAddNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String taskName = etName.getText().toString().trim();
                if (taskName.equals("")) {
                    Utils.openErrorDialog(getDialogContext(),
                            "Please enter Name");
                } else {

                    // The name must be unique across the whole key task table; quotes are escaped
                    // first.
                    boolean itemExist = commonDao.checkRecExists(
                            KeyTasksDao.TABLE_NAME, "name='" + escapeSql(taskName)
                                    + "'");

                    if (itemExist) {
                        String MSG = "You already have that Key Task name in the Database. Please choose a different name!";
                        Utils.openErrorDialog(JSACreateActivity.this, MSG);
                    } else if(spinnerGroups.getVisibility()==View.VISIBLE && AppProperties.isNull(AppProperties.getGroupSpinnerValue(spinnerGroups))){
                        Utils.openErrorDialogWithTitle(JSACreateActivity.this, "Validation Error","Please choose a group");
                    }
                    else {
                        String groupId = "-1";
                        if (spinnerGroups.getVisibility() == View.VISIBLE)
                            groupId = AppProperties.getGroupSpinnerValue(spinnerGroups);
                        Long newTaskId = keyTasksDao.insertData(null, taskName,
                                "2010-01-01T00:00:00.000Z", "No", ownerKey,
                                userIdKc, groupId);
                        KeyTasksBean newTask = new KeyTasksBean();
                        newTask.setCreatorId(userIdKc);
                        newTask.setGroupId(groupId);
                        newTask.setId(newTaskId.intValue());
                        newTask.setName(taskName);
                        newTask.setOwnerKey(ownerKey);
                        // Same group rule as for new job steps: the new key task is pre-ticked
                        // only if it passes the current filter.
                        if (AppProperties.isNull(selectedGroups) || AppProperties.getArrayListFromCSV(selectedGroups).contains(newTask.getGroupId()))
                            newTask.setCheck(true);
                        keyTaskList.add(newTask);
                        keyTaskListAll.add(newTask);
                        myItemsAdapterKeyTask.notifyDataSetChanged();
                        etName.setText("");
                        Toast.makeText(JSACreateActivity.this,
                                "Added Successfully", Toast.LENGTH_LONG)
                                .show();
                        if (AppProperties.isSyncRequired(JSACreateActivity.this)) {
                            Intent syncService = new Intent(
                                    JSACreateActivity.this, SyncService.class);
                            startService(syncService);
                        }
                    }
                }
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Reloads the JSA's steps from the temp table under key 0. A non-empty result makes the first
     * step current and loads its responsibility and risk. An empty result sets selectedJobStep
     * to -1, as on a new form.
     */
    private void refreshJobSteps() {
        selectedJobSteps = jobStepDao.getTempData(0);
        if (selectedJobSteps == null || (selectedJobSteps.size() < 1)) {
            selectedJobSteps = new ArrayList<JobStepsBean>();
            selectedJobStep = -1;
        } else {
            JobStepsBean firstStep = selectedJobSteps.get(0);
            selectedJobStep = firstStep.getId();
            refreshStep4Data(firstStep.getTeamMemberId(), firstStep.getRiskMatrixValue());
        }
        // A fresh adapter each time, so the step buttons redraw with the new current step
        // highlighted.
        myItemsAdapterJobStepSelected = new MyListAdapterStepOne(this,
                R.layout.list_team_jsa, selectedJobSteps);
        step1List.setAdapter(myItemsAdapterJobStepSelected);
        myItemsAdapterJobStepSelected.notifyDataSetChanged();
    }

    private void refreshKeyTasks() {
        // Each refresh reads the temp rows stored under the current step id and binds a new
        // adapter. With no current step, the DAO is queried with -1.
        currentKeyTasksLis = keyTasksDao.getTempData(selectedJobStep);
        MyListAdapterStepTwo myItemsAdapterStep2 = new MyListAdapterStepTwo(
                this, R.layout.list_team_jsa, currentKeyTasksLis);
        step2List.setAdapter(myItemsAdapterStep2);
    }

    private void refreshHazards() {
        currentHazardsList = hazardsDao.getTempData(selectedJobStep);
        MyListAdapterStepThree myItemsAdapterStep3 = new MyListAdapterStepThree(
                this, R.layout.list_team_jsa, currentHazardsList, 1);
        step3HazardsList.setAdapter(myItemsAdapterStep3);
    }

    private void refreshConsequences() {
        currentConsequencesList = consequencesDao.getTempData(selectedJobStep);
        MyListAdapterStepThree myItemsAdapterStep3 = new MyListAdapterStepThree(
                this, R.layout.list_team_jsa, currentConsequencesList, 2);
        step3ConsequencesList.setAdapter(myItemsAdapterStep3);
    }

    private void refreshControls() {
        currentControlsList = controlsDao.getTempData(selectedJobStep);
        MyListAdapterStepThree myItemsAdapterStep3 = new MyListAdapterStepThree(
                this, R.layout.list_team_jsa, currentControlsList, 3);
        step3ControlsList.setAdapter(myItemsAdapterStep3);
    }

    private void refreshStep4Data(int memberId, int riskValue) {
        // Setting currentlySelectedResponsibility before the rebuild makes
        // refreshTeamRelatedSpinners select the step's member. A value of "0" leaves the
        // placeholder selected.
        currentlySelectedResponsibility = AppProperties.getString(memberId, "0");
        refreshTeamRelatedSpinners();
        RiskStatesBean riskBean = AppProperties.getRiskBeanById(riskValue, this);
        riskFactor.setText(riskBean.getTitle());
        riskFactor.setBackgroundColor(Color.parseColor(riskBean.getColor()));
    }

    /**
     * Team checklist rows. Ticking a row writes straight to the temp table under key 0 and
     * rebuilds the member spinners, so the writer and responsibility choices follow at once.
     */
    private class MyListAdapterTeamMember extends ArrayAdapter<TeamMemberBean> {
        private ArrayList<TeamMemberBean> items;

        public MyListAdapterTeamMember(Context context, int viewResourceId,
                                       ArrayList<TeamMemberBean> arList) {
            super(context, viewResourceId, arList);
            items = arList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_team_jsa, null);
            }
            final TeamMemberBean eBean = items.get(position);
            final CheckBox chkTeamMember = (CheckBox) v
                    .findViewById(R.id.ch_team_member);
            TextView edtTeamMembers = (TextView) v
                    .findViewById(R.id.team_member_name);
            edtTeamMembers.setText(eBean.getName());

            // A click listener rather than a checked-change listener, so the setChecked calls
            // below, made when a row is rebound, do not write to the temp table.
            chkTeamMember.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean isChecked = chkTeamMember.isChecked();
                    if (isChecked) {
                        teamDao.insertTempData(eBean.getId(), 0);
                        chkTeamMember.setChecked(true);
                        eBean.setCheck(true);
                    } else {
                        teamDao.deleteTempRec(eBean.getId(), 0);
                        chkTeamMember.setChecked(false);
                        eBean.setCheck(false);
                    }
                    refreshTeamRelatedSpinners();
                }
            });
            // The bean's flag is applied first, then forced on for every member found in
            // teamListSeleted. Members ticked earlier in this session or loaded in edit mode
            // therefore show as ticked.
            chkTeamMember.setChecked(eBean.isCheck());

            if (teamListSeleted != null) {
                for (TeamMemberBean member : teamListSeleted) {
                    if (member.getId() == eBean.getId()) {
                        chkTeamMember.setChecked(true);
                        eBean.setCheck(true);
                    }
                }
            }

            v.setTag(eBean);
            return v;
        }
    }

    /**
     * Rows of the job step picker. The name is editable, and the checkbox sets the bean's check
     * flag, which Done reads.
     */
    private class MyListAdapterJobStep extends ArrayAdapter<JobStepsBean> {
        private ArrayList<JobStepsBean> items;

        public MyListAdapterJobStep(Context context, int viewResourceId,
                                    ArrayList<JobStepsBean> arList) {
            super(context, viewResourceId, arList);
            items = arList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_step_editable, null);
            }
            final JobStepsBean eBean = items.get(position);
            final CheckBox chBox = (CheckBox) v
                    .findViewById(R.id.ch_team_member);

            final EditText edtName = (EditText) v
                    .findViewById(R.id.team_member_name);
            edtName.setText(eBean.getName());
            // Leaving the name field renames the master record and the bean. An empty name only
            // raises an error and saves nothing.
            edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean focus) {

                    if (!focus) {
                        if (AppProperties.isNull(edtName.getText().toString())) {
                            Utils.openErrorDialog(JSACreateActivity.this,
                                    "Please enter Job Step name");
                        } else {
                            jobStepDao.updateData(
                                    String.valueOf(eBean.getId()), edtName
                                            .getText().toString().trim());
                            eBean.setName(edtName.getText().toString().trim());
                            // SYNC THIS ENTRY

                            if (AppProperties.isSyncRequired(JSACreateActivity.this)) {
                                Intent syncService = new Intent(
                                        JSACreateActivity.this, SyncService.class);
                                startService(syncService);
                            }
                        }
                    }

                }

            });

            // The listener is bound to this row's bean before setChecked below, so the callback
            // that setChecked triggers writes the bean's own value back to it. Reversing the two
            // lines would copy the new state into the bean the row showed before.
            chBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    eBean.setCheck(isChecked);
                }
            });
            chBox.setChecked(eBean.isCheck());
            v.setTag(eBean);
            return v;
        }
    }

    /**
     * Same as MyListAdapterJobStep, for key tasks, renaming through keyTasksDao.
     */
    private class MyListAdapterKeyTasks extends ArrayAdapter<KeyTasksBean> {
        private ArrayList<KeyTasksBean> items;

        public MyListAdapterKeyTasks(Context context, int viewResourceId,
                                     ArrayList<KeyTasksBean> arList) {
            super(context, viewResourceId, arList);
            items = arList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_step_editable, null);
            }
            final KeyTasksBean eBean = items.get(position);

            final CheckBox chBox = (CheckBox) v
                    .findViewById(R.id.ch_team_member);
            final EditText edtName = (EditText) v
                    .findViewById(R.id.team_member_name);
            edtName.setText(eBean.getName());
            edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean focus) {

                    if (!focus) {
                        if (AppProperties.isNull(edtName.getText().toString())) {
                            Utils.openErrorDialog(JSACreateActivity.this,
                                    "Please enter Key Task name");
                        } else {
                            keyTasksDao.updateData(
                                    String.valueOf(eBean.getId()), edtName
                                            .getText().toString().trim());
                            eBean.setName(edtName.getText().toString().trim());
                            // SYNC THIS ENTRY

                            if (AppProperties.isSyncRequired(JSACreateActivity.this)) {
                                Intent syncService = new Intent(
                                        JSACreateActivity.this, SyncService.class);
                                startService(syncService);
                            }
                        }
                    }

                }

            });

            chBox
                    .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            eBean.setCheck(isChecked);
                        }
                    });
            chBox.setChecked(eBean.isCheck());
            v.setTag(eBean);
            return v;
        }
    }

    /**
     * Buttons for the chosen steps; the current step gets the selected background. Tapping one
     * makes it current and reloads every per-step list, the responsibility spinner and the risk
     * label from that step's bean.
     */
    private class MyListAdapterStepOne extends ArrayAdapter<JobStepsBean> {
        private ArrayList<JobStepsBean> items;

        public MyListAdapterStepOne(Context context, int viewResourceId,
                                    ArrayList<JobStepsBean> arList) {
            super(context, viewResourceId, arList);
            items = arList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_step1, null);
            }
            final JobStepsBean eBean = items.get(position);
            final Button btnText = (Button) v.findViewById(R.id.button1);
            btnText.setText(eBean.getName());
            if (selectedJobStep == eBean.getId()) {

                btnText.setBackgroundResource(R.drawable.job_step_bg_selected);
            } else
                btnText.setBackgroundResource(R.drawable.job_step_bg);

            btnText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedJobStep = eBean.getId();
                    myItemsAdapterJobStepSelected.notifyDataSetChanged();
                    refreshKeyTasks();
                    refreshHazards();
                    refreshConsequences();
                    refreshControls();
                    refreshStep4Data(eBean.getTeamMemberId(),
                            eBean.getRiskMatrixValue());
                }
            });
            v.setTag(eBean);
            return v;
        }
    }

    /**
     * Display-only rows for the current step's key tasks.
     */
    private class MyListAdapterStepTwo extends ArrayAdapter<KeyTasksBean> {
        private ArrayList<KeyTasksBean> items;

        public MyListAdapterStepTwo(Context context, int viewResourceId,
                                    ArrayList<KeyTasksBean> arList) {
            super(context, viewResourceId, arList);
            items = arList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_step1, null);
            }
            final KeyTasksBean eBean = items.get(position);
            final Button btnText = (Button) v.findViewById(R.id.button1);
            btnText.setBackgroundResource(R.drawable.step_bg);
            btnText.setText(eBean.getName());
            v.setTag(eBean);
            return v;
        }
    }

    /**
     * Rows for hazards, consequences or controls. stepType 1, hazards, adds a camera icon for
     * attaching a photo.
     */
    private class MyListAdapterStepThree extends ArrayAdapter<Step3Bean> {
        private ArrayList<Step3Bean> items;
        int stepType = 1;

        public MyListAdapterStepThree(Context context, int viewResourceId,
                                      ArrayList<Step3Bean> arList, int typeScr) {
            super(context, viewResourceId, arList);
            stepType = typeScr;
            items = arList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_step3, null);
            }
            final Step3Bean eBean = items.get(position);
            final TextView btnText = (TextView) v.findViewById(R.id.button1);
            ImageView cameraIcon = (ImageView) v
                    .findViewById(R.id.cameraIcon);

            if (stepType == 1) {
                cameraIcon.setVisibility(View.VISIBLE);
                // One image lookup per bound hazard row, keyed by hazard and current step. A
                // stored image shows the alternate icon and adds a Remove entry in addHazardImage.
                final boolean imageAttached = hazardsDao.checkImageExists(
                        eBean.getId(), selectedJobStep);

                if (imageAttached) {
                    cameraIcon.setImageResource(R.drawable.camera_d);
                } else {
                    cameraIcon.setImageResource(R.drawable.camera);
                }
                cameraIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addHazardImage(eBean.getId(), imageAttached);

                    }
                });
            } else
                cameraIcon.setVisibility(View.GONE);

            btnText.setText(eBean.getName());
            v.setTag(eBean);
            return v;
        }
    }

    /**
     * Asks whether to look up an address for the current position. On Yes, the location permission
     * is requested when missing. The request is asynchronous, and the same click goes on to
     * addAddressinDataBase when a network is available; otherwise the dialog stays open with an
     * error.
     */
    protected void showDialodAddAddress() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle("Would You like to Pinpoint your location?")
                .setMessage("JSA Would Like to Use Your Current Location")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                int hasPermission = ContextCompat.checkSelfPermission(JSACreateActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                                if (hasPermission != PackageManager.PERMISSION_GRANTED) {       // hasPermission == -1
                                    ActivityCompat.requestPermissions(JSACreateActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                                }
                                if (isNetworkAvailable(JSACreateActivity.this)) {
                                    addAddressinDataBase();
                                    dialog.dismiss();
                                } else {
                                    Utils.openErrorDialog(JSACreateActivity.this,
                                            "Please Connect to Internet");
                                }
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Static, so the coordinates of the last lookup are shared across instances; the map button
     * reads them.
     */
    public static double latitude;
    public static double longitude;
    ProgressDialog progressDialog;

    /**
     * Reads the current position, shows a progress dialog and starts an address lookup. The result
     * arrives in GeocoderHandler, which dismisses the dialog on a message with what equal to 1.
     */
    protected void addAddressinDataBase() {
        LocationUpdateManager loc = new LocationUpdateManager(
                JSACreateActivity.this);
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();

        progressDialog = ProgressDialog.show(this, "", "Please wait", true);
        if (isNetworkAvailable(JSACreateActivity.this)) {
            AddressParser.getAddressFromLocation(latitude, longitude,
                    getApplicationContext(), new GeocoderHandler());
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, "Please Connect to Internet",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the lookup result on the thread that created it. Only what 1 is handled: a
     * non-blank address opens showDialogCurrentLocation, and a blank or null one shows Address Not
     * Found.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message inputMessage) {

            Bundle addressBundle = inputMessage.getData();
            Log.d("", addressBundle.getString("address"));

            switch (inputMessage.what) {
                case 1:
                    workAreaAddress = addressBundle.getString("address");
                    progressDialog.dismiss();
                    // The address is trimmed only for the emptiness test; the untrimmed text is
                    // shown and later stored.
                    if (workAreaAddress != null
                            && workAreaAddress.trim().length() > 0) {
                        showDialogCurrentLocation(workAreaAddress);
                    } else {
                        Utils.openErrorDialog(JSACreateActivity.this,
                                "Address Not Found");
                    }
                    break;
                default:
                    super.handleMessage(inputMessage);
            }
        }
    }

    /**
     * Remembers which hazard the photo belongs to, then offers camera or gallery; the results
     * arrive in onActivityResult. The temp file name joins step and hazard, so step 12 and hazard
     * 4 give "12_4.tmp". A third entry, offered when an image is already attached, removes it.
     */
    private void addHazardImage(int hazardid, boolean imageAttached) {
        selectedHazard = hazardid;
        fileNameHazard = selectedJobStep + "_" + hazardid + ".tmp";
        // Two entries, or three when an image is already attached. The switch below uses the entry
        // index, and the toast echoes the chosen label.
        int itemSize = 2;
        if (imageAttached)
            itemSize = 3;
        final CharSequence[] items = new CharSequence[itemSize];
        items[0] = "Take a photo with camera";
        items[1] = "Pick from gallery";
        if (itemSize == 3)
            items[2] = "Remove image";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select photo source");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        // EXTRA_OUTPUT makes the camera write the full image to the temp file.
                        // onActivityResult reads it back by fileNameHazard rather than from the
                        // result intent.
                        Intent intent = new Intent(
                                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(AppProperties.getTempFile(
                                        getApplicationContext(), fileNameHazard)));
                        startActivityForResult(intent, RESULT_TAKEPHOTO);
                        break;
                    case 1:
                        Intent i = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(i, RESULT_GALLERYPHOTO);

                        break;
                    // Removal happens at once, without a result round trip.
                    case 2:
                        hazardsDao.deleteTempImage(selectedHazard, selectedJobStep);
                        refreshHazards();
                        break;
                }

                Toast.makeText(getApplicationContext(), items[item],
                        Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * op 0 previews, op 1 saves and op 2 completes. Without the save-and-email right only preview
     * runs, and other ops show the purchase dialog. ops 1 and 2 require company, site, work area,
     * activity name and date, all reported with the same message. The form is then packed into a
     * JSABean; preview opens directly, while saves ask for confirmation.
     */
    protected void saveAndContinue(int op) {
        boolean canSave = AppProperties.canSaveAndEmail(this);
        if (!canSave && op != 0) {
            Utils.showPurchaseDialog(this);
        } else {
            LabelValueBean selectedCompanyLvb = (LabelValueBean) spnCompanyName
                    .getSelectedItem();
            LabelValueBean selectedSiteLvb = (LabelValueBean) spnSite
                    .getSelectedItem();
            LabelValueBean selectedWorkAreaLvb = (LabelValueBean) spnWorkArea
                    .getSelectedItem();
            LabelValueBean selectedWrittenByLvb = (LabelValueBean) spnJsaWrittenBy
                    .getSelectedItem();
            String msg = "Please enter the basic information of Company / Site / Work Area / Activity Name & the Date to Save a Draft version of this JSA.";
            if (op == 1 || op == 2) {
                if (AppProperties.isNull(selectedCompanyLvb.getValue())) {
                    Utils.openErrorDialog(getDialogContext(), msg);
                    return;
                }
                if (AppProperties.isNull(selectedSiteLvb.getValue())) {
                    Utils.openErrorDialog(getDialogContext(), msg);
                    return;
                }

                if (AppProperties.isNull(selectedWorkAreaLvb.getValue())) {
                    Utils.openErrorDialog(getDialogContext(), msg);
                    return;
                }

                if (AppProperties.isNull(Utils.getText(etActivity))) {
                    Utils.openErrorDialog(getDialogContext(), msg);
                    return;
                }
                if (AppProperties.isNull(Utils.getText(edt_select_date))) {
                    Utils.openErrorDialog(getDialogContext(), msg);
                    return;
                }
            }

            // Placeholder rows have value "" and go through getInteger with default 0, so a
            // preview of an empty form carries that default for its ids.
            int company_id = AppProperties.getInteger(
                    selectedCompanyLvb.getValue(), 0);
            int site_id = AppProperties.getInteger(selectedSiteLvb.getValue(),
                    0);
            int work_area_id = AppProperties.getInteger(
                    selectedWorkAreaLvb.getValue(), 0);

            // prepare other variablex
            String activity_name = Utils.getText(etActivity);
            String work_permit = Utils.getText(etPermit);
            if (AppProperties.isNull(work_permit))
                work_permit = "Not Applicable";
            String jsa_date = Utils.getText(edt_select_date);
            int written_by = AppProperties.getInteger(
                    selectedWrittenByLvb.getValue(), 0);
            final JSABean jBean = new JSABean();
            jBean.setCompanyId(company_id);
            jBean.setSiteId(site_id);
            jBean.setWorkAreaId(work_area_id);
            jBean.setWrittenBy(written_by);
            jBean.setActivityName(activity_name);
            jBean.setWorkPermitNum(work_permit);
            // An empty date text is kept empty. Otherwise the date comes from mYear, mMonth and
            // mDay, joined with '-' in year-month-day order to match the "yyyy-MM-dd" pattern that
            // saveNewRecord and populateScreenData parse.
            if ("".equals(jsa_date))
                jBean.setJsaDate(jsa_date);
            else
                jBean.setJsaDate(this.mYear
                        + "-"
                        + AppProperties.getDateTimeZero(this.mMonth)
                        + "-"
                        + AppProperties.getDateTimeZero(this.mDay));

            // Preview passes the unsaved bean with isPreviewOnly true; this path writes nothing.
            if (op == 0) {
                Intent i = new Intent(this, JSAPreviewActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("jsaBean", jBean);
                b.putBoolean("isPreviewOnly", true);
                b.putString("fromScreen", "create");
                i.putExtras(b);
                startActivity(i);

            } else if(op == 1 || op == 2){
                // A complete form asks a question that depends on the op: op 1 confirms saving as
                // "I", op 2 confirms saving as "C".
                boolean isComplete = checkIsComplete();
                if (isComplete) {
                    String op1msg = "To move the JSA in Saved JSAs area press JSA Completed button, otherwise the JSA will be moved to the Incomplete JSAs area. Do you still want to proceed?";
                    if (op == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getDialogContext());
                        builder.setMessage(op1msg).setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        proceedSaveOrInsert(jBean, op, "I");

                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Action for "Cancel"
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    // its for complete
                    String op2msg = "Do all team members understand work process? "
                            + "Your ticking of this box is confirmation that key operators on this task are competent and confident.";
                    if (op == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getDialogContext());
                        builder.setMessage(op2msg).setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        proceedSaveOrInsert(jBean, op, "C");
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Action for "Cancel"
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } else {
                    // For either op, an incomplete form is saved with status "I" once confirmed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getDialogContext());
                    builder.setMessage(
                            "The JSA is incomplete do you still want to save it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // load the data from Temp Table and insert
                                    // records in respective tables
                                    proceedSaveOrInsert(jBean, op, "I");

                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Action for "Cancel"
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

        }
    }

    /**
     * Updates an edited JSA and inserts a new one otherwise. The sync service then starts,
     * whatever the save returned.
     */
    private void proceedSaveOrInsert(final JSABean jBean, int op,
                                     String jsaCompleteness) {
        if (isEditMode)
            updateRecord(jBean, op, jsaCompleteness);
        else
            saveNewRecord(jBean, op, jsaCompleteness);
        if (AppProperties.isSyncRequired(this)) {
            Intent syncService = new Intent(this, SyncService.class);
            startService(syncService);
        }

    }

    /**
     * Complete means a JSA writer is chosen, at least one team member and one job step exist, and
     * every step has a responsible member, a risk level above 0, and at least one hazard, one
     * consequence and one control. Key tasks are not required. Responsibility and risk are read
     * from the in-memory step beans, which the responsibility listener and onActivityResult update
     * together with the temp rows.
     */
    private boolean checkIsComplete() {
        // Steps are checked in list order, and the loop stops at the first one missing something,
        // so the DB is queried only up to that step.
        boolean isComplete = false;
        int currentMember = AppProperties.getInteger(currentlySelectedWrittenBy, 0);
        if (currentMember != 0) {
            // FOR MEMBERS TEMPORARY
            if (teamListSeleted != null && teamListSeleted.size() > 0) {
                // FOR JOB STEPS TEMPORARY
                if (selectedJobSteps != null && selectedJobSteps.size() > 0) {
                    ArrayList<Step3Bean> hTemp = null, cTemp = null, sTemp = null;
                    isComplete = true;
                    for (JobStepsBean jobstep : selectedJobSteps) {
                        if (jobstep.getTeamMemberId() == 0) {
                            isComplete = false;
                            break;
                        } else {
                            if (jobstep.getRiskMatrixValue() <= 0) {
                                isComplete = false;
                                break;
                            }
                        }
                        hTemp = hazardsDao.getTempData(jobstep.getId());
                        if (hTemp == null || hTemp.size() <= 0) {
                            isComplete = false;
                            break;
                        } else {
                            cTemp = consequencesDao.getTempData(jobstep.getId());
                            if (cTemp == null || cTemp.size() <= 0) {
                                isComplete = false;
                                break;
                            } else {
                                sTemp = controlsDao.getTempData(jobstep.getId());
                                if (sTemp == null || sTemp.size() <= 0) {
                                    isComplete = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else
            isComplete = false;
        return isComplete;
    }

    /**
     * Inserts the JSA, then copies the temp rows into final rows tied to it. The name joins, with
     * '-', the date as yyMMdd, the work area name and the activity name: work area "Yard" and
     * activity "Lift" give "<yyMMdd>-Yard-Lift". Company, site, work area and writer names are
     * stored next to their ids.
     */
    private void saveNewRecord(JSABean jBean, int op, String jsaCompleteness) {
        // prepare the JSA NAME as follows
        String jsaName = AppProperties.changeDateFormat(jBean.getJsaDate(),
                "yyyy-MM-dd", "yyMMdd");
        jsaName += "-" + wDao.getNameById(jBean.getWorkAreaId());
        jsaName += "-" + jBean.getActivityName();
        String creatorId = AppProperties.getUserId(this, "-1");
        long jsaId = jsaDao.insertData(jsaName, jBean.getCompanyId(),
                cDao.getNameById(jBean.getCompanyId()), jBean.getSiteId(),
                sDao.getNameById(jBean.getSiteId()), jBean.getWorkAreaId(),
                wDao.getNameById(jBean.getWorkAreaId()), this.gpsAddress,
                jBean.getActivityName(), jBean.getWorkPermitNum(),
                jBean.getJsaDate(), jBean.getWrittenBy(),
                teamDao.getNameById(jBean.getWrittenBy()), jsaCompleteness,
                creatorId);
        // A failed insert, giving an id of 0 or less, writes no children and shows Save Failed.
        if (jsaId > 0) {
            // Copies the temp team rows under key 0 to final rows for jsaId.
            teamDao.insertDataFinal(0, jsaId);
            ArrayList<JobStepsBean> tempStepsList = jobStepDao
                    .getTempData(0);
            if (tempStepsList != null) {
                long newStepId;
                // Each temp step becomes a final step row with its risk level, responsible member
                // id and member name. Its children are then copied from the temp rows keyed by the
                // master step id to the new final step id. A step whose insert fails loses its
                // children.
                for (JobStepsBean jobStepsBean : tempStepsList) {
                    newStepId = jobStepDao.insertDataFinal(
                            jobStepsBean.getId(),
                            jsaId,
                            jobStepsBean.getRiskMatrixValue(),
                            jobStepsBean.getTeamMemberId(),
                            teamDao.getNameById(jobStepsBean
                                    .getTeamMemberId()),
                            jobStepsBean.getName());
                    if (newStepId > 0) {
                        hazardsDao.insertDataFinal(jobStepsBean.getId(),
                                newStepId);
                        keyTasksDao.insertDataFinal(jobStepsBean.getId(),
                                newStepId);
                        consequencesDao.insertDataFinal(
                                jobStepsBean.getId(), newStepId);
                        controlsDao.insertDataFinal(jobStepsBean.getId(),
                                newStepId);
                    }
                }

            }

        }
        // SHOW PREVIEW
        if (jsaId > 0) {
            // op 2 opens the saved JSA as read back from the table, not the form bean. serverSync
            // is set false before finishing on both the op 2 and op 1 paths.
            if (op == 2) {
                Intent i = new Intent(this, JSAPreviewActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("isPreviewOnly", false);
                b.putString("fromScreen", "create");
                b.putSerializable("jsaBean", jsaDao.getById(jsaId));
                i.putExtras(b);
                startActivity(i);
                AppSharedPreference.putBoolean(getApplicationContext(),
                        "serverSync", false);
                finish();
            } else if (op == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getDialogContext());
                builder.setMessage(
                        "This JSA has now been moved to the Incomplete JSAs Area, available from the Main Menu")
                        .setCancelable(false)
                        .setPositiveButton("  OK  ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                AppSharedPreference.putBoolean(
                                        getApplicationContext(), "serverSync",
                                        false);
                                finish();

                            }
                        });
                builder.create().show();
            }
        } else {
            Utils.openErrorDialog(getDialogContext(),
                    "Save Failed! \nTry again later!");
        }
    }

    /**
     * Updates the JSA in place, then replaces its final children: all final rows of this JSA are
     * cleared and rebuilt from the temp tables, the same way saveNewRecord builds them.
     */
    private void updateRecord(JSABean jBean, int op, String jsaCompleteness) {
        // The id comes from the bean passed in the intent; jBean is built from the form and has no
        // id set.
        int jsaId = editableJSA.getId();
        jsaDao.updateData(jsaId, jBean.getCompanyId(),
                cDao.getNameById(jBean.getCompanyId()), jBean.getSiteId(),
                sDao.getNameById(jBean.getSiteId()), jBean.getWorkAreaId(),
                wDao.getNameById(jBean.getWorkAreaId()), this.gpsAddress,
                jBean.getActivityName(), jBean.getWorkPermitNum(),
                jBean.getJsaDate(), jBean.getWrittenBy(),
                teamDao.getNameById(jBean.getWrittenBy()), jsaCompleteness);
        if (jsaId > 0) {
            // updated the main JSA now update other table with JSA ID and
            // status
            teamDao.clearDataFinal(jsaId);
            hazardsDao.clearDataFinal(jsaId);
            keyTasksDao.clearDataFinal(jsaId);
            consequencesDao.clearDataFinal(jsaId);
            controlsDao.clearDataFinal(jsaId);
            jobStepDao.clearDataFinal(jsaId);

            teamDao.insertDataFinal(0, jsaId);
            ArrayList<JobStepsBean> tempStepsList = jobStepDao
                    .getTempData(0);

            if (tempStepsList != null) {
                long newStepId;
                for (JobStepsBean jobStepsBean : tempStepsList) {
                    newStepId = jobStepDao.insertDataFinal(jobStepsBean.getId(),
                            jsaId, jobStepsBean.getRiskMatrixValue(), jobStepsBean
                                    .getTeamMemberId(), teamDao
                                    .getNameById(jobStepsBean.getTeamMemberId()),
                            jobStepsBean.getName());
                    if (newStepId > 0) {
                        hazardsDao.insertDataFinal(jobStepsBean.getId(),
                                newStepId);
                        keyTasksDao.insertDataFinal(jobStepsBean.getId(),
                                newStepId);
                        consequencesDao.insertDataFinal(jobStepsBean.getId(),
                                newStepId);
                        controlsDao.insertDataFinal(jobStepsBean.getId(),
                                newStepId);
                    }
                }

            }

        }

        if (jsaId > 0) {

            if (op == 2) {
                Intent i = new Intent(this, JSAPreviewActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("isPreviewOnly", false);
                b.putString("fromScreen", "create");
                b.putSerializable("jsaBean", jsaDao.getById(jsaId));
                i.putExtras(b);
                startActivity(i);
                AppSharedPreference.putBoolean(getApplicationContext(),
                        "serverSync", false);
                finish();
            } else if (op == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getDialogContext());
                builder.setMessage(
                        "This JSA has now been moved to the Incomplete JSAs Area, available from the Main Menu")
                        .setCancelable(false)
                        .setPositiveButton("  OK  ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                // Unlike saveNewRecord, op 1 here returns RESULT_OK with status
                                // "changed" to the caller; op 2 finishes without setting a result.
                                Bundle conData = new Bundle();
                                conData.putString("status", "changed");
                                Intent intent = new Intent();
                                intent.putExtras(conData);
                                setResult(RESULT_OK, intent);
                                AppSharedPreference.putBoolean(
                                        getApplicationContext(), "serverSync",
                                        false);
                                finish();

                            }
                        });
                builder.create().show();
            }
        } else {
            Utils.openErrorDialog(getDialogContext(),
                    "Save Failed! \nTry again later!");
        }

    }

    /**
     * Set by addHazardImage and read when the photo result arrives. selectedJobStep -1 means no
     * current step; every per-step action and refresh uses it.
     */
    String fileNameHazard = "";
    int selectedHazard = 0, selectedJobStep = -1;
    JSABean editableJSA;

    /**
     * Fills the form from editableJSA. Status "S" first recreates missing master records from the
     * stored names. Both paths then copy the header values, fill the temp tables from the stored
     * rows and rebuild the lists.
     */
    private void populateScreenData() {
        // POPULATE MAIN JSA DETAILS
        if ("S".equals(editableJSA.getJsaStatus())) {

            // Reassigned because populateTempTablesForEditOfSaved may replace the company, site,
            // work area and writer ids with newly created records.
            editableJSA = populateTempTablesForEditOfSaved(
                    editableJSA.getId(), editableJSA);
            this.selectedCompany = AppProperties.getString(
                    editableJSA.getCompanyId(), "0");
            this.selectedSite = AppProperties.getString(
                    editableJSA.getSiteId(), "0");
            this.selectedWorkArea = AppProperties.getString(
                    editableJSA.getWorkAreaId(), "0");
            this.gpsAddress = editableJSA.getAddress();
            etActivity.setText(AppProperties.NVL(editableJSA.getActivityName()));
            etPermit.setText(AppProperties.NVL(editableJSA.getWorkPermitNum()));
            edt_select_date.setText(AppProperties.changeDateFormat(editableJSA
                    .getJsaDate(), "yyyy-MM-dd", "dd MMM yy"));
            currentlySelectedWrittenBy = AppProperties.getString(
                    editableJSA.getWrittenBy(), "0");
            // POPULATE TEMP TABLES FOR EDITS
            jsaDao.populateTempTablesForEdit(editableJSA.getId());

        } else {

            this.selectedCompany = AppProperties.getString(
                    editableJSA.getCompanyId(), "0");
            this.selectedSite = AppProperties.getString(
                    editableJSA.getSiteId(), "0");
            this.selectedWorkArea = AppProperties.getString(
                    editableJSA.getWorkAreaId(), "0");
            this.gpsAddress = editableJSA.getAddress();
            etActivity.setText(AppProperties.NVL(editableJSA.getActivityName()));
            etPermit.setText(AppProperties.NVL(editableJSA.getWorkPermitNum()));
            edt_select_date.setText(AppProperties.changeDateFormat(editableJSA
                    .getJsaDate(), "yyyy-MM-dd", "dd MMM yy"));
            currentlySelectedWrittenBy = AppProperties.getString(
                    editableJSA.getWrittenBy(), "0");
            // POPULATE TEMP TABLES FOR EDITS
            jsaDao.populateTempTablesForEdit(editableJSA.getId());
        }
        // Saving reads the date from mYear, mMonth and mDay, so they take the stored date too.
        String[] ymd = AppProperties.NVL(editableJSA.getJsaDate()).split("-");
        // A stored date in "yyyy-MM-dd" splits into three parts, each parsed by getInteger with
        // the current value as default. Any other shape keeps today's values.
        if (ymd.length == 3) {
            mYear = AppProperties.getInteger(ymd[0], mYear);
            mMonth = AppProperties.getInteger(ymd[1], mMonth);
            mDay = AppProperties.getInteger(ymd[2], mDay);
        }

        // Order: ticked members first, so both spinners can select the writer. Then steps, which
        // make the first step current and set its responsibility and risk. Then the company
        // spinners reselect from the fields set above, and finally the first step's child lists
        // load.
        prepareTeamMemebersListView();
        // FILL TEAM RELATED SPINNERS//
        refreshTeamRelatedSpinners();
        // Fill job steps
        refreshJobSteps();

        // FILL COMPANY, SITE AND WORK AREA SPINNERS
        this.populateCompanyListItems();

        // FILL KEY TASKS, HAZARDS, CONSEQUENCES AND SAFETY CONTROLS
        refreshKeyTasks();
        refreshHazards();
        refreshConsequences();
        refreshControls();

    }

    /**
     * Applies a template JSON off the UI thread. onPreExecute shows a progress dialog and builds a
     * private set of DAOs that shadow the activity's. doInBackground clears or fills the step temp
     * tables, and onPostExecute refreshes the lists on success or shows an error.
     */
    public class PopulateTemplateTask extends
            AsyncTask<String, Void, Void> {

        ProgressDialog pd;
        CompanyDao cDao;
        TeamMemberDao teamDao;
        JobStepDao jobStepDao;
        KeyTasksDao keyTasksDao;
        HazardsDao hazardsDao;
        ConsequencesDao consequencesDao;
        ControlsDao controlsDao;
        JSADao jsaDao;
        CommonDao commonDao;
        SitesDao sDao;
        WorkAreaDao wDao;
        JobRoleDao rolesDao;

        /**
         * error starts at 1, and both flags change only when the work ends without an exception
         * escaping. populateTemplateData catches its own exceptions, so a failure inside it still
         * reports success here.
         */
        int error = 1;
        boolean status = false;

        @Override
        protected void onPreExecute() {

            pd = ProgressDialog.show(JSACreateActivity.this, "",
                    "Please wait...", true, false);

            cDao = new CompanyDao(getApplicationContext());
            sDao = new SitesDao(getApplicationContext());
            wDao = new WorkAreaDao(getApplicationContext());
            rolesDao = new JobRoleDao(getApplicationContext());
            teamDao = new TeamMemberDao(getApplicationContext());
            jobStepDao = new JobStepDao(getApplicationContext());
            keyTasksDao = new KeyTasksDao(getApplicationContext());
            hazardsDao = new HazardsDao(getApplicationContext());
            consequencesDao = new ConsequencesDao(getApplicationContext());
            controlsDao = new ControlsDao(getApplicationContext());
            jsaDao = new JSADao(getApplicationContext());
            commonDao = new CommonDao(getApplicationContext());
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // clear the temp tables before filling them
                String json = params[0];
                // An empty template clears the step temp tables and still counts as success, so
                // the lists refresh to empty.
                if (AppProperties.isNull(json)) {

                    jobStepDao.clearTempTable();
                    keyTasksDao.clearTempTable();
                    hazardsDao.clearTempTable();
                    consequencesDao.clearTempTable();
                    controlsDao.clearTempTable();
                    error = 0;
                    status = true;
                } else {

                    // Gson maps the JSON onto TemplatesBean. Each of its steps names a step and
                    // lists its key tasks, hazards, consequences and controls by name.
                    Gson gson = new Gson();
                    TemplatesBean aBean = gson.fromJson(json,
                            TemplatesBean.class);
                    this.populateTemplateData(aBean);
                    error = 0;
                    status = true;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            pd.dismiss();

            // On success the step lists are rebuilt. refreshJobSteps makes the template's first
            // step current before the per-step lists load.
            if (error != 1 && status) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        refreshJobSteps();
                        refreshKeyTasks();
                        refreshHazards();
                        refreshConsequences();
                        refreshControls();
                        Toast.makeText(JSACreateActivity.this,
                                "Data Populated",
                                Toast.LENGTH_SHORT).show();

                    }

                });

            } else {
                Utils.openErrorDialogWithTitle(JSACreateActivity.this, "",
                        "Please try again later!");
            }

            super.onPostExecute(result);
        }

        /**
         * Clears the step temp tables, then handles each template step. It finds an active master
         * step by name or creates one, stores it under key 0, and links each named child to it the
         * same way. Example: a hazard name with no active record creates a hazard with
         * GROUP_ID_OTHERS and the field groupId, then inserts the pair (hazard id, step id). An
         * empty step list returns early, leaving the tables cleared and skipping sync.
         */
        private void populateTemplateData(TemplatesBean aBean) {
            if (aBean != null) {

                try {
                    // populate the temp tables fresh.
                    jobStepDao.clearTempTable();
                    keyTasksDao.clearTempTable();
                    hazardsDao.clearTempTable();
                    consequencesDao.clearTempTable();
                    controlsDao.clearTempTable();

                    // fill job steps first

                    ArrayList<TemplateStepsBean> tempJobStep = aBean.getSteps();
                    if (tempJobStep != null && tempJobStep.size() > 0) {
                        int stepId;
                        for (TemplateStepsBean stepBean : tempJobStep) {

                            // Only records with status 'A' are reused; a lookup result of 0 or
                            // less means none was found.
                            stepId = commonDao.getColumnValueInt(
                                    JobStepDao.TABLE_NAME, "id", "name='" + escapeSql(stepBean.getName()) + "' AND status='A' ");
                            if (stepId <= 0) {
                                long jobStepId = jobStepDao.insertData(null,
                                        stepBean.getName(),
                                        "2010-01-01T00:00:00.000Z", "No",
                                        ownerKey, userIdKc, groupId);
                                stepId = (int) jobStepId;
                            }
                            // Template steps are stored under key 0, like steps chosen in the
                            // picker, and their children under the master step id. This is the
                            // layout that every refresh method and the save code read.
                            jobStepDao.insertTempData(stepId, 0);

                            ArrayList<String> tempKeyTask = stepBean
                                    .getKeyTasks();
                            ArrayList<String> tempHazards = stepBean
                                    .getHazards();
                            ArrayList<String> tempConsequences = stepBean
                                    .getConsequences();
                            ArrayList<String> tempSafetyControl = stepBean
                                    .getSafetyControls();

                            // FILL KEY TASKS FOR THIS
                            if (tempKeyTask != null && tempKeyTask.size() > 0) {
                                for (String keyTask : tempKeyTask) {
                                    int recId = commonDao
                                            .getColumnValueInt(
                                                    KeyTasksDao.TABLE_NAME,
                                                    "id",
                                                    "name='" + escapeSql(keyTask) + "' AND status='A' ");
                                    if (recId <= 0) {
                                        long id = keyTasksDao.insertData(
                                                null, keyTask,
                                                "2010-01-01T00:00:00.000Z", "No",
                                                ownerKey, userIdKc, groupId);
                                        recId = (int) id;
                                    }
                                    keyTasksDao.insertTempData(recId,
                                            stepId);
                                }
                            }

                            // FILL HAZARDS FOR THIS
                            if (tempHazards != null && tempHazards.size() > 0) {
                                for (String dataName : tempHazards) {
                                    int recId = commonDao
                                            .getColumnValueInt(
                                                    HazardsDao.TABLE_NAME,
                                                    "id",
                                                    "name='" + escapeSql(dataName) + "' AND status='A' ");
                                    if (recId <= 0) {
                                        long id = hazardsDao.insertData(
                                                null,
                                                dataName,
                                                HazardsDao.GROUP_ID_OTHERS,
                                                "2010-01-01T00:00:00.000Z", "No",
                                                ownerKey, userIdKc, groupId);
                                        recId = (int) id;
                                    }
                                    hazardsDao.insertTempData(recId,
                                            stepId);
                                }
                            }

                            // FILL CONSEQUENCES FOR THIS
                            if (tempConsequences != null
                                    && tempConsequences.size() > 0) {
                                for (String dataName : tempConsequences) {
                                    int recId = commonDao
                                            .getColumnValueInt(
                                                    ConsequencesDao.TABLE_NAME,
                                                    "id",
                                                    "name='" + escapeSql(dataName) + "' AND status='A' ");
                                    if (recId <= 0) {
                                        long id = consequencesDao.insertData(
                                                null,
                                                dataName,
                                                ConsequencesDao.GROUP_ID_OTHERS,
                                                "2010-01-01T00:00:00.000Z", "No",
                                                ownerKey, userIdKc, groupId);
                                        recId = (int) id;
                                    }
                                    consequencesDao.insertTempData(
                                            recId, stepId);
                                }
                            }

                            // FILL CONTROLS FOR THIS
                            if (tempSafetyControl != null
                                    && tempSafetyControl.size() > 0) {
                                for (String dataName : tempSafetyControl) {
                                    int recId = commonDao
                                            .getColumnValueInt(
                                                    ControlsDao.TABLE_NAME,
                                                    "id",
                                                    "name='" + escapeSql(dataName) + "' AND status='A' ");
                                    if (recId <= 0) {
                                        long id = controlsDao.insertData(
                                                null,
                                                dataName,
                                                ControlsDao.GROUP_ID_OTHERS,
                                                "2010-01-01T00:00:00.000Z", "No",
                                                ownerKey, userIdKc, groupId);
                                        recId = (int) id;
                                    }
                                    controlsDao
                                            .insertTempData(recId, stepId);
                                }
                            }

                        }

                    } else {
                        // nothing to populate, skip the sync as well
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sync starts whenever a non-empty template was processed, even if an exception
                // cut it short.
                if (AppProperties.isSyncRequired(JSACreateActivity.this)) {
                    Intent syncService = new Intent(JSACreateActivity.this,
                            SyncService.class);
                    startService(syncService);
                }
            }

        }
    }

    /**
     * Confirms discarding the form. On Ok it inspects up to ten running tasks for one whose top
     * activity is HomeActivity, and starts HomeActivity when none is. It then clears serverSync
     * and finishes. An exception is only logged, and the activity then stays.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());
        builder.setMessage("All the data will be lost.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    ActivityManager am;
                    am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
                    boolean alreadyExists = false;
                    for (ActivityManager.RunningTaskInfo aTaskList : taskList) {
                        if (aTaskList.numActivities > 0 && aTaskList.topActivity.getClassName().equals(HomeActivity.class.getName())) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    Log.i("IBLOG", "This is last activity in the stack");
                    if (!alreadyExists) {
                        Intent homeIntent = new Intent(JSACreateActivity.this, HomeActivity.class);
                        startActivity(homeIntent);
                    }
                    AppSharedPreference.putBoolean(getApplicationContext(), "serverSync", false);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Recursively sets a touch listener on every view. Touching anything other than a text field
     * hides the keyboard and makes etActivity and etPermit non-focusable, which drops their focus.
     * Touching a text field makes it focusable again so it can take input. Both listeners return
     * false, so normal touch handling still runs.
     */
    public void setupUI(View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(JSACreateActivity.this);
                    etActivity.setFocusable(false);
                    etPermit.setFocusable(false);
                    return false;
                }
            });

        } else {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * With no focused view, getCurrentFocus returns null; the resulting exception is swallowed, so
     * the call then does nothing.
     */
    public void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity
                            .getCurrentFocus().getWindowToken(),
                    0);
        } catch (Exception ex) {
        }
    }

    /**
     * Same walk as setupUI, but it only hides the keyboard; text fields are not made
     * non-focusable.
     */
    public void setupJobStepUI(View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(JSACreateActivity.this);
                    return false;
                }
            });

        } else {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupJobStepUI(innerView);
            }
        }
    }

    /**
     * Prepares a saved JSA for editing when its stored names no longer match active master
     * records. For each missing company, work area, site, role, member, step, key task, hazard,
     * consequence or control, a master record is created and the JSA or final rows are repointed
     * to it. Example: a stored site name with no active site gets a new site, the JSA's site_id is
     * set to it, and the returned bean carries the new id. Errors are only logged; the bean is
     * returned as updated so far.
     */
    public JSABean populateTempTablesForEditOfSaved(int jId,
                                                    JSABean mJSA) {
        try {
            ArrayList<TeamMemberBean> tempTeamList = teamDao
                    .getFinalDataToEdit(jId);
            ArrayList<JobStepsBean> tempJobStep = jobStepDao.getFinalData(
                    jId, "S");

            // Names are passed through escapeSql before going into the where clauses, and a record
            // counts as present only with status 'A'.
            if (!commonDao.alreadyExists(CompanyDao.TABLE_NAME, "name='" + escapeSql(mJSA.getCompanyName()) + "' AND status='A' ")) {

                long id = cDao.insertData(null, mJSA.getCompanyName(),
                        "2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc,
                        groupId);
                if (id > 0) {
                    commonDao.updateTableFieldSync(JSADao.TABLE_NAME,
                            "company_id", String.valueOf(id), "id=" + jId);
                    mJSA.setCompanyId((int) id);

                }
            }

            if (!commonDao.alreadyExists(WorkAreaDao.TABLE_NAME, "name='" + escapeSql(mJSA.getWorkAreaName()) + "'  AND status='A' ")) {
                long id = wDao.insertData(null, mJSA.getWorkAreaName(),
                        "2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc,
                        groupId);
                if (id > 0) {
                    commonDao.updateTableFieldSync(JSADao.TABLE_NAME,
                            "work_area_id", String.valueOf(id), "id=" + jId);
                    mJSA.setWorkAreaId((int) id);
                }
            }
            if (!commonDao.alreadyExists(SitesDao.TABLE_NAME, "name='" + escapeSql(mJSA.getSiteName()) + "' AND status='A' ")) {
                long id = sDao.insertData(null, mJSA.getSiteName(),
                        "2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc,
                        groupId);
                if (id > 0) {
                    commonDao.updateTableFieldSync(JSADao.TABLE_NAME,
                            "site_id", String.valueOf(id), "id=" + jId);
                    mJSA.setSiteId((int) id);

                }
            }
            // UPDATE THE TEAM MEMBERS AND JOB ROLES
            // A bean's id is its person_id (getFinalDataToEdit), so the final rows are matched by
            // person_id and this jsa_id.
            for (TeamMemberBean teamBean : tempTeamList) {

                // A member's role name is read from getStatus. A missing role is recreated and set
                // on the member's final row and bean before the member itself, so a recreated
                // member record gets the new role id.
                if (!commonDao.alreadyExists(JobRoleDao.TABLE_NAME, "name='" + escapeSql(teamBean.getStatus()) + "' AND status='A' ")) {
                    long id = rolesDao.insertData(null, teamBean.getStatus(),
                            "2010-01-01T00:00:00.000Z", "No", ownerKey,
                            userIdKc, groupId);
                    if (id > 0) {
                        commonDao.updateTableFieldSync(
                                TeamMemberDao.TABLE_NAME_FINAL, "role_id",
                                String.valueOf(id), "person_id=" + teamBean.getId() + " AND jsa_id=" + jId);
                        teamBean.setRole_id(String.valueOf(id));

                    }
                }

                // A missing member is recreated and the final rows are repointed: this JSA's team
                // row, the writer when the names match, and each step whose responsible member has
                // this name.
                if (!commonDao.alreadyExists(TeamMemberDao.TABLE_NAME,
                        "name='" + escapeSql(teamBean.getName()) + "' AND status='A' ")) {
                    long id = teamDao.insertData(null, teamBean.getName(),
                            teamBean.getRole_id(), "2010-01-01T00:00:00.000Z",
                            "No", ownerKey, userIdKc, groupId);
                    if (id > 0) {
                        commonDao.updateTableFieldSync(
                                TeamMemberDao.TABLE_NAME_FINAL, "person_id",
                                String.valueOf(id), "person_id=" + teamBean.getId() + " AND jsa_id=" + jId);
                        if (mJSA.getWrittenByName().equals(teamBean.getName()))
                            mJSA.setWrittenBy((int) id);
                        for (JobStepsBean stepBean : tempJobStep) {
                            if (teamBean.getName().equals(
                                    stepBean.getTeamMemberName())) {
                                commonDao
                                        .updateTableFieldSync(
                                                JobStepDao.TABLE_NAME_FINAL,
                                                "responsible_id",
                                                String.valueOf(id), "id="
                                                        + stepBean.getId());
                            }
                        }
                    }
                }
            }
            // Steps are matched by name. A missing one is recreated, and the final step row's
            // job_step_type_id points to it.
            for (JobStepsBean stepBean : tempJobStep) {
                if (!commonDao.alreadyExists(JobStepDao.TABLE_NAME,
                        "name='" + escapeSql(stepBean.getName()) + "' AND status='A' ")) {
                    long id = jobStepDao.insertData(null,
                            stepBean.getName(), "2010-01-01T00:00:00.000Z",
                            "No", ownerKey, userIdKc, groupId);
                    if (id > 0) {
                        commonDao.updateTableFieldSync(
                                JobStepDao.TABLE_NAME_FINAL,
                                "job_step_type_id", String.valueOf(id),
                                "id=" + stepBean.getId());

                    }
                }

                // Children of the step are read from the final tables with status "S".
                ArrayList<KeyTasksBean> tempKeyTask = keyTasksDao
                        .getFinalData(stepBean.getId(), "S");
                ArrayList<Step3Bean> tempHazards = hazardsDao.getFinalData(
                        stepBean.getId(), "S");
                ArrayList<Step3Bean> tempConsequences = consequencesDao
                        .getFinalData(stepBean.getId(), "S");
                ArrayList<Step3Bean> tempSafetyControl = controlsDao.getFinalData(
                        stepBean.getId(), "S");

                for (KeyTasksBean keyBean : tempKeyTask) {
                    if (!commonDao.alreadyExists(KeyTasksDao.TABLE_NAME,
                            "name='" + escapeSql(keyBean.getName()) + "' AND status='A' ")) {
                        long id = keyTasksDao.insertData(null,
                                keyBean.getName(), "2010-01-01T00:00:00.000Z",
                                "No", ownerKey, userIdKc, groupId);
                        if (id > 0) {
                            // Final key task rows are matched by org_name across every step of
                            // this JSA, not only this one, so a name shared by several steps is
                            // repointed in one update.
                            commonDao
                                    .updateTableFieldSync(
                                            KeyTasksDao.TABLE_NAME_FINAL,
                                            "key_step_id",
                                            String.valueOf(id),
                                            " job_step_id IN(select id from tblJobStepsFinal"
                                                    + " where jsa_id=" + jId
                                                    + ") AND org_name='"
                                                    + escapeSql(keyBean.getName()) + "' ");

                        }
                    }
                }

                for (Step3Bean step3Bean : tempHazards) {
                    if (!commonDao.alreadyExists(HazardsDao.TABLE_NAME,
                            "name='" + escapeSql(step3Bean.getName()) + "' AND status='A' ")) {
                        // The hazard keeps its stored group when it parses as a number, and gets
                        // GROUP_ID_OTHERS otherwise; consequences and controls below follow the
                        // same rule.
                        long id = hazardsDao.insertData(null,
                                step3Bean.getName(), AppProperties
                                        .getInteger(step3Bean.getGroupId(),
                                                HazardsDao.GROUP_ID_OTHERS),
                                "2010-01-01T00:00:00.000Z", "No", ownerKey,
                                userIdKc, groupId);
                        if (id > 0) {
                            commonDao
                                    .updateTableFieldSync(
                                            HazardsDao.TABLE_NAME_FINAL,
                                            "hazard_type_id",
                                            String.valueOf(id),
                                            " job_step_id IN(select id from tblJobStepsFinal"
                                                    + " where jsa_id=" + jId
                                                    + ") AND org_name='"
                                                    + escapeSql(step3Bean.getName()) + "' ");

                        }
                    }
                }

                for (Step3Bean step3Bean : tempConsequences) {
                    if (!commonDao.alreadyExists(ConsequencesDao.TABLE_NAME,
                            "name='" + escapeSql(step3Bean.getName()) + "' AND status='A' ")) {
                        long id = consequencesDao.insertData(null,
                                step3Bean.getName(), AppProperties.getInteger(
                                        step3Bean.getGroupId(),
                                        ConsequencesDao.GROUP_ID_OTHERS),
                                "2010-01-01T00:00:00.000Z", "No", ownerKey,
                                userIdKc, groupId);
                        if (id > 0)
                            commonDao.updateTableFieldSync(
                                    ConsequencesDao.TABLE_NAME_FINAL,
                                    "consequence_type_id", String.valueOf(id),
                                    " job_step_id IN(select id from tblJobStepsFinal"
                                            + " where jsa_id=" + jId
                                            + ") AND org_name='"
                                            + escapeSql(step3Bean.getName()) + "' ");
                    }
                }

                for (Step3Bean step3Bean : tempSafetyControl) {
                    if (!commonDao.alreadyExists(ControlsDao.TABLE_NAME,
                            "name='" + escapeSql(step3Bean.getName()) + "' AND status='A' ")) {
                        long id = controlsDao.insertData(null,
                                step3Bean.getName(), AppProperties.getInteger(
                                        step3Bean.getGroupId(),
                                        ControlsDao.GROUP_ID_OTHERS),
                                "2010-01-01T00:00:00.000Z", "No", ownerKey,
                                userIdKc, groupId);
                        if (id > 0)
                            commonDao.updateTableFieldSync(
                                    ControlsDao.TABLE_NAME_FINAL,
                                    "control_type_id", String.valueOf(id),
                                    " job_step_id IN(select id from tblJobStepsFinal"
                                            + " where jsa_id=" + jId
                                            + ") AND org_name='"
                                            + escapeSql(step3Bean.getName()) + "' ");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Sync starts whether or not anything was created, and also when an exception stopped the
        // loop.
        if (AppProperties.isSyncRequired(JSACreateActivity.this)) {
            Intent syncService = new Intent(JSACreateActivity.this,
                    SyncService.class);
            startService(syncService);
        }
        return mJSA;
    }


    /**
     * Dialogs are built on the parent activity when this one is embedded in another, and on this
     * activity otherwise.
     */
    private Context getDialogContext() {
        Context context;
        if (getParent() != null) {
            context = getParent();
        } else {
            context = JSACreateActivity.this;
        }
        return context;
    }

    /**
     * True only when an active network exists and is both connected and available; a null
     * NetworkInfo gives false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = cm.getActiveNetworkInfo();
        if (i == null)
            return false;
        if (!i.isConnected())
            return false;
        if (!i.isAvailable())
            return false;
        return true;
    }

    // Escapes single quotes so a value can be placed inside a SQL string literal
    private static String escapeSql(String value) {
        // Null stays null, so a caller's string concatenation then yields the text null; otherwise
        // it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    String city = " ";
    String state = " ";
    /**
     * Set from the lookup result in GeocoderHandler and copied to gpsAddress when the user accepts
     * it. The No button resets it and the other address parts to a single space.
     */
    String workAreaAddress = " ";
    String countryName = " ";
    String address = " ";

    /**
     * Shows the looked-up address with four choices. Yes stamps it on the JSA through gpsAddress,
     * and No clears the lookup fields. Try again repeats the lookup when online, and Map opens the
     * stored coordinates when online.
     */
    private void showDialogCurrentLocation(final String currentAddress) {
        final String msg;

        msg = "We found you at : \n" + currentAddress + "\n\nUse this Address?";

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);

        EditText edtMsg = (EditText) dialog.findViewById(R.id.edt_msg);
        edtMsg.setText(msg);

        Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        Button btnTryAgain = (Button) dialog.findViewById(R.id.btn_try_again);
        Button btnMap = (Button) dialog.findViewById(R.id.btn_map);

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String locMsg = "Your Location has now been stamped on this JSA and will appear on final PDF copy.";
                JSACreateActivity.this.gpsAddress = workAreaAddress;
                Utils.openErrorDialog(JSACreateActivity.this, locMsg);
                dialog.dismiss();
            }
        });

        // Clearing workAreaAddress leaves gpsAddress as it was, so a previously accepted address
        // is kept.
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                address = " ";
                city = " ";
                state = " ";
                countryName = " ";
                workAreaAddress = " ";
                dialog.dismiss();
            }
        });

        // A new lookup opens a fresh dialog from GeocoderHandler, so this one is dismissed.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNetworkAvailable(JSACreateActivity.this)) {
                    addAddressinDataBase();
                    dialog.dismiss();
                } else {
                    Utils.openErrorDialog(JSACreateActivity.this,
                            "Please Connect to Internet");
                }
            }
        });

        // Uses the static latitude and longitude from the last lookup.
        btnMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNetworkAvailable(JSACreateActivity.this)) {
                    Intent i = new Intent(JSACreateActivity.this,
                            ShowMapActivity.class);
                    Bundle b = new Bundle();
                    b.putDouble("latitude", latitude);
                    b.putDouble("longitude", longitude);
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    Utils.openErrorDialog(JSACreateActivity.this,
                            "Please Connect to Internet");
                }
            }
        });

        dialog.show();

    }
}
