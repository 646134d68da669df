/*
 * A registration screen that checks name, password, confirmation and email on the UI thread, then
 * sends the new user to the server in a background task. When the name field loses focus and a
 * network is available, UserNameCheckTask asks the server about the name and stores the answer in
 * isAccountExsit, which the register button's checks read later. A submit that passes every check
 * builds newuser, opens a spinner dialog through showRegisterProgress and runs RegisterTask. That
 * task's onPostExecute posts STOP to mHandler, which closes the dialog and stops the tick thread,
 * then shows a dialog for the outcome.
 */
package com.norribex.meterbox.ildm.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.network.entity.UserRegister;
import com.norribex.meterbox.ildm.network.impl.UserManagerImpl;
import com.norribex.meterbox.ildm.service.ServicesUtil;

import java.util.regex.Pattern;

/**
 * use the activity to register user information
 */
public class UserRegisterActivity extends Activity {
	private static final String TAG = "UserRegisterActivity";
	public static final String FILENAME = "FileName";
	public static final String TITLE = "Title";
	/**
	 * Message codes handled by mHandler: STOP ends the progress display, NEXT is one tick from the
	 * progress thread.
	 */
	protected static final int STOP = 0x10002;
	protected static final int NEXT = 0x10003;
	protected static final int greencolor = 0xFF017349;
	private EditText nameEdit;
	private EditText passEdit;
	private EditText confirmEdit;
	private EditText emailEdit;
	private TextView agreementButton;
	private TextView policyButton;
	private Button registerButton;
	private ProgressDialog pDialog;
	/**
	 * Created anew by each showRegisterProgress call and interrupted only by the STOP message.
	 */
	private Thread progressThread;
	private String nameValue, passValue, emailValue;
	private int editLandWidth,editPortWidth;
    /**
     * Written by the progress thread and read on the UI thread when NEXT arrives; tick i sets it
     * to (i + 1) * 20, so 20, 40, 60 and so on.
     */
    private int iCount = 0;
    private UserRegister newuser;
    /**
     * Set to 1 by the progress dialog's Cancel button and back to 0 by showRegisterProgress. Both
     * tasks read it only after their network call returns, so the call still runs but its result
     * becomes "returnEvent", which neither onPostExecute acts on.
     */
    private int eventFlag = 0;
    /**
     * Stays false until a name check finishes; "Failed" resets it, while "returnEvent" leaves
     * whatever an earlier check set.
     */
    private boolean isAccountExsit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_layout);
		nameEdit = (EditText) findViewById(R.id.user_register_name_edit);
		// The check runs only on focus loss; an empty name or no network skips it and keeps the
		// previous isAccountExsit value.
		nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					nameValue = nameEdit.getText().toString();
					if(null != nameValue && !nameValue.equals("")
							&& ServicesUtil.getNetworkStatus(UserRegisterActivity.this)){
						Log.e(TAG, "send username check");
						new UserNameCheckTask().execute(nameValue);
					}
				}
				
			}
		});
		passEdit = (EditText) findViewById(R.id.user_register_pass_edit);
		confirmEdit = (EditText) findViewById(R.id.user_register_confirm_edit);
		emailEdit = (EditText) findViewById(R.id.user_register_email_edit);
		agreementButton = (TextView) findViewById(R.id.user_agreement_button);
		agreementButton.setLinkTextColor(Color.BLUE);
		// On ACTION_DOWN this opens DisplayHtmlActivity with the page file name and the title as a
		// string resource id. It returns true for every event, so no other click or link handling
		// sees the touch; ACTION_UP turns the link colour back to blue.
		agreementButton.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					agreementButton.setLinkTextColor(Color.BLUE);
					Intent intent = new Intent();
					intent.putExtra(FILENAME, "agreement.htm");
					intent.putExtra(TITLE, R.string.user_agreement_title);
					intent.setClass(UserRegisterActivity.this, DisplayHtmlActivity.class);
					startActivity(intent);
					agreementButton.setLinkTextColor(greencolor);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					agreementButton.setLinkTextColor(Color.BLUE);
				}
				agreementButton.invalidate();
				return true;
			}});
		
		policyButton = (TextView) findViewById(R.id.user_policy_button);
		policyButton.setLinkTextColor(Color.BLUE);
		// Same handling as the agreement label, but for the policy page.
		policyButton.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					policyButton.setLinkTextColor(Color.BLUE);
					Intent intent = new Intent();
					intent.putExtra(FILENAME, "policy.htm");
					intent.putExtra(TITLE, R.string.user_policy_title);
					intent.setClass(UserRegisterActivity.this, DisplayHtmlActivity.class);
					startActivity(intent);
					policyButton.setLinkTextColor(greencolor);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					policyButton.setLinkTextColor(Color.BLUE);
				}
				policyButton.invalidate();
				return true;
			}});
		
		registerButton = (Button) findViewById(R.id.user_register_button);
		registerButton.setOnClickListener(new RegisterButtonClick());
	}
	
	public void showToastMessage(int resourceID){
		// Uses the application context, so the toast does not depend on this activity's window.
		Toast.makeText(getApplicationContext(), getResources().getString(resourceID), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows a titled dialog whose single button only dismisses it.
	 */
	private void showDialogMessage(int resourceID) {
		Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(resourceID);
		dialog.setTitle(getResources().getString(R.string.user_dialog_title));
		dialog.setPositiveButton(getResources().getString(R.string.user_dialog_sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}
	
	private class RegisterButtonClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Checks run in a fixed order and the first failure shows its message and stops: name,
			// password present, password of at least 6 characters, matching confirmation, email
			// present, email format, name not already taken, then network. For example, "abc12"
			// reports a short password even if the confirmation differs.
			nameValue = nameEdit.getText().toString();
			if (null == nameValue || nameValue.equals("")) {
				showToastMessage(R.string.user_account_null);
			} else {
				passValue = passEdit.getText().toString();
				if (null == passValue || passValue.equals("")) {
					showToastMessage(R.string.user_password_null);
				}else if(passValue.length() < 6){
					showToastMessage(R.string.user_password_short);
				} else {
					if (!passValue
							.equals(confirmEdit.getText().toString())) {
						showToastMessage(R.string.user_password_not_match);
					} else {
						emailValue = emailEdit.getText().toString();
						if (null == emailValue || emailValue.equals("")) {
							showToastMessage(R.string.user_email_null);
						} else if (!isEmail(emailValue)){
							showToastMessage(R.string.user_email_format_error);
						} else if (isAccountExsit){
							showToastMessage(R.string.user_name_exist);
						} else if (!ServicesUtil
                                .getNetworkStatus(UserRegisterActivity.this)) {

                            showDialogMessage(R.string.network_not_reachable);

						}else {
							newuser = new UserRegister();
							newuser.setUserName(nameValue);
							newuser.setPassword(passValue);
							newuser.setEmail(emailValue);
							showRegisterProgress();
							new RegisterTask().execute();
						}
					}
				}
			}
		}
		private boolean isEmail(String strEmail) {  
			     String strPattern = "^[a-zA-Z0-9]([\\w\\.-]*[a-zA-Z0-9])?@[a-zA-Z0-9]([\\w\\.-]*[a-zA-Z0-9])?\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";  
			     Pattern p = Pattern.compile(strPattern);  
			     return p.matcher(strEmail).matches();  
			}    
		
	}
	
	 private class UserNameCheckTask extends
     AsyncTask<String, Integer, String> {

 @Override
 protected String doInBackground(String... params) {
     String result = "";
     // params[0] is the name read when focus left the field, not the field's current text.
     String name = params[0].toString();
     UserManagerImpl usermanager = new UserManagerImpl();
     int num = usermanager
             .userCheckedByName("PLD_USER_0102",name);
     // A server value of 1 becomes "Success", which marks the name as existing; any other value
     // becomes "Failed".
     if (eventFlag != 1) {
         if (num == 1) {
             result = "Success";
         } else {
             result = "Failed";
         }
     } else {
         result = "returnEvent";
     }
     return result;
 }

 @Override
 protected void onPostExecute(String result) {
     // Only "Success" and "Failed" change the flag, so a cancelled check keeps the previous value.
     if (result.equals("Failed")) {
     	isAccountExsit = false;
     }
     if (result.equals("Success")) {
     	isAccountExsit = true;
     }
     super.onPostExecute(result);
 }
}
	
	 private class RegisterTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// With no newuser the empty result matches no outcome below, so onPostExecute only
			// stops the progress display.
			if (null == newuser) {
				return "";
			}
			UserManagerImpl usermanager = new UserManagerImpl();
			int num = usermanager.userRegister(
					"PLD_USER_0130", newuser);
			// Server value 1 means registered, 3 means the name already exists, and anything else
			// is a failure.
			if (eventFlag != 1) {
				if (num == 1) {
					result = "Success";
				} else if (num == 3) {
					result = "UserExist";
				} else {
					result = "Failed";
				}
			} else {
				result = "returnEvent";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// STOP is sent for every result, including "returnEvent" and the empty result, so the
			// tick thread is always stopped after a request.
			Message msg = new Message();
			msg.what = STOP;
			mHandler.sendMessage(msg);
			if (result.equals("Failed")) {
				showDialogMessage(R.string.user_register_fail);
			}
			if (result.equals("Success")) {
				// On success the confirm button also finishes this activity.
				Builder dialog = new AlertDialog.Builder(UserRegisterActivity.this);
				dialog.setMessage(R.string.user_register_success);
				dialog.setTitle(getResources().getString(R.string.user_dialog_title));
				dialog.setPositiveButton(getResources().getString(R.string.user_dialog_sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				dialog.create().show();
			}
			if (result.equals("UserExist")) {
				showDialogMessage(R.string.user_name_exist);
			}
			super.onPostExecute(result);
		}

	}
	 
	 private void showRegisterProgress(){
			// Cleared so that a cancel from an earlier request does not turn this request's result
			// into "returnEvent".
			eventFlag = 0;
			pDialog = new ProgressDialog(UserRegisterActivity.this);
			pDialog.setMessage(getResources().getString(R.string.network_wait));
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setTitle(getResources().getString(R.string.user_dialog_title));
			pDialog.setIndeterminate(false);
			// Cancelling with the back key closes the dialog without setting eventFlag, so the
			// result is still shown when it arrives.
			pDialog.setCancelable(true);
			pDialog.setButton(getResources().getString(R.string.user_dialog_cancel), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                eventFlag = 1;
                                dialog.cancel();
                        }
                    });
					// Loops without end, posting NEXT about once a second. It ends only when an
					// interrupt from STOP makes sleep throw, at the latest on the next sleep after
					// the interrupt.
					progressThread = new Thread() {

						public void run() {
							for (int i = 0;; i++) {
								try {
									iCount = (i + 1) * 20;
									sleep(1000);
									Message msg = new Message();
									msg.what = NEXT;
									mHandler.sendMessage(msg);
								} catch (InterruptedException e) {
									return;
								}
							}
						}
					};
					progressThread.start();// start the sended message thread
			pDialog.show();
		}
	 
	 /**
	  * Created during construction on the UI thread, so its messages run on the same thread as the
	  * tasks' onPostExecute and touch pDialog there.
	  */
	 private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STOP:
					// Stop the program
					pDialog.cancel();
                                        progressThread.interrupt();
					break;
				case NEXT:
					// The progress is set only while the thread running this handler is not
					// interrupted. STOP interrupts the progress thread, which then ends.
					if (!Thread.currentThread().isInterrupted()) {
						pDialog.setProgress(iCount);
					}
					break;
				}
			}
		};
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
}
