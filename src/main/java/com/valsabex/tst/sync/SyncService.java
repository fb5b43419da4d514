/*
 * Uploads locally changed records to the Kinvey backend in one background pass, then tells the
 * rest of the app that the pass has finished. onCreate builds one DAO per local table plus the
 * shared client, then starts a thread whose Runnable calls syncDataWithServer. That method runs
 * syncModifiedData and then syncJSA, clears the isSyncing preference, broadcasts a done status and
 * stops the service. syncModifiedData walks the modified rows of ten lookup tables, saves each row
 * to its collection, and then either deletes the local row or writes the server's metadata back
 * into it. syncJSA assembles each unsynced JSA, with its steps, tasks, hazards, consequences,
 * controls, team members and images, into one document, saves it, and then saves member signatures
 * that point at the saved document's id.
 */
package com.valsabex.tst.sync;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.kinvey.android.Client;
import com.kinvey.java.AppData;
import com.valsabex.tst.beans.CompanyBean;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.beans.JobRoleBean;
import com.valsabex.tst.beans.JobStepsBean;
import com.valsabex.tst.beans.KeyTasksBean;
import com.valsabex.tst.beans.Step3Bean;
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.common.Utils;
import com.valsabex.tst.database.CommonDao;
import com.valsabex.tst.database.CompanyDao;
import com.valsabex.tst.database.ConsequencesDao;
import com.valsabex.tst.database.ControlsDao;
import com.valsabex.tst.database.HazardsDao;
import com.valsabex.tst.database.JSADao;
import com.valsabex.tst.database.JobRoleDao;
import com.valsabex.tst.database.JobStepDao;
import com.valsabex.tst.database.KeyTasksDao;
import com.valsabex.tst.database.PlansDao;
import com.valsabex.tst.database.SitesDao;
import com.valsabex.tst.database.TeamMemberDao;
import com.valsabex.tst.database.WorkAreaDao;
import com.valsabex.tst.model.KCIdNameBean;
import com.valsabex.tst.model.KCJSABean;
import com.valsabex.tst.model.KCSignaturesBean;
import com.valsabex.tst.model.KCTeamMemberBean;
import com.valsabex.tst.model.KcJsaConsequenceBean;
import com.valsabex.tst.model.KcJsaHazardBean;
import com.valsabex.tst.model.KcJsaHazardItemBean;
import com.valsabex.tst.model.KcJsaKeyTaskBean;
import com.valsabex.tst.model.KcJsaResponsiblityBean;
import com.valsabex.tst.model.KcJsaRiskBean;
import com.valsabex.tst.model.KcJsaSafetyControlsBean;

import java.util.ArrayList;

/**
 * All sync work happens on the single thread started in onCreate. The DAO and client fields are
 * assigned before that thread starts and are then read only by the sync methods it runs.
 */
public class SyncService extends Service {

    /**
     * Each DAO field below wraps one local table. All of them are created in onCreate before the
     * sync thread starts, so the sync methods use them without null checks.
     */
    PlansDao plansDao;

    CommonDao commonDao;

    CompanyDao companyDao;

    SitesDao sitesDao;

    WorkAreaDao workAreaDao;

    JobRoleDao jobRoleDao;

    TeamMemberDao teamDao;

    JobStepDao jobStepDao;

    KeyTasksDao keyTasksDao;

    HazardsDao hazardsDao;

    ConsequencesDao consequencesDao;

    ControlsDao controlsDao;

    JSADao jsaDao;

    /**
     * Plain fields that the sync methods shown here neither read nor write.
     */
    String postResponse;

    /**
     * The client used for every collection save and every image upload in this class. It is
     * obtained once from AppProperties in onCreate.
     */
    private Client kinveyClient;

    int errorCount = 0;

