/*
 * Home screen of the app. It wires the menu buttons and the login, logout and upgrade dialogs, and
 * applies the stored branding to the header. After a login, a registration or upgrade result, or a
 * resume while logged in, DownloadDataTask runs a blocking Kinvey sync on a worker thread. That
 * sync writes plans, groups, branding, risk matrix, reference tables, templates and JSAs into the
 * local DAOs and queues signature and hazard image references in downloadFilesList. Only when the
 * sync reports no error does DownloadImagesTask download those queued images. LogoutUserTask
 * removes the server-backed local data, logs the Kinvey user out and resets the preferences.
 */
package com.valsabex.tst.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.util.ArrayMap;
import com.kinvey.android.AsyncUser;
import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.java.AppData;
import com.kinvey.java.File.DownloadMetadataAndFile;
import com.kinvey.java.Query;
import com.kinvey.java.User;
import com.kinvey.java.model.FileMetaData;
import com.valsabex.tst.R;
import com.valsabex.tst.beans.JSABean;
import com.valsabex.tst.beans.KCFilesBean;
import com.valsabex.tst.beans.TeamMemberBean;
import com.valsabex.tst.beans.TemplateStepsBean;
import com.valsabex.tst.beans.TemplatesBean;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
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
import com.valsabex.tst.database.PlansDao;
import com.valsabex.tst.database.SitesDao;
import com.valsabex.tst.database.TeamMemberDao;
import com.valsabex.tst.database.TemplatesDao;
import com.valsabex.tst.database.WorkAreaDao;
import com.valsabex.tst.model.KCBrandingBean;
import com.valsabex.tst.model.KCIdNameBean;
import com.valsabex.tst.model.KCJSABean;
import com.valsabex.tst.model.KCPlansBean;
import com.valsabex.tst.model.KCRiskMatrixBean;
import com.valsabex.tst.model.KCSignaturesBean;
import com.valsabex.tst.model.KCTeamMemberBean;
import com.valsabex.tst.model.KCTemplateBean;
import com.valsabex.tst.model.KcJsaConsequenceBean;
import com.valsabex.tst.model.KcJsaHazardBean;
import com.valsabex.tst.model.KcJsaHazardItemBean;
import com.valsabex.tst.model.KcJsaKeyTaskBean;
import com.valsabex.tst.model.KcJsaResponsiblityBean;
import com.valsabex.tst.model.KcJsaRiskBean;
import com.valsabex.tst.model.KcJsaSafetyControlsBean;
import com.valsabex.tst.sync.SyncService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class HomeActivity extends Activity {

	/**
	 * Each of these layouts is a tappable menu tile; onCreate looks them up by id and gives each
	 * one a click listener.
	 */
	RelativeLayout createJsaButton, savedJsasButton, incompleteJsasButton,
			companyButton, teamMembersButton, loginButton;
	ImageLoader imageLoader;
	/**
	 * The progress of the running sync; reset to 0 when each sync starts.
	 */
	int syncStatus = 0;
	/**
	 * Obtained once in onCreate. The login state checks, every blocking query in the sync tasks
	 * and the file downloads all go through this client.
	 */
	private Client kinveyClient;
	/**
	 * Request codes passed to startActivityForResult. onActivityResult matches them and starts a
	 * data sync only when the child activity returns RESULT_OK.
	 */
	public static final int ACTIVITY_REGISTER = 23214314,
			ACTIVITY_UPGRADE = 302492394;
	/**
	 * Shared "Please wait" dialog. doLoginExplicit creates it, and it is dismissed by
	 * loginCallback on an error, by DownloadDataTask.onPreExecute before the loading dialog
	 * appears, or by LogoutUserTask, which also reuses it if it is still showing.
	 */
	ProgressDialog pd;
	String TAG = "HOME";
	/**
	 * Banner views that DownloadImagesTask toggles through publishImagesProgress: a spinner while
	 * images download, then a done icon until the banner hides itself.
	 */
	LinearLayout syncImagesWrapper;
	TextView tvSyncImage;
	ImageView ivSyncImage;
	ProgressBar pbSyncImage;
	/**
	 * Filled during a sync on the worker thread and read afterwards by DownloadImagesTask. It is
	 * recreated when each sync starts, so a sync that stops early queues nothing.
	 */
	ArrayList<KCFilesBean> downloadFilesList;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		// The ImageLoader must exist before loadBrandings runs. On the UI thread runOnUiThread
		// runs its Runnable at once, so a stored logo URL is handed to imageLoader during this
		// call.
		imageLoader = new ImageLoader(this);
		loadBrandings();
		checkLaunchCount();
		// The client is fetched after the first-launch overlay is set up, but before any listener
		// or onResume can use it.
		kinveyClient = AppProperties.getKinveyClient(getApplicationContext());

		syncImagesWrapper = (LinearLayout) findViewById(R.id.syncImagesWrapper);
		tvSyncImage = (TextView) findViewById(R.id.tvSyncImage);
		ivSyncImage = (ImageView) findViewById(R.id.ivSyncImage);
		pbSyncImage = (ProgressBar) findViewById(R.id.progressBar1);

		companyButton = (RelativeLayout) findViewById(R.id.buttonFour);
		companyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add Company
				AppProperties.animateClick(v, getApplicationContext());
				Intent i = new Intent(HomeActivity.this, ComapnyActivity.class);
				startActivity(i);
			}
		});
		teamMembersButton = (RelativeLayout) findViewById(R.id.buttonFive);
		teamMembersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add User
				AppProperties.animateClick(v, getApplicationContext());
				Intent i = new Intent(HomeActivity.this,
						TeamMembersActivity.class);
				startActivity(i);
			}
		});
		createJsaButton = (RelativeLayout) findViewById(R.id.buttonOne);
		createJsaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the save-and-email right the user is offered the upgrade. "Yes" opens
				// UpgradeActivity, but "No" still opens JSACreateActivity, so a JSA can be started
				// on either path.
				boolean canSave = AppProperties.canSaveAndEmail(HomeActivity.this);
				if (!canSave) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							HomeActivity.this);
					builder.setMessage(
							"Would you like to buy the ability to save and email the JSA, store them in the cloud or create your own custome templates?")
							.setCancelable(false)
							.setTitle("Alert!")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent i = new Intent(
													HomeActivity.this,
													UpgradeActivity.class);
											startActivity(i);
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent i = new Intent(
													HomeActivity.this,
													JSACreateActivity.class);
											startActivity(i);
										}
									});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					Intent i = new Intent(HomeActivity.this,
							JSACreateActivity.class);
					startActivity(i);
				}
			}
		});
		incompleteJsasButton = (RelativeLayout) findViewById(R.id.buttonThree);
		incompleteJsasButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this,
						JSAIncompleteActivity.class);
				startActivity(i);
			}
		});
		savedJsasButton = (RelativeLayout) findViewById(R.id.buttonTwo);
		savedJsasButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, JSASavedActivity.class);
				startActivity(i);
			}
		});
		loginButton = (RelativeLayout) findViewById(R.id.buttonSix);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The one button both logs in and logs out, depending on the Kinvey user's current
				// state. Its label is kept in step by onResume, loginCallback and the logout
				// dialog.
				if (kinveyClient.user().isUserLoggedIn()) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							HomeActivity.this);
					builder.setMessage("Are you sure you want to logout?")
							.setCancelable(false)
							.setTitle("Logout")
							.setPositiveButton("Logout",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											((TextView) findViewById(R.id.textLogin))
													.setText("Login");
											dialog.dismiss();
											// The label switches to "Login" at once, while the
											// actual cleanup and Kinvey logout run afterwards in
											// LogoutUserTask.
											clearAppData();
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
					AlertDialog dialog = builder.create();
					dialog.show();

				} else {
					// Without a connection only an error dialog appears; neither the login dialog
					// nor registration is offered.
					if (!Utils.isOnline(HomeActivity.this)) {
						Utils.openErrorDialogWithTitle(HomeActivity.this,
								"No Connection",
								"Please check your internt settings!");
					} else {
						AlertDialog.Builder builderLogin = new AlertDialog.Builder(
								HomeActivity.this);
						builderLogin
								.setMessage(
										"Click Login if you have username and password. New user click on Register")
								.setCancelable(true)
								.setTitle("Login")
								.setPositiveButton("Login",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
												showLoginDialog();
											}
										})
								.setNegativeButton("Register",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Intent i = new Intent(
														HomeActivity.this,
														RegisterActivity.class);
												// RegisterActivity reports back through
												// onActivityResult under ACTIVITY_REGISTER, which
												// triggers a sync when the result is OK and the
												// device is online.
												startActivityForResult(i,
														ACTIVITY_REGISTER);
												dialog.dismiss();
											}
										});
						AlertDialog dialogLogin = builderLogin.create();
						dialogLogin.show();
					}
				}
			}
		});
		findViewById(R.id.infoBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoDialogs inf = new InfoDialogs(HomeActivity.this, "home");
				inf.show();
			}
		});

		final Button btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		AppProperties.setButtonStateList(getApplicationContext(), btnUpgrade,
				"#e47505");
		btnUpgrade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The flag comes from the "additional_user" unknown key of the Kinvey user. Any
				// exception while reading or converting it leaves false, and the button then opens
				// UpgradeActivity instead of the purchase prompt.
				boolean hasAdditionalUsers = false;
				try {
					hasAdditionalUsers = AppProperties.getBooleanKinvey(kinveyClient.user()
							.getUnknownKeys().get("additional_user"));
				} catch (Exception ex) {
				}

				if (hasAdditionalUsers) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							HomeActivity.this);
					builder.setMessage("Do you want to upgrade?")
							.setCancelable(false)
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									})
							.setPositiveButton("Buy Multi",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											String url = "http://www.google.com";
											if (!url.startsWith("http://")
													&& !url.startsWith("https://")) {
												url = "http://" + url;
											}
											Intent browserIntent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(url));
											startActivity(browserIntent);
										}
									});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					Intent i = new Intent(HomeActivity.this,
							UpgradeActivity.class);
					// The upgrade result returns under ACTIVITY_UPGRADE, which resyncs so that the
					// new plan status is picked up.
					startActivityForResult(i, ACTIVITY_UPGRADE);
				}
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void checkLaunchCount() {
		final RelativeLayout shadowWindow = (RelativeLayout) findViewById(R.id.shadowWindow);
		final TextView upgradeMessage = (TextView) findViewById(R.id.upgradeMessage);

		boolean showPopover = AppSharedPreference.getBoolean(
				getApplicationContext(), "showPopover", false);
		if (!showPopover) {
			shadowWindow.setVisibility(View.VISIBLE);
			upgradeMessage.setVisibility(View.VISIBLE);
			AppSharedPreference.putBoolean(getApplicationContext(),
					"showPopover", true);
		}

		shadowWindow.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				shadowWindow.setVisibility(View.INVISIBLE);
				upgradeMessage.setVisibility(View.INVISIBLE);
				return true;
			}
		});
	}

	/**
	 * When this activity is embedded inside another activity, dialogs are attached to the parent's
	 * context; otherwise the activity itself is used.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null)
			context = getParent();
		else
			context = this;

		return context;
	}

	/**
	 * Builds a custom, title-less login dialog that cannot be cancelled. Only the close icon or a
	 * submit that passes the checks dismisses it. The width and height parameters are copied from
	 * the dialog window's attributes and applied only after show, so the dialog spans the screen
	 * width and wraps its height.
	 */
	public void showLoginDialog() {

		final Dialog dialog = new Dialog(getDialogContext(),
				R.style.Themedialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.login_dialog);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.setCancelable(false);

		final EditText edt_username = (EditText) dialog
				.findViewById(R.id.edt_username);

		final EditText edt_password = (EditText) dialog
				.findViewById(R.id.edt_password);

		ImageButton btnLogin = (ImageButton) dialog.findViewById(R.id.btn_login);
		AppProperties.setButtonStateList(getApplicationContext(), btnLogin);
		ImageView closeIcon = (ImageView) dialog.findViewById(R.id.imv_close_pop_up);
		closeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both fields are trimmed, so input made only of spaces counts as empty. The
				// username is checked before the password, and only when both are non-empty is the
				// dialog closed, the keyboard hidden and the login started.
				String memName = edt_username.getText().toString().trim();
				String memPassowrd = edt_password.getText().toString().trim();

				if (memName.equals("")) {
					Utils.openErrorDialog( getDialogContext(),
							"Please enter Username");
				} else if (memPassowrd.equals("")) {
					Utils.openErrorDialog( getDialogContext(),
							"Please enter Password");
				} else {
					dialog.dismiss();
					hideSoftKeyboard(HomeActivity.this);
					doLoginExplicit(memName, memPassowrd);
				}

			}
		});

		dialog.show();

		dialog.getWindow().setAttributes(lp);

	}

	/**
	 * Completion point for doLoginExplicit. On an error it dismisses the wait dialog and shows the
	 * message. On success it starts DownloadDataTask, whose onPreExecute dismisses pd and swaps in
	 * the shared loading dialog.
	 */
	public void loginCallback(boolean isError, String errorMessage) {
		if (isError) {
			if (pd != null)
				pd.dismiss();
			Utils.openErrorDialog( HomeActivity.this, errorMessage);
		} else {
			Toast.makeText(HomeActivity.this, "Successfully Logged In ",
					Toast.LENGTH_LONG).show();
			new DownloadDataTask().execute();
			((TextView) findViewById(R.id.textLogin)).setText("Logout");
		}
	}

	public void doLoginExplicit(String user, String pass) {
		// The wait dialog is shown before either branch runs. An already logged-in user skips the
		// network call and goes straight to the success path.
		pd = ProgressDialog.show(HomeActivity.this, "", "Please wait...",
				true, false);
		if (kinveyClient.user().isUserLoggedIn()) {
			loginCallback(false, null);
		} else {
			kinveyClient.user().login(user, pass, new KinveyUserCallback() {
				public void onSuccess(User u) {
					Log.i(TAG, "Logged in successfully as " + u.getId());
					// "isLoggedIn" is written only on a fresh login. The already-logged-in branch
					// above does not touch it.
					AppSharedPreference.putBoolean(getApplicationContext(),
							"isLoggedIn", true);
					loginCallback(false, null);
				}

				public void onFailure(Throwable error) {
					Log.e(TAG, "Login Failure", error);
					loginCallback(true, error.getMessage());
				}
			});

		}
	}

	/**
	 * Deletes every entry in the parent of the cache directory, which is the app's private data
	 * directory, except the "lib" entry. Each entry is removed through deleteDir and logged.
	 */
	public void clearApplicationData() {
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
					Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s
							+ " DELETED *******************");
				}
			}
		}
	}

	/**
	 * Depth-first recursive delete: each child of a directory is removed before the directory
	 * itself. It stops at the first child that fails and returns false, leaving the rest. For
	 * example, for a/b/c.txt it deletes c.txt, then b, then a. A plain file skips the loop and is
	 * deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	private void loadBrandings() {
		// Runs on the UI thread because it is also called from DownloadDataTask's worker after
		// branding data is saved and from LogoutUserTask.onPostExecute. From the UI thread, for
		// example in onCreate, the Runnable runs immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.relativeLayout1).setBackgroundColor(
						AppProperties.brandNavColor(HomeActivity.this));
				TextView tv = (TextView) findViewById(R.id.navText);
				tv.setText(AppProperties.brandNavText(HomeActivity.this));
				tv.setTextColor(AppProperties.brandNavTextColor(HomeActivity.this));
				String appLogo = AppProperties.brandLogoApp(HomeActivity.this);
				ImageView imageView = (ImageView) findViewById(R.id.imageView1);
				// A stored logo URL is loaded asynchronously with a blank placeholder. Without a
				// URL, branded accounts still get the blank image, and only unbranded accounts
				// show the default logo.
				if (!AppProperties.isNull(appLogo)) {
					imageLoader.DisplayImage(appLogo, HomeActivity.this,
							imageView, R.drawable.clear_image);
				} else {
					if (AppProperties.hasBrandig(getApplicationContext())) {
						imageView
								.setImageResource(R.drawable.clear_image);
					} else {
						imageView.setImageResource(R.drawable.logo);
					}
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// "serverSync" defaults to true. When it is false, one resume skips the sync and resets
		// the flag to true, so the next resume while logged in and online syncs again.
		boolean serverSync = AppSharedPreference.getBoolean(
				getApplicationContext(), "serverSync", true);
		if (kinveyClient.user().isUserLoggedIn()) {
			((TextView) findViewById(R.id.textLogin)).setText("Logout");
			if (serverSync) {
				if (serverSync && Utils.isOnline(HomeActivity.this))
					new DownloadDataTask().execute();
			} else {
				AppSharedPreference.putBoolean(getApplicationContext(),
						"serverSync", true);
			}
		} else {
			((TextView) findViewById(R.id.textLogin)).setText("Login");
		}
		// Upgrade button visibility: it is hidden for a logged-in active user, then forced visible
		// for archived or free-trial users. Because the second check runs last, it wins when both
		// apply. The same pair of checks is repeated in DownloadDataTask.onPostExecute after each
		// sync.
		if (kinveyClient.user().isUserLoggedIn()
				&& AppProperties.isUserActive(HomeActivity.this)) {
			findViewById(R.id.btnUpgrade).setVisibility(View.GONE);
		}
		if (AppProperties.isUserArchived(HomeActivity.this)
				|| AppProperties.isUserFreeTrial(HomeActivity.this)) {
			findViewById(R.id.btnUpgrade).setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled. Both request codes expect the returned Intent to
		// carry extras with a "status" string; it is printed, and a sync follows when the device
		// is online.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REGISTER:
				// get String data from Intent
				String status = data.getExtras().getString("status");
				System.out.println(status);
				if (Utils.isOnline(HomeActivity.this))
					new DownloadDataTask().execute();
				break;

			case ACTIVITY_UPGRADE:
				String upgradeStatus = data.getExtras().getString("status");
				System.out.println(upgradeStatus);
				if (Utils.isOnline(HomeActivity.this))
					new DownloadDataTask().execute();
				break;
			}
		}
	}

	/**
	 * getCurrentFocus can return null when no view has focus. The resulting exception is
	 * swallowed, so the call then does nothing.
	 */
	public void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	private void clearAppData() {
		try {
			// Logout work runs on a worker through LogoutUserTask; the Kinvey logout there is a
			// blocking call.
			new LogoutUserTask().execute();
		} catch (Exception e) {
		}
	}

	/**
	 * One full download sync. onPreExecute creates every DAO on the UI thread, doInBackground runs
	 * startSync on a worker that writes through those DAOs, and onPostExecute turns isError and
	 * errorString into UI feedback. The DAOs and the result fields belong to a single execution,
	 * because a new task is created for every sync.
	 */
	private class DownloadDataTask extends AsyncTask<String, String, Void> {
		PlansDao plansDao;
		JSADao jsaDao;
		TeamMemberDao teamDao;
		CommonDao commonDao;
		JobRoleDao jobRoleDao;
		CompanyDao companyDao;
		SitesDao sitesDao;
		WorkAreaDao workAreaDao;
		JobStepDao jobStepDao;
		KeyTasksDao keyTasksDao;
		HazardsDao hazardsDao;
		ConsequencesDao consequencesDao;
		ControlsDao controlsDao;
		GroupsDao groupsDao;
		TemplatesDao templatesDao;

		/**
		 * Reset in onPreExecute. Each failing stage sets isError and overwrites errorString, so
		 * after several failures the message shown is the last stage's.
		 */
		boolean isError = false;
		String errorString = "";

		@Override
		protected void onPreExecute() {
			// The login wait dialog is closed here so that only the shared loading dialog is
			// visible during the sync.
			if (pd != null && pd.isShowing())
				pd.dismiss();

			Utils.showLoadingDialog(HomeActivity.this);

			isError = false;
			syncStatus = 0;
			downloadFilesList = new ArrayList<KCFilesBean>();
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
			groupsDao = new GroupsDao(getApplicationContext());
			templatesDao = new TemplatesDao(getApplicationContext());

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			startSync();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utils.dismissLoadingDialog();
			// The error text picks the reaction. "User is not active!" only shows the upgrade
			// button. "User is de-activated!" also shows an expiry alert. "unknown user" starts a
			// logout. Any other text, including exception messages, opens an error dialog.
			if (isError) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (kinveyClient.user().isUserLoggedIn()
								&& AppProperties
										.isUserActive(HomeActivity.this)) {
							findViewById(R.id.btnUpgrade).setVisibility(
									View.GONE);
						}
						if (AppProperties.isUserArchived(HomeActivity.this)
								|| AppProperties
										.isUserFreeTrial(HomeActivity.this)) {
							findViewById(R.id.btnUpgrade).setVisibility(
									View.VISIBLE);
						}
						if ("User is not active!".equals(errorString)) {
							findViewById(R.id.btnUpgrade).setVisibility(
									View.VISIBLE);
						} else if ("User is de-activated!".equals(errorString)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									HomeActivity.this);
							builder.setMessage(
									"Plan has been expired. You need to buy it again!")
									.setCancelable(false)
									.setPositiveButton(
											"  OK  ",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											});
							AlertDialog dialog = builder.create();
							dialog.show();
							findViewById(R.id.btnUpgrade).setVisibility(
									View.VISIBLE);
						} else if ("unknown user".equals(errorString)) {
							new LogoutUserTask().execute();
						} else {
							Utils.openErrorDialogWithTitle(HomeActivity.this,
									"Loading Data Failed", errorString);
						}
					}
				});
			} else {
				// Also reached when startSync returned early at the plan check, since that path
				// sets no error. The freshly created downloadFilesList is then empty and the image
				// task downloads nothing. "syncRequiredNow" is cleared on every error-free sync.
				new DownloadImagesTask().execute();
				AppSharedPreference.putBoolean(getApplicationContext(),
						"syncRequiredNow", false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (kinveyClient.user().isUserLoggedIn()
								&& AppProperties
										.isUserActive(HomeActivity.this)) {
							findViewById(R.id.btnUpgrade).setVisibility(
									View.GONE);
						}
						if (AppProperties.isUserArchived(HomeActivity.this)
								|| AppProperties
										.isUserFreeTrial(HomeActivity.this)) {
							findViewById(R.id.btnUpgrade).setVisibility(
									View.VISIBLE);
						}
					}
				});
			}
			super.onPostExecute(result);
		}

		/**
		 * Fixed order of stages: refresh the user, plans, plan check, groups and the Default
		 * group, one-time default group assignment, branding, risk matrix, group-scoped reference
		 * tables, removal of dropped groups, JSAs, signatures, and finally SyncService. Later
		 * stages depend on earlier ones; for example, saveJSARecord needs the default group id and
		 * the reference rows.
		 */
		public void startSync() {
			// Post-increment: the first broadcast carries 0 and syncStatus becomes 1. Each later
			// stage sends the number of stages already reported.
			publishSyncProgress(syncStatus++, "Starting Sync");
			if (!kinveyClient.user().isUserLoggedIn()) {
				isError = true;
				errorString = "User not logged in!";
			} else {
				try {

					// Captured before the refreshed user is saved. If the user is no longer active
					// afterwards, this tells "de-activated" apart from "never active".
					boolean wasUserActive = AppProperties
							.isUserActive(HomeActivity.this);

					User.Retrieve userRequest = kinveyClient.user()
							.retrieveBlocking();
					// A failure to refresh the user ends the sync with its message, as the other
					// requests do; only a user that comes back unknown is logged out.
					AsyncUser<User> kcUser = null;
					try {
						kcUser = (AsyncUser<User>) userRequest.execute();
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}

					if (kcUser == null || !kcUser.isUserLoggedIn()
							|| AppProperties.isNull(kcUser.getId())) {
						isError = true;
						errorString = "unknown user";
					} else {
						// The refreshed user is stored first, so the status and plan checks below
						// read the server's current values rather than the ones cached at login.
						AppProperties.saveUserData(HomeActivity.this, kcUser);

						// Sync Plans First
						String lastModifiedOnPlans = commonDao
								.getLastModifiedTimestamp(PlansDao.TABLE_NAME);
						Query qryPlans = kinveyClient.query();
						if (!AppProperties.isNull(lastModifiedOnPlans)) {
							qryPlans.greaterThan("_kmd.lmt", AppProperties
									.NVL(lastModifiedOnPlans));

						}
						AppData.Get reqDataPlans = kinveyClient.appData(
								"plans", KCPlansBean.class).getBlocking(
								qryPlans);
						KCPlansBean[] dataPlan = (KCPlansBean[]) reqDataPlans
								.execute();
						if (dataPlan != null && dataPlan.length > 0) {
							for (KCPlansBean obj : dataPlan) {
								if (!commonDao.alreadyExists(
										PlansDao.TABLE_NAME, "id='"
												+ escapeSql(obj.getId()) + "'")) {
									plansDao.insertData(obj);
								} else {
									plansDao.updateData(obj);
								}
							}
						}
						// "can_sync" stays false until the plan check below passes. An early
						// return leaves it false and SyncService is not started.
						AppSharedPreference.putBoolean(HomeActivity.this, "can_sync", false);
						// Sync Plans First -- END

						boolean isUserActive = AppProperties
								.isUserActive(HomeActivity.this);
						boolean isUserArchived = AppProperties
								.isUserArchived(HomeActivity.this);
						boolean isUserFreeTrial = AppProperties
								.isUserFreeTrial(HomeActivity.this);

						if (isUserActive || isUserArchived || isUserFreeTrial) {
							String planId = AppProperties.getUserPlanId(HomeActivity.this);
							// Only an active user that is neither archived nor on a free trial,
							// and whose plan id is not one of the two fixed ids listed, is checked
							// further. The plan id must be non-empty, must not be "-1", and must
							// exist in the local plans table; otherwise startSync returns quietly
							// with no error. For example, an active user with plan id "-1" stops
							// here.
							if (!"111111111111111111111111".equals(planId) && !"999999999999999999999999".equals(planId)
									&& !isUserArchived && !isUserFreeTrial) {
								if (!AppProperties.isNull(planId)
										&& !planId.equals("-1")) {
									boolean planIdExists = plansDao
											.isPlanExists(planId);
									if (!planIdExists) {
										return;
									}
								} else {
									return;
								}
							}
							AppSharedPreference.putBoolean(HomeActivity.this, "can_sync", true);

							publishSyncProgress(syncStatus++, "Plans synced");

							// The refreshed user is handed to AppProperties.setUserGroups. The
							// added, to-update, current and removed group lists read right after
							// come from AppProperties.
							AppProperties.setUserGroups(HomeActivity.this,
									kcUser);
							ArrayList<String> userGroupsNew = AppProperties
									.getUserGroupsAdded();
							ArrayList<String> userGroupsToUpdate = AppProperties
									.getUserGroupsToUpdateData();

							// Sync Groups Now
							try {
								// Group records are fetched only for the user's current group ids
								// under the same owner key. With no current list, the fetch is
								// skipped but the removal and Default steps still run. Local rows
								// are matched by serverId and marked "Yes".
								Query qry = kinveyClient.query();
								qry.equals("owner_key", AppProperties
										.getUserOwnerKey(HomeActivity.this));
								ArrayList<String> userGroupsCurrent = AppProperties
										.getUserGroupsCurrent();
								if (userGroupsCurrent != null) {
									qry.in("_id", userGroupsCurrent.toArray());
									AppData.Get reqData = kinveyClient.appData(
											"groups", KCIdNameBean.class)
											.getBlocking(qry);

									KCIdNameBean[] data = (KCIdNameBean[]) reqData
											.execute();
									if (data != null && data.length > 0) {
										for (KCIdNameBean obj : data) {
											if (!commonDao.alreadyExists(
													GroupsDao.TABLE_NAME,
													"serverId='" + escapeSql(obj.getId())
															+ "'")) {
												groupsDao
														.insertData(
																obj.getId(),
																obj.getName(),
																obj.getMetadata()
																		.getLmt(),
																"Yes",
																obj.getOwnerKey(),
																obj.getAcl()
																		.getCreator(),
																null);
											} else {
												groupsDao.updateData(null,
														obj.getName(), obj
																.getMetadata()
																.getLmt(),
														"Yes", obj.getId());
											}
										}
									}
								}

								ArrayList<String> removed = AppProperties
										.getUserGroupsRemoved();
								// The CSV string from getCsvQueryStringFromArrayList is placed
								// straight inside SQL IN(...), so it must already be a valid,
								// quoted value list.
								if (removed != null && removed.size() > 0) {
									commonDao
											.deleteData(
													GroupsDao.TABLE_NAME,
													"serverId IN("
															+ AppProperties
																	.getCsvQueryStringFromArrayList(removed)
															+ ")");
								}

								publishSyncProgress(syncStatus++,
										"Groups Synced");

								// Add the first default group
								if (!commonDao.alreadyExists(
										GroupsDao.TABLE_NAME, "name='"
												+ "Default"
												+ "' AND ownerKey='"
												+ escapeSql(AppProperties
														.getUserOwnerKey(HomeActivity.this))
												+ "'")) {
									KCIdNameBean defaultGroup = new KCIdNameBean();
									defaultGroup.setName("Default");
									defaultGroup.setOwnerKey(AppProperties
											.getUserOwnerKey(HomeActivity.this));
									AppData.Save req = kinveyClient.appData(
											"groups", KCIdNameBean.class)
											.saveBlocking(defaultGroup);
									KCIdNameBean respObject = (KCIdNameBean) req.execute();

									groupsDao.insertData(respObject.getId(),
											respObject.getName(), respObject
													.getMetadata().getLmt(),
											"Yes", respObject.getOwnerKey(),
											respObject.getAcl().getCreator(),
											null);

									try {
										if (userGroupsCurrent == null) {
											userGroupsCurrent = new ArrayList<String>();
										}
										userGroupsCurrent.add(respObject
												.getId());

										kinveyClient.user().put("groups",
												userGroupsCurrent);
										// The user update is asynchronous, so the sync continues
										// without waiting. A failed update is ignored, and a
										// successful one recomputes the user groups in
										// AppProperties from the updated user.
										kinveyClient
												.user()
												.update(new KinveyUserCallback() {
													public void onFailure(
															Throwable error) {
													}

													public void onSuccess(
															User u) {
														try {
															AppProperties.setUserGroups(
																	HomeActivity.this,
																	kinveyClient
																			.user());
														} catch (Exception e) {
														}
													}
												});

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								isError = true;
								errorString = e.getMessage();
							}

							// Set default groupIds to existing records
							try {
								// Runs once while "hasDefaultGroupAssigned" is false and a default
								// group id is known. Rows in the listed tables whose group column
								// is null, empty, "-1" or "Default" get the default group id.
								// Hazards, consequences and controls keep their group in
								// "groupKinvey" and the other tables in "groupId". Any exception
								// skips the rest quietly and leaves the flag unset, so the step is
								// retried on the next sync.
								boolean hasDefaultGroupAssigned = AppSharedPreference
										.getBoolean(HomeActivity.this,
												"hasDefaultGroupAssigned",
												false);
								String defGroupId = groupsDao
										.getDefaultGroupId(HomeActivity.this);
								if (!AppProperties.isNull(defGroupId)
										&& !hasDefaultGroupAssigned) {

									commonDao
											.updateTableFieldNoSync(
													CompanyDao.TABLE_NAME,
													"groupId",
													defGroupId,
													"groupId is null OR groupId='' OR groupId='-1' OR groupId='Default' ");
									commonDao
											.updateTableFieldNoSync(
													SitesDao.TABLE_NAME,
													"groupId",
													defGroupId,
													"groupId is null OR groupId='' OR groupId='-1' OR groupId='Default' ");
									commonDao
											.updateTableFieldNoSync(
													WorkAreaDao.TABLE_NAME,
													"groupId",
													defGroupId,
													"groupId is null OR groupId='' OR groupId='-1' OR groupId='Default' ");
									commonDao
											.updateTableFieldNoSync(
													JobRoleDao.TABLE_NAME,
													"groupId",
													defGroupId,
													"groupId is null OR groupId='' OR groupId='-1' OR groupId='Default' ");
									commonDao
											.updateTableFieldNoSync(
													TeamMemberDao.TABLE_NAME,
													"groupId",
													defGroupId,
													"groupId is null OR groupId='' OR groupId='-1' OR groupId='Default' ");
									commonDao
											.updateTableFieldNoSync(
													JobStepDao.TABLE_NAME,
													"groupId",
													defGroupId,
													"groupId is null OR groupId='' OR groupId='-1' OR groupId='Default' ");
									commonDao
											.updateTableFieldNoSync(
													KeyTasksDao.TABLE_NAME,
													"groupId",
													defGroupId,
													"groupId is null OR groupId='' OR groupId='-1' OR groupId='Default' ");
									commonDao
											.updateTableFieldNoSync(
													HazardsDao.TABLE_NAME,
													"groupKinvey",
													defGroupId,
													"groupKinvey is null OR groupKinvey='' OR groupKinvey='-1' OR groupKinvey='Default' ");
									commonDao
											.updateTableFieldNoSync(
													ConsequencesDao.TABLE_NAME,
													"groupKinvey",
													defGroupId,
													"groupKinvey is null OR groupKinvey='' OR groupKinvey='-1' OR groupKinvey='Default' ");
									commonDao
											.updateTableFieldNoSync(
													ControlsDao.TABLE_NAME,
													"groupKinvey",
													defGroupId,
													"groupKinvey is null OR groupKinvey='' OR groupKinvey='-1' OR groupKinvey='Default' ");

									AppSharedPreference.putBoolean(
											HomeActivity.this,
											"hasDefaultGroupAssigned", true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Sync Groups Now -- END
							publishSyncProgress(syncStatus++, "Groups Synced");

							// Sync branding data
							try {
								// Branding records newer than the stored "brandingLMT" are
								// requested; when no value is stored, the fixed early timestamp
								// lets every record through. A missing owner key becomes "-1" both
								// in the query and in the match below.
								String lastModifiedOn = AppSharedPreference
										.getData(HomeActivity.this,
												"brandingLMT",
												"2010-01-01T00:00:00.000Z");

								Query qry = kinveyClient.query();
								qry.greaterThan("_kmd.lmt", lastModifiedOn);

								String userOwnerKey = AppProperties.NVL(
										AppProperties
												.getUserOwnerKey(HomeActivity.this),
										"-1");
								qry.equals("owner_key", userOwnerKey);

								AppData.Get reqData = kinveyClient.appData(
										"branding", KCBrandingBean.class)
										.getBlocking(qry);
								KCBrandingBean[] data = (KCBrandingBean[]) reqData
										.execute();
								if (data != null && data.length > 0) {
									for (KCBrandingBean obj : data) {
										// Only records whose owner key equals the user's, ignoring
										// case, are saved. loadBrandings then reapplies the header
										// on the UI thread, and only when at least one record came
										// back.
										if (userOwnerKey.equalsIgnoreCase(obj
												.getOwnerKey())) {
											AppProperties.saveBrandingBean(
													HomeActivity.this, obj);
										}
									}
									loadBrandings();
								}

							} catch (Exception e) {
								e.printStackTrace();
								isError = true;
								errorString = e.getMessage();
							}
							// sync branding data -- END

							// Sync risk-matrix data
							try {
								String lastModifiedOn = AppSharedPreference
										.getData(HomeActivity.this,
												"riskMatrixLMT",
												"2010-01-01T00:00:00.000Z");

								Query qry = kinveyClient.query();
								qry.greaterThan("_kmd.lmt", lastModifiedOn);

								String userOwnerKey = AppProperties.NVL(
										AppProperties
												.getUserOwnerKey(HomeActivity.this),
										"-1");
								qry.equals("owner_key", userOwnerKey);

								AppData.Get reqData = kinveyClient.appData(
										"risk-matrix", KCRiskMatrixBean.class)
										.getBlocking(qry);
								KCRiskMatrixBean[] data = (KCRiskMatrixBean[]) reqData
										.execute();
								if (data != null && data.length > 0) {
									KCRiskMatrixBean kcRisk = null;
									// When several records match, the last matching one in the
									// response is saved; earlier ones are overwritten in kcRisk.
									for (KCRiskMatrixBean kcBean : data) {
										if (userOwnerKey
												.equalsIgnoreCase(kcBean
														.getOwnerKey())) {
											kcRisk = kcBean;
										}
									}
									if (kcRisk != null) {
										AppProperties.saveRiskMatrixData(
												HomeActivity.this, kcRisk);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								isError = true;
								errorString = e.getMessage();
							}
							// sync risk-matrix data -- END

							if ((userGroupsToUpdate != null && userGroupsToUpdate
									.size() >= 1)
									|| (userGroupsNew != null && userGroupsNew
											.size() >= 1)) {

								if (userGroupsToUpdate != null
										&& userGroupsToUpdate.size() > 0) {
									syncDataNow(userGroupsToUpdate, true);
								}
								if (userGroupsNew != null
										&& userGroupsNew.size() > 0) {
									syncDataNow(userGroupsNew, false);
								}

							}

							// Rows that belong to groups the user no longer has are deleted from
							// every reference table, using the same group column split as the
							// default-group assignment.
							ArrayList<String> userGroupsToRemove = AppProperties
									.getUserGroupsRemoved();
							if (userGroupsToRemove != null
									&& userGroupsToRemove.size() > 0) {
								String groupsCsvRemove = AppProperties
										.getCsvQueryStringFromArrayList(userGroupsToRemove);

								commonDao.deleteData(CompanyDao.TABLE_NAME,
										"groupId IN(" + groupsCsvRemove + ")");
								commonDao.deleteData(SitesDao.TABLE_NAME,
										"groupId IN(" + groupsCsvRemove + ")");
								commonDao.deleteData(WorkAreaDao.TABLE_NAME,
										"groupId IN(" + groupsCsvRemove + ")");
								commonDao.deleteData(JobRoleDao.TABLE_NAME,
										"groupId IN(" + groupsCsvRemove + ")");
								commonDao.deleteData(TeamMemberDao.TABLE_NAME,
										"groupId IN(" + groupsCsvRemove + ")");
								commonDao.deleteData(JobStepDao.TABLE_NAME,
										"groupId IN(" + groupsCsvRemove + ")");
								commonDao.deleteData(KeyTasksDao.TABLE_NAME,
										"groupId IN(" + groupsCsvRemove + ")");
								commonDao.deleteData(HazardsDao.TABLE_NAME,
										"groupKinvey IN(" + groupsCsvRemove
												+ ")");
								commonDao.deleteData(
										ConsequencesDao.TABLE_NAME,
										"groupKinvey IN(" + groupsCsvRemove
												+ ")");
								commonDao.deleteData(ControlsDao.TABLE_NAME,
										"groupKinvey IN(" + groupsCsvRemove
												+ ")");
							}
							publishSyncProgress(syncStatus++, "Groups Synced");

							// JSA File
							ArrayList<String> jsaIdsModified = new ArrayList<String>();
							// JSAs newer than the local table's latest modified time are fetched
							// for this owner key, excluding records whose "is_archived" equals the
							// user id. Non-admins get only JSAs they created. Each record is
							// written by saveJSARecord, and its server id is kept for the
							// signature fetch.
							try {
								String lastModifiedOn = commonDao
										.getLastModifiedTimestamp(JSADao.TABLE_NAME);

								Query qry = kinveyClient.query();
								if (!AppProperties.isNull(lastModifiedOn))
									qry.greaterThan("_kmd.lmt", lastModifiedOn);
								qry.notEqual("is_archived", AppProperties
										.getUserId(HomeActivity.this));
								qry.equals("owner_key", AppProperties
										.getUserOwnerKey(HomeActivity.this));
								if (!AppProperties.isUserAdmin(HomeActivity.this)) {
									qry.equals(
											"_acl.creator",
											AppProperties
													.getUserId(HomeActivity.this));
								}

								AppData.Get reqData = kinveyClient.appData(
										"jsa", KCJSABean.class).getBlocking(qry);
								KCJSABean[] data = (KCJSABean[]) reqData
										.execute();
								if (data != null && data.length > 0) {
									for (KCJSABean obj : data) {
										jsaIdsModified.add(obj.getId());
										saveJSARecord(obj);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								isError = true;
								errorString = e.getMessage();
							}
							publishSyncProgress(syncStatus++, "JSA synced");
							// End JSA File

							// Signatures
							if (jsaIdsModified != null
									&& jsaIdsModified.size() > 0) {
								try {

									Query qry = kinveyClient.query();
									qry.in("jsa_file", jsaIdsModified.toArray());
									qry.equals("owner_key", AppProperties
											.getUserOwnerKey(HomeActivity.this));
									AppData.Get reqData = kinveyClient.appData(
											"signatures",
											KCSignaturesBean.class).getBlocking(
											qry);
									KCSignaturesBean[] data = (KCSignaturesBean[]) reqData
											.execute();
									if (data != null && data.length > 0) {
										for (KCSignaturesBean obj : data) {
											try {
												String jId = commonDao
														.getColumnValue(
																JSADao.TABLE_NAME,
																"id",
																"serverId='"
																		+ escapeSql(obj.getJsaFile())
																		+ "'");
												if (!AppProperties.isNull(jId)
														&& !AppProperties
																.isNull(obj
																		.getImage())) {
													KCFilesBean fBean = new KCFilesBean();
													fBean.setName(obj
															.getMember());
													fBean.setType("team");
													fBean.setRefId(jId);
													fBean.setPath(obj.getImage());
													fBean.setCustomField1(obj
															.getSignDate());
													downloadFilesList
															.add(fBean);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									isError = true;
									errorString = e.getMessage();
								}
							}
							// Signatures -- END

							publishSyncProgress(syncStatus++, "Sync completed");

							// Start SyncService
							startService(new Intent(HomeActivity.this,
									SyncService.class));
							AppSharedPreference.putBoolean(HomeActivity.this, "hasUploadSyncDone", true);
						}
						else{
							// None of the three statuses applies. The message says "de-activated"
							// if the user was active before the refresh and "not active"
							// otherwise; onPostExecute chooses its dialog from this text.
							isError = true;
							errorString = "User is not active!";
							if (wasUserActive) {
								errorString = "User is de-activated!";
							}
						}
					}

				} catch (Exception e) {
					// A failure outside the per-stage catches, such as the user refresh or the
					// plan fetch, ends the sync here with the exception's message.
					e.printStackTrace();
					isError = true;
					errorString = e.getMessage();
				}

			}
		}

		/**
		 * Progress goes out as a broadcast with the "progress" count and "progressMessage" extras.
		 * This activity registers no receiver, so any listener must subscribe to this action
		 * itself.
		 */
		private void publishSyncProgress(int progress,
				String progressMessage) {
			Intent i = new Intent("android.intent.action.SYNC_PROGRESS");
			i.putExtra("progress", progress);
			i.putExtra("progressMessage", progressMessage);
			sendBroadcast(i);
		}

		// Doubles single quotes so a name can be placed inside an SQL string literal
		private String escapeSql(String value) {
			// For example, it's becomes it''s, so the value stays one literal inside the quoted
			// clause. A null value stays null.
			return value == null ? null : value.replace("'", "''");
		}

		/**
		 * Maps one server JSA onto local rows. The company, site, work area and author names are
		 * resolved to local ids, and a placeholder row is created for any name that is missing.
		 * The JSA row is inserted or updated by serverId, and then its final team, steps and step
		 * items are rebuilt. Hazard items are only queued in downloadFilesList, and the returned
		 * list is that same shared field.
		 */
		private ArrayList<KCFilesBean> saveJSARecord(KCJSABean kcJSA) {
			String ownerKey = AppProperties.getUserOwnerKey(HomeActivity.this);
			String userIdKc = AppProperties.getUserId(HomeActivity.this);
			String defGroupId = groupsDao
					.getDefaultGroupId(HomeActivity.this);

			JSABean jBean = new JSABean();

			// Lookup by exact name among rows with status 'A', narrowed by the extra clause from
			// AppProperties.getSelectWhereClause. The same pattern resolves the site, work area,
			// author and step responsible below.
			String tempId = commonDao
					.getColumnValue(
							CompanyDao.TABLE_NAME,
							"id",
							"name='"
									+ escapeSql(kcJSA.getCompany())
									+ "' AND status='A' "
									+ AppProperties
											.getSelectWhereClause(getApplicationContext()));
			if (AppProperties.isNull(tempId)) {

				// A missing company gets a local row with no server id, the fixed early timestamp
				// and "No" where server-fetched rows use "Yes", owned by the current user and
				// placed in the default group. The returned id is used as the company id. The
				// site, work area and team member blocks below do the same.
				long id = companyDao.insertData(null, kcJSA.getCompany(),
						"2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc,
						defGroupId);
				tempId = String.valueOf(id);

			}
			// getInteger falls back to 0 when the id text is empty or not a number.
			jBean.setCompanyId(AppProperties.getInteger(tempId, 0));
			jBean.setCompanyName(kcJSA.getCompany());

			tempId = commonDao
					.getColumnValue(
							SitesDao.TABLE_NAME,
							"id",
							"name='"
									+ escapeSql(kcJSA.getSite())
									+ "' AND status='A' "
									+ AppProperties
											.getSelectWhereClause(getApplicationContext()));
			if (AppProperties.isNull(tempId)) {

				long id = sitesDao.insertData(null, kcJSA.getSite(),
						"2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc,
						defGroupId);
				tempId = String.valueOf(id);

			}
			jBean.setSiteId(AppProperties.getInteger(tempId, 0));
			jBean.setSiteName(kcJSA.getSite());

			tempId = commonDao
					.getColumnValue(
							WorkAreaDao.TABLE_NAME,
							"id",
							"name='"
									+ escapeSql(kcJSA.getWorkArea())
									+ "' AND status='A' "
									+ AppProperties
											.getSelectWhereClause(getApplicationContext()));
			if (AppProperties.isNull(tempId)) {

				long id = workAreaDao.insertData(null, kcJSA.getWorkArea(),
						"2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc,
						defGroupId);
				tempId = String.valueOf(id);

			}
			jBean.setWorkAreaId(AppProperties.getInteger(tempId, 0));
			jBean.setWorkAreaName(kcJSA.getWorkArea());

			tempId = commonDao
					.getColumnValue(
							TeamMemberDao.TABLE_NAME,
							"id",
							"name='"
									+ escapeSql(kcJSA.getWrittenBy())
									+ "' AND status='A' "
									+ AppProperties
											.getSelectWhereClause(getApplicationContext()));
			if (AppProperties.isNull(tempId)) {

				long id = teamDao.insertData(null, kcJSA.getWrittenBy(), "0",
						"2010-01-01T00:00:00.000Z", "No", ownerKey, userIdKc,
						defGroupId);
				tempId = String.valueOf(id);

			}
			jBean.setWrittenBy(AppProperties.getInteger(tempId, 0));
			jBean.setWrittenByName(kcJSA.getWrittenBy());

			// An empty date stays empty. Any other value is split through changeDateFormatISO into
			// year, month and day and joined as yyyy-MM-dd.
			if ("".equals(kcJSA.getDateJSA())) {
				jBean.setJsaDate("");
			} else {
				String mYear = AppProperties.changeDateFormatISO(
						kcJSA.getDateJSA(), "yyyy");
				String mMonth = AppProperties.changeDateFormatISO(
						kcJSA.getDateJSA(), "MM");
				String mDay = AppProperties.changeDateFormatISO(
						kcJSA.getDateJSA(), "dd");
				jBean.setJsaDate(mYear + "-" + mMonth + "-" + mDay);
			}

			// Title pattern: yyMMdd date, work area, then activity, joined by hyphens. For
			// example, work area "Dock" and activity "Lifting" give the six date digits followed
			// by "-Dock-Lifting".
			String jsaTitle = AppProperties.changeDateFormatISO(kcJSA.getDateJSA(), "yyMMdd");
			
			jsaTitle = jsaTitle + "-" + kcJSA.getWorkArea();
			jsaTitle = jsaTitle + "-" + kcJSA.getActivity();
			jBean.setAddress(kcJSA.getAddress());
			jBean.setActivityName(kcJSA.getActivity());
			jBean.setWorkPermitNum(kcJSA.getWorkPermit());
			// Local status letters: "C" for a completed JSA and "I" for any other.
			String jsaStatus = "I";
			if (kcJSA.isComplete())
				jsaStatus = "C";

			long jsaLocalId;
			// The local row is matched by serverId. A new row takes the id returned by saveDataKC,
			// while an existing row keeps its own id, converted to 0 if it cannot be parsed.
			tempId = commonDao.getColumnValue(JSADao.TABLE_NAME, "id",
					"serverId='" + escapeSql(kcJSA.getId()) + "'");
			if (AppProperties.isNull(tempId)) {
				// Insert JSA
				jsaLocalId = jsaDao.saveDataKC(null, kcJSA.getId(), jsaTitle,
						jBean.getCompanyId(), jBean.getCompanyName(),
						jBean.getSiteId(), jBean.getSiteName(),
						jBean.getWorkAreaId(), jBean.getWorkAreaName(),
						jBean.getAddress(), jBean.getActivityName(),
						jBean.getWorkPermitNum(), jBean.getJsaDate(),
						jBean.getWrittenBy(), jBean.getWrittenByName(),
						jsaStatus, kcJSA.getMetadata().getLmt(),
						kcJSA.getOwnerKey(), kcJSA.getAcl().getCreator());
			} else {
				jsaLocalId = AppProperties.getInteger(tempId, 0);
				jsaDao.saveDataKC(tempId, kcJSA.getId(), jsaTitle,
						jBean.getCompanyId(), jBean.getCompanyName(),
						jBean.getSiteId(), jBean.getSiteName(),
						jBean.getWorkAreaId(), jBean.getWorkAreaName(),
						jBean.getAddress(), jBean.getActivityName(),
						jBean.getWorkPermitNum(), jBean.getJsaDate(),
						jBean.getWrittenBy(), jBean.getWrittenByName(),
						jsaStatus, kcJSA.getMetadata().getLmt(),
						kcJSA.getOwnerKey(), kcJSA.getAcl().getCreator());
			}

			// Children are rebuilt only when a valid local id exists. The old final team and step
			// rows, and the items of those steps, are deleted first, so repeated syncs do not
			// duplicate them.
			if (jsaLocalId > 0) {
				// Insert team members here
				commonDao.deleteData(TeamMemberDao.TABLE_NAME_FINAL, "jsa_id="
						+ jsaLocalId);

				keyTasksDao.clearDataFinal(jsaLocalId);
				hazardsDao.clearDataFinal(jsaLocalId);
				consequencesDao.clearDataFinal(jsaLocalId);
				controlsDao.clearDataFinal(jsaLocalId);
				commonDao.deleteData(JobStepDao.TABLE_NAME_FINAL, "jsa_id="
						+ jsaLocalId);
				// Team members are matched by name in the team table. An unknown name is logged
				// and left out. A known member is copied into the final team table with its role
				// id and role name.
				ArrayList<String> teamMembers = kcJSA.getTeamMembers();
				if (teamMembers != null) {
					for (String member : teamMembers) {
						TeamMemberBean memberBean = teamDao
								.getDataByName(member);
						if (memberBean == null) {
							Log.w("IBERROR", "No data fround for member: "
									+ member);
						} else {
							String roleName = jobRoleDao
									.getNameById(memberBean.getRole_id());

							teamDao.insertDataKC(memberBean.getId(),
									jsaLocalId, memberBean.getName(),
									memberBean.getRole_id(), roleName);
						}
					}
				}

				ArrayList<String> tempStepsList = kcJSA.getSteps();
				// The per-step maps are keyed by step name, so two server entries for the same
				// step name keep only the later one. Steps with the same name also share one
				// entry.
				HashMap<String, ArrayList<String>> keyTasksList = new HashMap<String, ArrayList<String>>();
				ArrayList<KcJsaKeyTaskBean> tasks = kcJSA.getKeyTasks();
				if (tasks != null) {
					for (KcJsaKeyTaskBean kcJsaKeyTaskBean : tasks) {
						keyTasksList.put(kcJsaKeyTaskBean.getStep(),
								kcJsaKeyTaskBean.getTask());
					}
				}
				HashMap<String, ArrayList<KcJsaHazardItemBean>> hazardsList = new HashMap<String, ArrayList<KcJsaHazardItemBean>>();
				ArrayList<KcJsaHazardBean> hazards = kcJSA.getHazards();
				if (hazards != null) {
					for (KcJsaHazardBean hazardBean : hazards) {
						hazardsList.put(hazardBean.getStep(), hazardBean.getHazard());
					}
				}
				HashMap<String, ArrayList<String>> consequencesList = new HashMap<String, ArrayList<String>>();
				ArrayList<KcJsaConsequenceBean> consequences = kcJSA
						.getConsequences();
				if (consequences != null) {
					for (KcJsaConsequenceBean consequenceBean : consequences) {
						consequencesList.put(consequenceBean.getStep(),
								consequenceBean.getConsequence());
					}
				}

				HashMap<String, String> respsList = new HashMap<String, String>();
				ArrayList<KcJsaResponsiblityBean> resps = kcJSA
						.getResponsiblity();
				if (resps != null) {
					for (KcJsaResponsiblityBean rBean : resps) {
						respsList.put(rBean.getStep(), rBean.getResponsiblity());
					}
				}

				HashMap<String, String> risksList = new HashMap<String, String>();
				ArrayList<KcJsaRiskBean> risks = kcJSA.getRiskCalculation();
				if (risks != null) {
					for (KcJsaRiskBean rBean : risks) {
						risksList.put(rBean.getStep(), rBean.getRisk());
					}
				}

				HashMap<String, ArrayList<String>> safetyControlsList = new HashMap<String, ArrayList<String>>();
				ArrayList<KcJsaSafetyControlsBean> controls = kcJSA
						.getSafetyControls();
				if (controls != null) {
					for (KcJsaSafetyControlsBean sBean : controls) {
						safetyControlsList
								.put(sBean.getStep(), sBean.getControl());
					}
				}

				if (tempStepsList != null) {
					// For each step name: the step type id is looked up by name, with 0 if
					// unknown. The risk number comes from the risk name, and the responsible
					// member is looked up by name, with 0 if not found. The step row is inserted
					// with these values, and its items are added only when the insert returns a
					// positive id.
					for (String jobStep : tempStepsList) {
						String job_step_type_id_str = jobStepDao
								.getIdByName(jobStep);
						int job_step_type_id = AppProperties.getInteger(
								job_step_type_id_str, 0);
						int risk_level = AppProperties.getRiskNumberByName(
								risksList.get(jobStep),
								HomeActivity.this);
						String memName = respsList.get(jobStep);
						String responsible_id_str = commonDao.getColumnValue(
								TeamMemberDao.TABLE_NAME, "id", "name='"
										+ escapeSql(memName)
										+ "' AND status='A' "
										+ AppProperties
												.getSelectWhereClause(getApplicationContext()));
						int responsible_id = AppProperties.getInteger(
								responsible_id_str, 0);

						long newStepId = jobStepDao.insertDataFinal(
								job_step_type_id, jsaLocalId, risk_level,
								responsible_id, memName, jobStep);

						if (newStepId > 0) {
							// ////////// key tasks insert/update
							ArrayList<String> stpKeyTasks = keyTasksList
									.get(jobStep);
							if (stpKeyTasks != null) {
								for (String kt : stpKeyTasks) {
									// Key tasks, consequences and controls are each matched to a
									// local id by name and attached to the new step right away.
									String key_step_id = keyTasksDao
											.getIdByName(kt);
									keyTasksDao
											.insertDataKC(key_step_id,
													newStepId, kt);
								}
							}

							ArrayList<String> conseq = consequencesList
									.get(jobStep);
							if (conseq != null) {
								for (String val : conseq) {
									String id = consequencesDao
											.getIdByName(val);
									consequencesDao.insertDataKC(id,
											newStepId, val, "");
								}
							}
							ArrayList<String> stepControls = safetyControlsList
									.get(jobStep);
							if (stepControls != null) {
								for (String val : stepControls) {
									String id = controlsDao.getIdByName(val);
									controlsDao.insertDataKC(id, newStepId,
											val, "");
								}
							}
							ArrayList<KcJsaHazardItemBean> stepHazards = hazardsList
									.get(jobStep);
							// Hazards are not inserted here. Each one is queued as a "hazard" file
							// bean carrying its local id, name, the new step id as refId and the
							// image path. DownloadImagesTask inserts the hazard row later, with or
							// without image bytes, so step hazards appear only after that task
							// runs.
							if (stepHazards != null) {
								for (KcJsaHazardItemBean haz : stepHazards) {
									String id = hazardsDao.getIdByName(haz
											.getName());
									KCFilesBean fBean = new KCFilesBean();
									fBean.setId(id);
									fBean.setName(haz.getName());
									fBean.setType("hazard");
									fBean.setRefId(String.valueOf(newStepId));
									fBean.setPath(haz.getPath());
									downloadFilesList.add(fBean);
								}
							}
						}
					} // for (String jobStep : tempStepsList) {
				} // if (tempStepsList != null) {

			} // if (jsaLocalId > 0) {

			return downloadFilesList;
		}

		/**
		 * Pulls ten server collections into the matching local tables for the given groups, in a
		 * fixed order: companies, sites, work areas, roles, team members, job steps, key tasks,
		 * hazards, consequences, safety controls, then templates. Each block reads the local
		 * latest time for this owner key and applies it only when checkLastModified is true.
		 * Records with id "-1" are skipped, and others are inserted or updated by serverId. A
		 * failed company block is recorded but the sites are still tried; every block from sites
		 * to controls returns on failure and skips the rest.
		 */
		private void syncDataNow(ArrayList<String> userGroupsForQuery,
				boolean checkLastModified) {
			// CompanyDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						CompanyDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				// With checkLastModified false, or an empty local table, every record of the given
				// groups is fetched regardless of its modified time.
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				// Records whose "is_archived" field equals the current user id are left out, as in
				// the JSA query.
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("companies",
						KCIdNameBean.class).getBlocking(qry);
				KCIdNameBean[] data = (KCIdNameBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCIdNameBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(CompanyDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
								companyDao.insertData(obj.getId(),
										obj.getName(), obj.getMetadata()
												.getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());
							} else {
								companyDao.updateData(null, obj.getName(), obj
										.getMetadata().getLmt(), "Yes",
										obj.getId(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
			}
			publishSyncProgress(syncStatus++, "");

			// SitesDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						SitesDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("sites",
						KCIdNameBean.class).getBlocking(qry);
				KCIdNameBean[] data = (KCIdNameBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCIdNameBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(SitesDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
								sitesDao.insertData(obj.getId(),
										obj.getName(), obj.getMetadata()
												.getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());
							} else {
								sitesDao.updateData(null, obj.getName(), obj
										.getMetadata().getLmt(), "Yes",
										obj.getId(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
				return;
			}
			publishSyncProgress(syncStatus++, "");

			// WorkAreaDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						WorkAreaDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("work-areas",
						KCIdNameBean.class).getBlocking(qry);
				KCIdNameBean[] data = (KCIdNameBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCIdNameBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(WorkAreaDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
								workAreaDao.insertData(obj.getId(),
										obj.getName(), obj.getMetadata()
												.getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());
							} else {
								workAreaDao.updateData(null, obj.getName(), obj
										.getMetadata().getLmt(), "Yes",
										obj.getId(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
				return;
			}
			publishSyncProgress(syncStatus++, "");

			// JobRoleDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						JobRoleDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("roles",
						KCIdNameBean.class).getBlocking(qry);
				KCIdNameBean[] data = (KCIdNameBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCIdNameBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(JobRoleDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
								jobRoleDao.insertData(obj.getId(),
										obj.getName(), obj.getMetadata()
												.getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());

							} else {
								jobRoleDao.updateData(null, obj.getName(), obj
										.getMetadata().getLmt(), "Yes",
										obj.getId(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
				return;
			}
			publishSyncProgress(syncStatus++, "");

			// TeamMemberDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						TeamMemberDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("team-members",
						KCTeamMemberBean.class).getBlocking(qry);
				KCTeamMemberBean[] data = (KCTeamMemberBean[]) reqData
						.execute();
				if (data != null && data.length > 0) {
					for (KCTeamMemberBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(TeamMemberDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
								// Roles are synced in an earlier block, so the team member's role
								// name can already be resolved to a local role id by name here.
								teamDao.insertData(obj.getId(),
										obj.getName(), jobRoleDao
												.getIdByName(obj.getRole()),
										obj.getMetadata().getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());

							} else {
								teamDao.updateDataKC(null, obj.getName(),
										jobRoleDao.getIdByName(obj.getRole()),
										obj.getMetadata().getLmt(), "Yes", obj.getId(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
				return;
			}
			publishSyncProgress(syncStatus++, "");

			// JobStepDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						JobStepDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("job-steps",
						KCIdNameBean.class).getBlocking(qry);
				KCIdNameBean[] data = (KCIdNameBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCIdNameBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(JobStepDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
 
								jobStepDao.insertData(obj.getId(),
										obj.getName(), obj.getMetadata()
												.getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());

							} else {
								jobStepDao.updateDataKC(obj.getId(),
										obj.getName(), obj.getMetadata().getLmt(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
				return;
			}
			publishSyncProgress(syncStatus++, "");

			// KeyTasksDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						KeyTasksDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("key-tasks",
						KCIdNameBean.class).getBlocking(qry);
				KCIdNameBean[] data = (KCIdNameBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCIdNameBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(KeyTasksDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
 
								keyTasksDao.insertData(obj.getId(),
										obj.getName(), obj.getMetadata()
												.getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());

							} else {
								keyTasksDao.updateDataKC(obj.getId(),
										obj.getName(), obj.getMetadata().getLmt(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
				return;
			}
			publishSyncProgress(syncStatus++, "");

			// HazardsDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						HazardsDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("hazards",
						KCIdNameBean.class).getBlocking(qry);
				KCIdNameBean[] data = (KCIdNameBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCIdNameBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(HazardsDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
								// Hazards, consequences and controls from the server are stored
								// under their DAO's GROUP_ID_OTHERS constant together with the
								// server group id.
								hazardsDao.insertData(obj.getId(),
										obj.getName(), HazardsDao.GROUP_ID_OTHERS,
										obj.getMetadata().getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());

							} else {
								hazardsDao.updateDataKC(obj.getId(),
										obj.getName(), obj.getMetadata().getLmt(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
				return;
			}
			publishSyncProgress(syncStatus++, "");

			// ConsequencesDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						ConsequencesDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("consequences",
						KCIdNameBean.class).getBlocking(qry);
				KCIdNameBean[] data = (KCIdNameBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCIdNameBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(
									ConsequencesDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
 
								consequencesDao.insertData(obj.getId(),
										obj.getName(), ConsequencesDao.GROUP_ID_OTHERS,
										obj.getMetadata().getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());

							} else {
								consequencesDao.updateDataKC(obj.getId(),
										obj.getName(), obj.getMetadata().getLmt(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
				return;
			}
			publishSyncProgress(syncStatus++, "");

			// ControlsDao
			try {
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						ControlsDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));

				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.notEqual("is_archived", AppProperties
						.getUserId(HomeActivity.this));
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData(
						"safety-controls", KCIdNameBean.class).getBlocking(qry);
				KCIdNameBean[] data = (KCIdNameBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCIdNameBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							if (!commonDao.alreadyExists(ControlsDao.TABLE_NAME,
									"serverId='" + escapeSql(obj.getId()) + "'")) {
 
								controlsDao.insertData(obj.getId(),
										obj.getName(), ControlsDao.GROUP_ID_OTHERS,
										obj.getMetadata().getLmt(), "Yes", obj
												.getOwnerKey(), obj.getAcl()
												.getCreator(), obj.getGroupId());

							} else {
								controlsDao.updateDataKC(obj.getId(),
										obj.getName(), obj.getMetadata().getLmt(), obj.getGroupId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
				return;
			}
			publishSyncProgress(syncStatus++, "");

			// Save template
			try {
				// Templates are filtered by owner key, group and, optionally, modified time, but
				// not by "is_archived". A failure here is recorded without returning, since this
				// is the last block.
				String lastModifiedOn = commonDao.getLMTByOwnerKey(
						TemplatesDao.TABLE_NAME,
						AppProperties.getUserOwnerKey(HomeActivity.this));
				Query qry = kinveyClient.query();
				if (checkLastModified && !AppProperties.isNull(lastModifiedOn)) {
					qry.greaterThan("_kmd.lmt", lastModifiedOn);
				}
				qry.equals("owner_key",
						AppProperties.getUserOwnerKey(HomeActivity.this));
				if (userGroupsForQuery != null)
					qry.in("group_id", userGroupsForQuery.toArray());

				AppData.Get reqData = kinveyClient.appData("templates",
						KCTemplateBean.class).getBlocking(qry);
				KCTemplateBean[] data = (KCTemplateBean[]) reqData.execute();
				if (data != null && data.length > 0) {
					for (KCTemplateBean obj : data) {
						if (!"-1".equals(obj.getId())) {
							TemplatesBean template = new TemplatesBean();

							template.setCreatorId(obj.getAcl().getCreator());
							template.setGroup(obj.getGroup());
							template.setGroupId(obj.getGroupId());
							template.setId(obj.getId());
							template.setName(obj.getName());
							template.setOwnerKey(obj.getOwnerKey());
							template.setModifiedOn(obj.getMetadata().getLmt());
							try {
								ArrayList<TemplateStepsBean> templateStepsList = new ArrayList<TemplateStepsBean>();
								@SuppressWarnings("unchecked")
								ArrayMap<String, ArrayMap<String, ArrayList<String>>> stepsList = (ArrayMap<String, ArrayMap<String, ArrayList<String>>>) obj
										.getUnknownKeys().get("steps");
								if (stepsList != null
										&& stepsList.size() > 0) {
									for (int i = 0; i < stepsList
											.size(); i++) {
										TemplateStepsBean tpStep = new TemplateStepsBean();
										tpStep.setName(stepsList.getKey(i));
										ArrayMap<String, ArrayList<String>> refData = stepsList
												.getValue(i);
										ArrayList<String> keyTasks = refData
												.get("key-tasks");
										ArrayList<String> hazards = refData
												.get("hazards");
										ArrayList<String> consequences = refData
												.get("consequences");
										ArrayList<String> safetyControls = refData
												.get("safety-controls");

										if (keyTasks == null)
											keyTasks = new ArrayList<String>();
										if (hazards == null)
											hazards = new ArrayList<String>();
										if (consequences == null)
											consequences = new ArrayList<String>();
										if (safetyControls == null)
											safetyControls = new ArrayList<String>();

										tpStep.setKeyTasks(keyTasks);
										tpStep.setHazards(hazards);
										tpStep.setConsequences(consequences);
										tpStep.setSafetyControls(safetyControls);
										templateStepsList.add(tpStep);
									}
								}
								template.setSteps(templateStepsList);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Templates are matched on the local "id" column, not serverId. The
							// boolean passed to saveData tells it whether to insert a new template
							// or update an existing one.
							if (!commonDao
									.alreadyExists(TemplatesDao.TABLE_NAME,
											"id='" + escapeSql(obj.getId()) + "'")) {
								templatesDao.saveData(template, true);
							} else {
								templatesDao.saveData(template, false);
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isError = true;
				errorString = e.getMessage();
			}
			publishSyncProgress(syncStatus++, "");

		}

	}

	/**
	 * Logout cleanup. It shows the wait dialog unless one is already showing, then on the worker
	 * empties the temp tables, plans, groups and templates. It resets groups on certain rows,
	 * deletes every JSA that has a server id together with its children, and logs out of Kinvey.
	 * Afterwards the button and branding are refreshed on the UI thread.
	 */
	private class LogoutUserTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			if (pd == null || !pd.isShowing())
				pd = ProgressDialog.show(HomeActivity.this, "", "Please wait...",
						true, false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			CommonDao cDao = new CommonDao(HomeActivity.this);
			// Delete Items
			cDao.truncateTable(TeamMemberDao.TABLE_NAME_TEMP);
			cDao.truncateTable(JobStepDao.TABLE_NAME_TEMP);
			cDao.truncateTable(KeyTasksDao.TABLE_NAME_TEMP);
			cDao.truncateTable(HazardsDao.TABLE_NAME_TEMP);
			cDao.truncateTable(ConsequencesDao.TABLE_NAME_TEMP);
			cDao.truncateTable(ControlsDao.TABLE_NAME_TEMP);
			cDao.truncateTable(PlansDao.TABLE_NAME);
			cDao.truncateTable(GroupsDao.TABLE_NAME);

			cDao.truncateTable(TemplatesDao.TABLE_NAME);
			
			try {
				
				// Rows with serverId '-1' and isSynced 'Yes' get group "-1", one of the values the
				// default-group step in DownloadDataTask treats as unassigned. Any failure here is
				// ignored so that the JSA cleanup and the logout still run.
				cDao.updateTableFieldNoSync(CompanyDao.TABLE_NAME, "groupId",
						"-1", "serverId='-1' AND isSynced='Yes'");
				cDao.updateTableFieldNoSync(SitesDao.TABLE_NAME, "groupId",
						"-1", "serverId='-1' AND isSynced='Yes'");
				cDao.updateTableFieldNoSync(WorkAreaDao.TABLE_NAME, "groupId",
						"-1", "serverId='-1' AND isSynced='Yes'");
				cDao.updateTableFieldNoSync(JobRoleDao.TABLE_NAME, "groupId",
						"-1", "serverId='-1' AND isSynced='Yes'");
				cDao.updateTableFieldNoSync(TeamMemberDao.TABLE_NAME,
						"groupId", "-1", "serverId='-1' AND isSynced='Yes'");
				cDao.updateTableFieldNoSync(JobStepDao.TABLE_NAME, "groupId",
						"-1", "serverId='-1' AND isSynced='Yes'");
				cDao.updateTableFieldNoSync(KeyTasksDao.TABLE_NAME, "groupId",
						"-1", "serverId='-1' AND isSynced='Yes'");
				cDao.updateTableFieldNoSync(HazardsDao.TABLE_NAME, "groupKinvey",
						"-1", "serverId='-1' AND isSynced='Yes'");
				cDao.updateTableFieldNoSync(ConsequencesDao.TABLE_NAME,
						"groupKinvey", "-1", "serverId='-1' AND isSynced='Yes'");
				cDao.updateTableFieldNoSync(ControlsDao.TABLE_NAME,
						"groupKinvey", "-1", "serverId='-1' AND isSynced='Yes'");
				
			} catch (Exception e) {
			}
			
			// Delete JSA
			String jsaIDs = cDao.getColumnValue(JSADao.TABLE_NAME,
					"group_concat(id, ',')", "serverId != '-1'");
			if (!AppProperties.isNull(jsaIDs)) {
				cDao.deleteData(TeamMemberDao.TABLE_NAME_FINAL, "jsa_id IN("
						+ jsaIDs + ")");
				String jobStepIDs = cDao.getColumnValue(
						JobStepDao.TABLE_NAME_FINAL, "group_concat(id, ',')",
						"jsa_id IN(" + jsaIDs + ")");
				cDao.deleteData(KeyTasksDao.TABLE_NAME_FINAL, "job_step_id IN("
						+ jobStepIDs + ")");
				cDao.deleteData(HazardsDao.TABLE_NAME_FINAL, "job_step_id IN("
						+ jobStepIDs + ")");
				cDao.deleteData(ConsequencesDao.TABLE_NAME_FINAL,
						"job_step_id IN(" + jobStepIDs + ")");
				cDao.deleteData(ControlsDao.TABLE_NAME_FINAL, "job_step_id IN("
						+ jobStepIDs + ")");
				cDao.deleteData(JobStepDao.TABLE_NAME_FINAL, "jsa_id IN("
						+ jsaIDs + ")");
				cDao.deleteData(JSADao.TABLE_NAME, "serverId != '-1'");
			}
			
			// The premium flag is read before the preferences are cleared and written back
			// afterwards, so it survives the logout. "showPopover" and "DisclaimerAgreed" are set
			// to true again for the same reason.
			boolean isPremiumUser = AppSharedPreference.getBoolean(
					getApplicationContext(), "isPremiumUser", false);
			
			// Blocking logout on the worker thread, run before the preferences are cleared.
			kinveyClient.user().logout().execute();
			AppSharedPreference.clearAppPrefs(HomeActivity.this);
			AppSharedPreference.putBoolean(getApplicationContext(),
					"showPopover", true);
			AppSharedPreference.putBoolean(getApplicationContext(),
					"DisclaimerAgreed", true);
			AppSharedPreference.putBoolean(getApplicationContext(),
					"isPremiumUser", isPremiumUser);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null && pd.isShowing())
				pd.dismiss();
			Toast.makeText(HomeActivity.this, "Logged Out", Toast.LENGTH_SHORT)
					.show();
			// Branding is reapplied after the preferences were cleared, and the upgrade button is
			// shown for the logged-out state.
			loadBrandings();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.btnUpgrade).setVisibility(View.VISIBLE);
				}
			});
			super.onPostExecute(result);
		}
	}



	/**
	 * Downloads the images queued during the last sync. The banner shows a spinner while it runs,
	 * then a done state that hides itself. On the worker each queued bean is handled by type:
	 * "team" saves a signature and "hazard" inserts a hazard row. Any other type is ignored, and a
	 * failure is logged without stopping the loop.
	 */
	private class DownloadImagesTask extends AsyncTask<Void, Void, Void> {
		HazardsDao hazardsDao;
		TeamMemberDao teamDao;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			publishImagesProgress(true);
			hazardsDao = new HazardsDao(getApplicationContext());
			teamDao = new TeamMemberDao(getApplicationContext());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the list filled by the finished DownloadDataTask. A new sync replaces the
			// field in its onPreExecute, so this task always works on the list that was current
			// when its loop started.
			if (downloadFilesList != null && downloadFilesList.size() > 0) {
				for (KCFilesBean fBean : downloadFilesList) {
					try {
						if (fBean.getType().equals("team")) {
							downloadImagesTeam(fBean);
						} else if (fBean.getType().equals("hazard")) {
							downloadImageHazards(fBean);
						}
					} catch (Exception e) {
						Log.e("TAG", e.getMessage());
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			publishImagesProgress(false);
		}

		/**
		 * The stored path is used as the Kinvey file id. The file is downloaded into the shared
		 * temp file and read back as bytes, then saved as the signature for the member name, the
		 * local JSA id in refId and the signing date. Items run one after another, since they
		 * share one temp file. A failure is printed and the signature is skipped.
		 */
		private void downloadImagesTeam(KCFilesBean fBean) {
			try {
				FileMetaData myFileMetaData = new FileMetaData();
				myFileMetaData.setId(fBean.getPath());

				DownloadMetadataAndFile dl = kinveyClient.file()
						.downloadBlocking(myFileMetaData);
				FileOutputStream fos = new FileOutputStream(
						AppProperties.getTempFile(HomeActivity.this));
				try {
					dl.executeAndDownloadTo(fos);
				} finally {
					// The stream is closed in finally, so the temp file is released even when the
					// download throws.
					fos.close();
				}

				byte[] sImage = FileUtils.readFileToByteArray(AppProperties
						.getTempFile(HomeActivity.this));
				if (sImage != null) {
					teamDao.saveSignatureKC(fBean.getName(), fBean.getRefId(),
							sImage, fBean.getCustomField1());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Hazard rows are always inserted. An empty path skips the download, and a failed download
		 * leaves the image null, so the row is stored without an image. refId holds the new step
		 * id as text and is parsed back to a long for the insert.
		 */
		private void downloadImageHazards(KCFilesBean fBean) {
			byte[] hazardImage = null;
			if (!AppProperties.isNull(fBean.getPath())) {
				try {
					FileMetaData myFileMetaData = new FileMetaData();
					myFileMetaData.setId(fBean.getPath());

					DownloadMetadataAndFile dl = kinveyClient.file()
							.downloadBlocking(myFileMetaData);
					FileOutputStream fos = new FileOutputStream(
							AppProperties.getTempFile(HomeActivity.this));
					try {
						dl.executeAndDownloadTo(fos);
					} finally {
						fos.close();
					}

					hazardImage = FileUtils.readFileToByteArray(AppProperties
							.getTempFile(HomeActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			hazardsDao.insertDataKC(fBean.getId(),
					Long.parseLong(fBean.getRefId()), hazardImage,
					fBean.getName(), "");
		}

		/**
		 * Both states post to the UI thread, because onPreExecute and onPostExecute each call this
		 * method.
		 */
		private void publishImagesProgress(final boolean showLoading) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (showLoading) {
						syncImagesWrapper.setVisibility(View.VISIBLE);
						tvSyncImage.setText("Syncing JSA data");
						ivSyncImage.setVisibility(View.GONE);
						pbSyncImage.setVisibility(View.VISIBLE);
					} else {
						syncImagesWrapper.setVisibility(View.VISIBLE);
						tvSyncImage.setText("JSA data sync complete");
						ivSyncImage.setVisibility(View.VISIBLE);
						pbSyncImage.setVisibility(View.GONE);
						// The done state stays visible for 5000 ms and then hides the whole
						// banner.
						syncImagesWrapper.postDelayed(new Runnable() {
							@Override
							public void run() {
								syncImagesWrapper.setVisibility(View.GONE);
							}
						}, 5000);
					}
				}
			});
		}
	}
}
