/*
 * Registers a new backend account from a form, then signs the user in. A submit tap runs
 * validateData, and signUp runs only when that passes. signUp creates the account, writes the
 * profile attributes, updates it and requests a verification email. Each step ends in
 * signupCallback. Create or update failures dismiss the shared progress dialog pd and show an
 * error, while the email step leads to doLoginExplicit and then loginCallback whether it succeeds
 * or fails. The final dialog's OK stores serverSync as true and closes the screen; leaving with
 * Back stores it as false.
 */
package com.valsabex.tst.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.android.callback.KinveyUserManagementCallback;
import com.kinvey.java.User;
import com.valsabex.tst.R;
import com.valsabex.tst.cache.ImageLoader;
import com.valsabex.tst.common.AppProperties;
import com.valsabex.tst.common.AppSharedPreference;
import com.valsabex.tst.common.Utils;

import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity {
    /**
     * Form inputs bound once in onCreate. validateData checks user name, password and its
     * confirmation, email and full name. The others are optional and are written to the account,
     * trimmed, only after it has been created.
     */
    EditText etUserName,etPassword,etPasswordConfirm,etEmail,etFullName,etCompany,etPhone,etMobile,
            etAddress,etAddress2,etSuburb,etState,etCountry,etPostCode;
    ImageLoader imageLoader;
    private Client kinveyClient;
    /**
     * Progress dialog opened by signUp and shared across the asynchronous callbacks.
     * signupCallback dismisses it on error and loginCallback on completion.
     */
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        imageLoader = new ImageLoader(this);

        // The header takes the brand colour. A brand logo address, when present, is loaded through
        // ImageLoader with clear_image shown meanwhile. Otherwise the logo is hidden when
        // AppProperties.hasBrandig reports branding, or set to the bundled tstlogofull.
        findViewById(R.id.relativeLayout1).setBackgroundColor(AppProperties.brandNavColor(this));
        String appLogo = AppProperties.brandLogo(this);
        if(!AppProperties.isNull(appLogo)){
            ImageView tstLogo=(ImageView) findViewById(R.id.tstLogo);
            imageLoader.DisplayImage(appLogo, this, tstLogo, R.drawable.clear_image);
        }else{
            ImageView tstLogo=(ImageView) findViewById(R.id.tstLogo);
            if(AppProperties.hasBrandig(getApplicationContext())){
                tstLogo.setVisibility(View.GONE);
            }else
                tstLogo.setImageResource(R.drawable.tstlogofull);
        }

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etFullName = (EditText) findViewById(R.id.etFullName);
        etCompany = (EditText) findViewById(R.id.etCompany);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etAddress2 = (EditText) findViewById(R.id.etAddress2);
        etState = (EditText) findViewById(R.id.etState);
        etSuburb = (EditText) findViewById(R.id.etSuburb);
        etPostCode = (EditText) findViewById(R.id.etPostCode);
        etCountry = (EditText) findViewById(R.id.etCountry);
        // The backend client comes from AppProperties and serves every account call in signUp and
        // doLoginExplicit.
        kinveyClient = AppProperties.getKinveyClient(this);

        Button submit = (Button) findViewById(R.id.submit);
        AppProperties.setButtonStateList(getApplicationContext(), submit);

        // Nothing is sent unless validateData returns true; on failure it has already shown its
        // own dialog.
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateData()) {
                    signUp();
                }
            }
        });
    }


    private boolean validateData(){
        boolean valid = true;
        Pattern EMAIL_ADDRESS_PATTERN = Pattern
                .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
                        + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
                        + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+"
                );
        // Each failing check appends one line here. The collected text is tested at the end with
        // the same AppProperties.isNull check used for the fields, and validation fails when text
        // was collected.
        String mandatoryErrors="";
        if(AppProperties.isNull(etUserName.getText().toString())){
            mandatoryErrors+="\n - User Name";
        }
        if(AppProperties.isNull(etPassword.getText().toString())){
            mandatoryErrors+="\n - Password";
        }else{
            // The confirmation is checked only when a password was entered. It compares the raw
            // text exactly, including any spaces.
            if(!etPassword.getText().toString().equals(etPasswordConfirm.getText().toString())){
                mandatoryErrors+="\n - Wrong Confirm Password";
            }
        }
        if(AppProperties.isNull(etEmail.getText().toString())){
            mandatoryErrors+="\n - Email";
        }else{
            // The pattern is applied only to a non-empty email, and matches() requires the whole
            // string to fit, not just a part of it.
            if (!EMAIL_ADDRESS_PATTERN.matcher(etEmail.getText().toString()).matches()) {
                mandatoryErrors+="\n - Invalid Email Address";
            }
        }
        if(AppProperties.isNull(etFullName.getText().toString())){
            mandatoryErrors+="\n - Full Name";
        }

        if(!AppProperties.isNull(mandatoryErrors)){
            valid = false;
            mandatoryErrors="Please correctly fill in:\n" +mandatoryErrors;
            mandatoryErrors+="\n\nPlease re-enter and submit again!";
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Validation Errors");
            alertDialog.setMessage(mandatoryErrors);
            // The OK listener is empty: the dialog just closes and the form keeps its input for
            // correction.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
        }
        return valid;
    }

    /**
     * Trimmed text of a field, used for everything sent to the backend, so "  bob " is sent as
     * "bob".
     */
    String dataOf(EditText et){
        return et.getText().toString().trim();
    }

    /**
     * The progress dialog is indeterminate and cannot be cancelled, so it stays up until a
     * callback dismisses it. Any existing session is logged out, then the account is created with
     * the trimmed user name and password. Each later step runs inside the previous step's success
     * callback, which fixes the order: create, attribute update, verification email, login.
     */
    public void signUp(){
        // Show a progress dialog to the user
        pd = ProgressDialog.show(this, "", "Please wait...", true, false);

        if (kinveyClient.user().isUserLoggedIn())
            kinveyClient.user().logout().execute();

        kinveyClient.user().create(dataOf(etUserName), dataOf(etPassword), new KinveyUserCallback() {
            @Override
            public void onFailure(Throwable error) {
                signupCallback(true, error.getMessage());
            }

            @Override
            public void onSuccess(User result) {
                // The profile is filled from the form on kinveyClient.user(), and these values are
                // only sent by the update call below.
                kinveyClient.user().set("email", dataOf(etEmail));
                kinveyClient.user().set("company_name", dataOf(etCompany));
                kinveyClient.user().set("state", dataOf(etState));
                kinveyClient.user().set("work_phone", dataOf(etPhone));
                kinveyClient.user().set("address", dataOf(etAddress));
                kinveyClient.user().set("fullname", dataOf(etFullName));
                kinveyClient.user().set("suburb", dataOf(etSuburb));
                kinveyClient.user().set("postcode", dataOf(etPostCode));
                kinveyClient.user().set("country", dataOf(etCountry));
                kinveyClient.user().set("mobile", dataOf(etMobile));
                kinveyClient.user().set("second_address", dataOf(etAddress2));
                // Defaults for a self-registered account: inactive, not an admin, a random
                // owner_key UUID and the trial start as the current epoch milliseconds. It also
                // gets a free trial, user_type Master Admin and status true.
                kinveyClient.user().set("is_active", false);
                kinveyClient.user().set("is_admin", false);
                kinveyClient.user().set("owner_key", UUID.randomUUID().toString());
                kinveyClient.user().set("trial_started_on", Calendar.getInstance().getTimeInMillis());
                kinveyClient.user().set("free_trial", true);
                kinveyClient.user().set("user_type","Master Admin");
                kinveyClient.user().set("status", true);
                // Create and update failures pass error=true, which dismisses the progress dialog
                // and shows the message.
                kinveyClient.user().update(new KinveyUserCallback() {
                    public void onFailure(Throwable error) {
                        signupCallback(true, error.getMessage());
                    }

                    @Override
                    public void onSuccess(User result) {
                        kinveyClient.user().sendEmailVerification(new KinveyUserManagementCallback() {
                            public void onFailure(Throwable error) {
                                // A failed verification email still goes down the success path
                                // (error=false), so the user is logged in and shown the registered
                                // dialog.
                                signupCallback(false, error.getMessage());
                            }


                            @Override
                            public void onSuccess(Void result) {
                                signupCallback(false, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Routes the outcome of signUp. On error the progress dialog is dismissed and an error dialog
     * prefixed "Error: " is shown. Otherwise the user is signed in with the trimmed credentials,
     * and the progress dialog stays up until loginCallback.
     */
    public void signupCallback(boolean error, String msg) {
        if (error) {
            if (pd != null) {
                pd.dismiss();
            }
            Utils.openErrorDialog(RegisterActivity.this, "Error: " + msg);
        } else {
            doLoginExplicit(dataOf(etUserName), dataOf(etPassword));
        }
    }

    /**
     * Ends any current session and logs in with the given credentials. Both outcomes are logged
     * under the tag IBLOG and passed on to loginCallback.
     */
    public void doLoginExplicit(String uname, String pwd) {

        if (kinveyClient.user().isUserLoggedIn())
            kinveyClient.user().logout().execute();

        kinveyClient.user().login(uname, pwd, new KinveyUserCallback() {
            @Override
            public void onFailure(Throwable error) {
                Log.e("IBLOG", "Login Failure", error);
                loginCallback(true, error.getMessage());
            }

            @Override
            public void onSuccess(User result) {
                Log.i("IBLOG", "Logged in successfully as " + result.getId());
                loginCallback(false, null);
            }
        });

    }

    /**
     * Closes the progress dialog and shows a dialog that cannot be cancelled, saying a
     * verification email went to the address as typed, untrimmed.
     */
    public void loginCallback(boolean error, String msg) {
        if (pd != null) {
            pd.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("An email has sent to " + etEmail.getText().toString()
                + ", please check to complete verfication.")
                .setCancelable(false).setTitle("Registered Successfully")
                .setPositiveButton("  OK  ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Only this OK button sets serverSync to true before closing the
                                // activity.
                                AppSharedPreference.putBoolean(getApplicationContext(),"serverSync",true);
                                finish();
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // Leaving by Back records serverSync as false before the default handling closes the
        // activity.
        AppSharedPreference.putBoolean(getApplicationContext(),"serverSync",false);
        super.onBackPressed();
    }
}