    @Override
    public void onCreate() {
        // Every field the sync thread touches is assigned first, and the thread is started only at
        // the end, so the Runnable never runs against an unset DAO or client.
        plansDao = new PlansDao(getApplicationContext());
        jsaDao = new JSADao(getApplicationContext());
        commonDao = new CommonDao(getApplicationContext());
        companyDao = new CompanyDao(getApplicationContext());
        sitesDao = new SitesDao(getApplicationContext());
        workAreaDao = new WorkAreaDao(getApplicationContext());
        teamDao = new TeamMemberDao(getApplicationContext());
        jobRoleDao = new JobRoleDao(getApplicationContext());
        jobStepDao = new JobStepDao(getApplicationContext());
        keyTasksDao = new KeyTasksDao(getApplicationContext());
        hazardsDao = new HazardsDao(getApplicationContext());
        consequencesDao = new ConsequencesDao(getApplicationContext());
        controlsDao = new ControlsDao(getApplicationContext());
        kinveyClient = AppProperties.getKinveyClient(getApplicationContext());
        // The sync makes blocking network calls, so it runs on its own thread rather than on the
        // thread that calls onCreate. No reference to the thread is kept, so nothing in this class
        // joins or interrupts it.
        Thread notifyingThread = new Thread(null, mTask, "NotifyingService");
        notifyingThread.start();
    }

    @Override
    public void onDestroy() {
        // This drops any pending posts of mTask from mHandler. A sync already running on the
        // thread started in onCreate is not stopped by this call.
        mHandler.removeCallbacks(mTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns mBinder, which adds no methods of its own, so a bound client gets
        // nothing beyond the default Binder transactions.
        return mBinder;
    }

    /**
     * Created during field initialization, so it is bound to the Looper of the thread that
     * constructs the service.
     */
    final Handler mHandler = new Handler();

    // Runs the full sync on the background thread
    private Runnable mTask = new Runnable() {
        public void run() {

            syncDataWithServer();

        }
    };

    private final IBinder mBinder = new Binder() {
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Delegates straight to Binder, so every transaction code gets the default handling.
            return super.onTransact(code, data, reply, flags);
        }
    };

    /**
     * Runs the lookup-table pass before the JSA pass, then signals completion. The isSyncing flag
     * is cleared and the broadcast sent once both passes return. Each pass catches exceptions per
     * table or per JSA, so failed uploads inside those catches still reach the flag reset. The
     * broadcast reuses the generic ACTION_MAIN action with a status extra of done, so a receiver
     * has to check that extra to tell it apart. stopSelf ends the service after the single pass.
     */
    public void syncDataWithServer() {

        syncModifiedData();
        syncJSA();

        AppSharedPreference.putBoolean(this, "isSyncing", false);

        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("status", "done");
        sendBroadcast(intent);
        stopSelf();

    }


    /**
     * Uploads the changed rows of ten tables in a fixed order. Each table has its own try, so an
     * exception abandons only that table's remaining rows, and the next table still runs. Every
     * row follows the same steps: map it to a server bean, set the server id if the row has one,
     * mark a deletion with is_archived, save, then delete or update the local row from the
     * response.
     */
    private void syncModifiedData() {

        String kcUserId = AppProperties.getUserId(this);

        // Limits each query to rows owned by creator '-1' or by the current user. For a user id of
        // abc this yields " AND creatorId IN('-1','abc') ". The clause begins with AND, so each
        // QUERY_GET_MODIFIED it is appended to must already end in a WHERE condition that it can
        // extend.
        String CREATOR_CLAUSE = " AND creatorId IN('-1','" + kcUserId + "') ";

        // Reused for the company, site and work-area passes, which all read their rows as
        // CompanyBean.
        ArrayList<CompanyBean> dataToUpload = null;

        try {
            dataToUpload = companyDao.getData(companyDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(dataToUpload == null ?
                    "Modified Companies: 0" : "Modified Companies: " + dataToUpload.size());

            for (int i = 0; i < dataToUpload.size(); i++) {

                CompanyBean cBean = dataToUpload.get(i);

                KCIdNameBean cmp = new KCIdNameBean();

                // The new-versus-existing case is chosen here. When the row has a non-null,
                // non-negative server id, the save targets that existing entity. Otherwise no id
                // is set, and the id the server assigns comes back in the response.
                if (!AppProperties.isNullOrNegative(cBean.getServerId()))
                    cmp.setId(cBean.getServerId());

                cmp.setName(cBean.getName());
                // The owner key comes from the current user's stored settings, not from the row,
                // so each upload is stamped with whoever is syncing.
                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(cBean.getGroupId());

                // Status D marks a local deletion. The record is not removed on the server; it is
                // saved with is_archived holding the current user id.
                if ("D".equals(cBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                // saveBlocking only builds the request. execute sends it on this thread and
                // returns the stored entity, including server metadata and ACL.
                AppData.Save req = kinveyClient.appData("companies", KCIdNameBean.class).saveBlocking(cmp);

                Object res = req.execute();

                KCIdNameBean respObject = (KCIdNameBean) res;

                // A deleted row is removed locally only after the server save has returned. If the
                // save throws, the catch skips this step and the row stays in the local table.
                if ("D".equals(cBean.getStatus())) {
                    commonDao.deleteData(companyDao.TABLE_NAME, "id=" + cBean.getId());
                } else {

                    // For kept rows, the server's last-modified time, id, creator, owner key and
                    // group id are written back. The next upload of this row therefore carries the
                    // server id, and the save updates the same entity instead of creating another.
                    commonDao.updateKCValues(companyDao.TABLE_NAME, cBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Sites repeat the company flow exactly. Only the collection, the table and the log
            // label differ.
            dataToUpload = sitesDao.getData(sitesDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(dataToUpload == null ?
                    "Modified Sites: 0" : "Modified Sites: " + dataToUpload.size());

            for (int i = 0; i < dataToUpload.size(); i++) {

                CompanyBean cBean = dataToUpload.get(i);

                KCIdNameBean cmp = new KCIdNameBean();

                if (!AppProperties.isNullOrNegative(cBean.getServerId()))
                    cmp.setId(cBean.getServerId());

                if ("D".equals(cBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                cmp.setName(cBean.getName());
                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(cBean.getGroupId());

                AppData.Save req = kinveyClient.appData("sites", KCIdNameBean.class).saveBlocking(cmp);
                Object res = req.execute();

                KCIdNameBean respObject = (KCIdNameBean) res;

                if ("D".equals(cBean.getStatus())) {
                    commonDao.deleteData(sitesDao.TABLE_NAME, "id=" + cBean.getId());
                } else {

                    commonDao.updateKCValues(sitesDao.TABLE_NAME, cBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Work areas follow the same flow again, against the work-areas collection.
            dataToUpload = workAreaDao.getData(workAreaDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(dataToUpload == null ?
                    "Modified Work Area: 0" : "Modified Work Area: " + dataToUpload.size());

            for (int i = 0; i < dataToUpload.size(); i++) {

                CompanyBean cBean = dataToUpload.get(i);

                KCIdNameBean cmp = new KCIdNameBean();

                if (!AppProperties.isNullOrNegative(cBean.getServerId()))
                    cmp.setId(cBean.getServerId());

                if ("D".equals(cBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                cmp.setName(cBean.getName());
                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(cBean.getGroupId());

                AppData.Save req = kinveyClient.appData("work-areas", KCIdNameBean.class).saveBlocking(cmp);
                Object res = req.execute();

                KCIdNameBean respObject = (KCIdNameBean) res;

                if ("D".equals(cBean.getStatus())) {
                    commonDao.deleteData(workAreaDao.TABLE_NAME, "id=" + cBean.getId());
                } else {

                    commonDao.updateKCValues(workAreaDao.TABLE_NAME, cBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Job roles are read as JobRoleBean but sent in the same KCIdNameBean shape as the
            // tables above.
            ArrayList<JobRoleBean> modifiedRoles = jobRoleDao.getData(jobRoleDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(modifiedRoles == null ?
                    "Modified Roles: 0" : "Modified Roles: " + modifiedRoles.size());

            for (int i = 0; i < modifiedRoles.size(); i++) {

                JobRoleBean cBean = modifiedRoles.get(i);

                KCIdNameBean cmp = new KCIdNameBean();

                if (!AppProperties.isNullOrNegative(cBean.getServerId()))
                    cmp.setId(cBean.getServerId());

                if ("D".equals(cBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                cmp.setName(cBean.getName());
                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(cBean.getGroupId());

                AppData.Save req = kinveyClient.appData("roles", KCIdNameBean.class).saveBlocking(cmp);
                Object res = req.execute();

                KCIdNameBean respObject = (KCIdNameBean) res;

                if ("D".equals(cBean.getStatus())) {
                    commonDao.deleteData(jobRoleDao.TABLE_NAME, "id=" + cBean.getId());
                } else {

                    commonDao.updateKCValues(jobRoleDao.TABLE_NAME, cBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Team members are sent as KCTeamMemberBean, which adds a role field to the usual id,
            // name, owner and group.
            ArrayList<TeamMemberBean> modifiedMembers = teamDao.getData(teamDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(modifiedMembers == null ?
                    "Modified Team Members: 0" : "Modified Team Members: " + modifiedMembers.size());

            for (int i = 0; i < modifiedMembers.size(); i++) {

                TeamMemberBean cBean = modifiedMembers.get(i);

                KCTeamMemberBean cmp = new KCTeamMemberBean();

                if (!AppProperties.isNullOrNegative(cBean.getServerId()))
                    cmp.setId(cBean.getServerId());

                if ("D".equals(cBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                cmp.setName(cBean.getName());
                // The role is sent as a name, looked up from the row's local role id through
                // jobRoleDao, not as an id.
                cmp.setRole(jobRoleDao.getNameById(cBean.getRole_id()));
                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(cBean.getGroupId());

                AppData.Save req = kinveyClient.appData("team-members", KCTeamMemberBean.class).saveBlocking(cmp);
                Object res = req.execute();

                KCTeamMemberBean respObject = (KCTeamMemberBean) res;

                if ("D".equals(cBean.getStatus())) {
                    commonDao.deleteData(teamDao.TABLE_NAME, "id=" + cBean.getId());
                } else {

                    commonDao.updateKCValues(teamDao.TABLE_NAME, cBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Job steps use the common flow against the job-steps collection.
            ArrayList<JobStepsBean> modifiedSteps = jobStepDao.getData(jobStepDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(modifiedSteps == null ?
                    "Modified Job Steps: 0" : "Modified Job Steps: " + modifiedSteps.size());

            for (int i = 0; i < modifiedSteps.size(); i++) {

                JobStepsBean mBean = modifiedSteps.get(i);

                KCIdNameBean cmp = new KCIdNameBean();

                if (!AppProperties.isNullOrNegative(mBean.getServerId()))
                    cmp.setId(mBean.getServerId());

                if ("D".equals(mBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                cmp.setName(mBean.getName());
                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(mBean.getGroupId());

                AppData.Save req = kinveyClient.appData("job-steps", KCIdNameBean.class).saveBlocking(cmp);
                Object res = req.execute();

                KCIdNameBean respObject = (KCIdNameBean) res;

                if ("D".equals(mBean.getStatus())) {
                    commonDao.deleteData(jobStepDao.TABLE_NAME, "id=" + mBean.getId());
                } else {

                    commonDao.updateKCValues(jobStepDao.TABLE_NAME, mBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Key tasks use the common flow against the key-tasks collection.
            ArrayList<KeyTasksBean> modifiedTasks = keyTasksDao.getData(keyTasksDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(modifiedTasks == null ?
                    "Modified Key Tasks: 0" : "Modified Key Tasks: " + modifiedTasks.size());

            for (int i = 0; i < modifiedTasks.size(); i++) {

                KeyTasksBean mBean = modifiedTasks.get(i);

                KCIdNameBean cmp = new KCIdNameBean();

                if (!AppProperties.isNullOrNegative(mBean.getServerId()))
                    cmp.setId(mBean.getServerId());

                if ("D".equals(mBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                cmp.setName(mBean.getName());
                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(mBean.getGroupId());

                AppData.Save req = kinveyClient.appData("key-tasks", KCIdNameBean.class).saveBlocking(cmp);
                Object res = req.execute();

                KCIdNameBean respObject = (KCIdNameBean) res;

                if ("D".equals(mBean.getStatus())) {
                    commonDao.deleteData(keyTasksDao.TABLE_NAME, "id=" + mBean.getId());
                } else {

                    commonDao.updateKCValues(keyTasksDao.TABLE_NAME, mBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Hazards, consequences and safety controls differ from the earlier tables in three
            // ways. The group id comes from getGroupKinvey instead of getGroupId, the group field
            // is fixed to Other, and the write-back uses updateKCValuesStep3.
            ArrayList<Step3Bean> modifiedHazards = hazardsDao.getData(hazardsDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(modifiedHazards == null ?
                    "Modified Hazards: 0" : "Modified Hazards: " + modifiedHazards.size());

            for (int i = 0; i < modifiedHazards.size(); i++) {

                Step3Bean mBean = modifiedHazards.get(i);

                KCIdNameBean cmp = new KCIdNameBean();

                if (!AppProperties.isNullOrNegative(mBean.getServerId()))
                    cmp.setId(mBean.getServerId());

                if ("D".equals(mBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                cmp.setName(mBean.getName());
                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(mBean.getGroupKinvey());
                // Every uploaded hazard gets the group Other, whatever its local grouping.
                cmp.setGroup("Other");

                AppData.Save req = kinveyClient.appData("hazards", KCIdNameBean.class).saveBlocking(cmp);
                Object res = req.execute();

                KCIdNameBean respObject = (KCIdNameBean) res;

                if ("D".equals(mBean.getStatus())) {
                    commonDao.deleteData(hazardsDao.TABLE_NAME, "id=" + mBean.getId());
                } else {

                    // The Step3 variant of the write-back is used for the hazard, consequence and
                    // control tables. It receives the same response fields as updateKCValues.
                    commonDao.updateKCValuesStep3(hazardsDao.TABLE_NAME, mBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Consequences repeat the hazard flow against the consequences collection.
            ArrayList<Step3Bean> modifiedConsequences = consequencesDao.getData(consequencesDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(modifiedConsequences == null ?
                    "Modified Consequences: 0" : "Modified Consequences: " + modifiedConsequences.size());

            for (int i = 0; i < modifiedConsequences.size(); i++) {

                Step3Bean mBean = modifiedConsequences.get(i);

                KCIdNameBean cmp = new KCIdNameBean();

                if (!AppProperties.isNullOrNegative(mBean.getServerId()))
                    cmp.setId(mBean.getServerId());

                if ("D".equals(mBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                cmp.setName(mBean.getName());
                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(mBean.getGroupKinvey());
                cmp.setGroup("Other");

                AppData.Save req = kinveyClient.appData("consequences", KCIdNameBean.class).saveBlocking(cmp);
                Object res = req.execute();

                KCIdNameBean respObject = (KCIdNameBean) res;

                if ("D".equals(mBean.getStatus())) {
                    commonDao.deleteData(consequencesDao.TABLE_NAME, "id=" + mBean.getId());
                } else {

                    commonDao.updateKCValuesStep3(consequencesDao.TABLE_NAME, mBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Safety controls repeat the hazard flow. The name is set before the id here, which
            // makes no difference to the saved bean.
            ArrayList<Step3Bean> modifiedControls = controlsDao.getData(controlsDao.QUERY_GET_MODIFIED + CREATOR_CLAUSE);

            System.out.println(modifiedControls == null ?
                    "Modified Safety Controls: 0" : "Modified Safety Controls: " + modifiedControls.size());

            for (int i = 0; i < modifiedControls.size(); i++) {

                Step3Bean mBean = modifiedControls.get(i);

                KCIdNameBean cmp = new KCIdNameBean();

                cmp.setName(mBean.getName());

                if (!AppProperties.isNullOrNegative(mBean.getServerId()))
                    cmp.setId(mBean.getServerId());

                if ("D".equals(mBean.getStatus())) {
                    cmp.set("is_archived", AppProperties.getUserId(this));
                }

                cmp.setOwnerKey(AppProperties.getUserOwnerKey(this));
                cmp.setGroupId(mBean.getGroupKinvey());
                cmp.setGroup("Other");

                AppData.Save req = kinveyClient.appData("safety-controls", KCIdNameBean.class).saveBlocking(cmp);
                Object res = req.execute();

                KCIdNameBean respObject = (KCIdNameBean) res;

                if ("D".equals(mBean.getStatus())) {
                    commonDao.deleteData(controlsDao.TABLE_NAME, "id=" + mBean.getId());
                } else {

                    commonDao.updateKCValuesStep3(controlsDao.TABLE_NAME, mBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), respObject.getGroupId());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the lookup pass, the try sits inside the loop, so a failing JSA is skipped and the
     * next one is still attempted. For each JSA, the steps and their per-step children are read
     * first and the JSA is saved. Only then are signatures saved, because each signature record
     * needs the server id that the JSA save returns.
     */
    private void syncJSA() {

        String kcUserId = AppProperties.getUserId(this);

        // The same creator filter as the lookup pass: rows owned by creator '-1' or by the current
        // user.
        String CREATOR_CLAUSE = " AND creatorId IN('-1','" + kcUserId + "') ";

        JSABean mBean;

        // Only JSAs whose isSynced column is 'No' are selected. This query and the size check
        // below run outside any try, unlike the per-JSA work.
        ArrayList<JSABean> jsaList = jsaDao.getData(JSADao.QUERY_GET_ALL + " AND isSynced='No' " + CREATOR_CLAUSE, "");

        System.out.println(jsaList == null ?
                "Modified JSAs: 0" : "Modified JSAs: " + jsaList.size());

        for (int i = 0; i < jsaList.size(); i++) {

            mBean = jsaList.get(i);

            try {
                KCJSABean kcJSABean = new KCJSABean();
                // The document carries display names such as company, site and work area, not
                // local or server ids of those lookup rows.
                kcJSABean.setActivity(mBean.getActivityName());
                kcJSABean.setAddress(mBean.getAddress());
                kcJSABean.setCompany(mBean.getCompanyName());
                kcJSABean.setOwnerKey(AppProperties.getUserOwnerKey(this));
                kcJSABean.setSite(mBean.getSiteName());
                kcJSABean.setWorkArea(mBean.getWorkAreaName());
                kcJSABean.setWorkPermit(mBean.getWorkPermitNum());
                kcJSABean.setWrittenBy(mBean.getWrittenByName());

                // As in the lookup pass, a non-null, non-negative server id makes the save update
                // that JSA instead of creating a new one.
                if (!AppProperties.isNullOrNegative(mBean.getServerId()))
                    kcJSABean.setId(mBean.getServerId());

                // Only a status of I, in either case, marks the JSA incomplete. Any other value,
                // including null, is sent as complete.
                boolean isComplete = true;

                if ("I".equalsIgnoreCase(mBean.getJsaStatus())) {
                    isComplete = false;
                }

                kcJSABean.setComplete(isComplete);

                String dateJSA = mBean.getJsaDate();
                // The stored date is wrapped as text in an ISODate expression at midnight UTC. For
                // example, YYYY-MM-DD becomes ISODate("YYYY-MM-DDT00:00:00.000Z"). The local value
                // must therefore be a bare date with no time part.
                dateJSA = "ISODate(\"" + dateJSA + "T00:00:00.000Z\")";

                kcJSABean.setDateJSA(dateJSA);

                // These seven lists are filled in step order. Apart from kcJobSteps, each entry
                // pairs a step name with that step's data, so the entries are matched to steps by
                // name.
                ArrayList<String> kcJobSteps = new ArrayList<>();
                ArrayList<KcJsaResponsiblityBean> kcStepResps = new ArrayList<>();
                ArrayList<KcJsaRiskBean> kcStepRisks = new ArrayList<>();
                ArrayList<KcJsaKeyTaskBean> kcStepKeyTasks = new ArrayList<>();
                ArrayList<KcJsaConsequenceBean> kcStepCons = new ArrayList<>();
                ArrayList<KcJsaSafetyControlsBean> kcStepControls = new ArrayList<>();
                ArrayList<KcJsaHazardBean> kcStepHazards = new ArrayList<>();

                // Job steps for this JSA are read with the S argument, and the same argument is
                // used for every child list below.
                ArrayList<JobStepsBean> selectedJobSteps = jobStepDao.getFinalData(mBean.getId(), "S");

                for (JobStepsBean jobStepsBean : selectedJobSteps) {

                    kcJobSteps.add(jobStepsBean.getName());

                    // Each step's responsibility pairs the step name with its assigned team
                    // member's name.
                    kcStepResps.add(new KcJsaResponsiblityBean(jobStepsBean.getName(), jobStepsBean.getTeamMemberName()));

                    // The step's numeric risk matrix value is converted to a risk name by
                    // AppProperties.getRiskNameByNum before sending.
                    kcStepRisks.add(new KcJsaRiskBean(jobStepsBean.getName(), AppProperties.getRiskNameByNum(jobStepsBean.getRiskMatrixValue(), this)));

                    // The four child lists are keyed by the job step's local id, not by the JSA
                    // id.
                    ArrayList<KeyTasksBean> tempKeyTask = keyTasksDao.getFinalData(jobStepsBean.getId(), "S");

                    ArrayList<Step3Bean> tempConsequences = consequencesDao.getFinalData(jobStepsBean.getId(), "S");

                    ArrayList<Step3Bean> tempSafetyControl = controlsDao.getFinalData(jobStepsBean.getId(), "S");

                    ArrayList<Step3Bean> tempHazards = hazardsDao.getFinalData(jobStepsBean.getId(), "S");

                    ArrayList<String> task = new ArrayList<String>();

                    // Any child list may be null. A null list still adds an entry for the step
                    // with an empty name list, so every step appears once in every per-step list.
                    // For example, a step with no key tasks yields a key-task entry holding the
                    // step name and an empty list.
                    if (tempKeyTask != null) {
                        for (KeyTasksBean keyTask : tempKeyTask) {
                            task.add(keyTask.getName());
                        }
                    }

                    kcStepKeyTasks.add(new KcJsaKeyTaskBean(jobStepsBean.getName(), task));

                    ArrayList<String> cons = new ArrayList<String>();

                    if (tempConsequences != null) {
                        for (Step3Bean consequence : tempConsequences) {
                            cons.add(consequence.getName());
                        }
                    }

                    kcStepCons.add(new KcJsaConsequenceBean(jobStepsBean.getName(), cons));

                    ArrayList<String> ctrl = new ArrayList<String>();

                    if (tempSafetyControl != null) {
                        for (Step3Bean control : tempSafetyControl) {
                            ctrl.add(control.getName());
                        }
                    }

                    kcStepControls.add(new KcJsaSafetyControlsBean(jobStepsBean.getName(), ctrl));

                    ArrayList<KcJsaHazardItemBean> hazards = new ArrayList<KcJsaHazardItemBean>();
                    String fileId;

                    if (tempHazards != null) {
                        for (Step3Bean hazard : tempHazards) {

                            // Each hazard's image is fetched by hazard id and step id, then
                            // uploaded as its own file. The returned file id, passed through NVL,
                            // is stored with the hazard name. This upload runs on every sync of
                            // the JSA, before the JSA itself is saved.
                            Bitmap bmp = hazardsDao.getHazardImage(hazard.getId(), jobStepsBean.getId());

                            fileId = Utils.uploadKinveyFile(kinveyClient, bmp, "hazard_image.jpg");

                            hazards.add(new KcJsaHazardItemBean(hazard.getName(), AppProperties.NVL(fileId)));
                        }
                    }

                    kcStepHazards.add(new KcJsaHazardBean(jobStepsBean.getName(), hazards));

                }

                ArrayList<String> kcTeamMember = new ArrayList<String>();
                // Team members come from the JSA id, and only their names go into the document.
                // The same list is reused below for the signature uploads.
                ArrayList<TeamMemberBean> teamMembers = teamDao.getFinalData(mBean.getId(), "S");

                for (TeamMemberBean teamBean : teamMembers) {
                    kcTeamMember.add(teamBean.getName());
                }

                kcJSABean.setTeamMembers(kcTeamMember);

                kcJSABean.setSteps(kcJobSteps);
                kcJSABean.setResponsiblity(kcStepResps);
                kcJSABean.setRiskCalculation(kcStepRisks);
                kcJSABean.setKeyTasks(kcStepKeyTasks);
                kcJSABean.setConsequences(kcStepCons);
                kcJSABean.setSafetyControls(kcStepControls);
                kcJSABean.setHazards(kcStepHazards);

                // One blocking save sends the whole JSA document. If it throws, the outer catch
                // skips the write-back and all signature uploads for this JSA.
                AppData.Save req = kinveyClient.appData("jsa", KCJSABean.class).saveBlocking(kcJSABean);

                Object res = req.execute();

                KCJSABean respObject = (KCJSABean) res;

                // The write-back records the server id and metadata on the local JSA row. It
                // passes null as the group id, unlike the lookup tables.
                commonDao.updateKCValues(jsaDao.TABLE_NAME, mBean.getId(), respObject.getMetadata().getLmt(), respObject.getId(), respObject.getAcl().getCreator(), respObject.getOwnerKey(), null);
                // Kept for the signature records, which link back to the JSA through this id.
                String serverId = respObject.getId();

                // Each member has its own try, so one failed signature upload does not stop the
                // others and does not undo the JSA save above.
                for (TeamMemberBean teamBean : teamMembers) {

                    try {

                        boolean status = teamDao.checkSignature(teamBean, mBean.getId());

                        // A signature is uploaded only when checkSignature confirms one for this
                        // member and JSA, and a signature date is set.
                        if (status && !AppProperties.isNull(teamBean.getSignatureDate())) {

                            Bitmap bmp = teamDao.getSignatureImage(teamBean.getId(), mBean.getId());

                            // Without a bitmap, or without a file id from the upload, no signature
                            // record is saved for this member.
                            if (bmp != null) {
                                String fileId = Utils.uploadKinveyFile(kinveyClient, bmp, "signature_image.jpg");

                                if (!AppProperties.isNull(fileId)) {
                                    KCSignaturesBean signBean = new KCSignaturesBean();
                                    signBean.setImage(fileId);
                                    // The record links the uploaded image to the JSA's server id
                                    // and to the member by name, and keeps the member's signature
                                    // date.
                                    signBean.setJsaFile(serverId);
                                    signBean.setMember(teamBean.getName());
                                    signBean.setSignDate(teamBean.getSignatureDate());
                                    signBean.setOwnerKey(AppProperties.getUserOwnerKey(this));

                                    // Each signature is saved to its own collection rather than
                                    // embedded in the JSA document.
                                    AppData.Save reqTeam = kinveyClient.appData("signatures", KCSignaturesBean.class).saveBlocking(signBean);

                                    Object resTeam = reqTeam.execute();

                                    KCSignaturesBean bean = (KCSignaturesBean) resTeam;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
