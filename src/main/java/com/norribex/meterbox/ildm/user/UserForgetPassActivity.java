/*
 * Lets a user request password recovery for an account name. A click checks that the name is
 * filled in and the network is up, then opens a cancelable spinner dialog, starts a ticker thread
 * and runs a background server check. The ticker posts NEXT messages to mHandler once per second.
 * The task posts STOP when it finishes, which closes the dialog and interrupts the ticker. The
 * dialog's cancel button only sets eventFlag, which the task reads after the server call returns
 * to decide whether any result is shown.
 */
package com.norribex.meterbox.ildm.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norribex.client.Meterbox.iLDM.toolcraft.R;
import com.norribex.meterbox.ildm.network.impl.UserManagerImpl;
import com.norribex.meterbox.ildm.service.ServicesUtil;

/**
 * 忘记密码Activity
 * 
 *
 */
public class UserForgetPassActivity extends Activity {
	private static final String TAG = "UserForgetPassActivity";
	
	/**
	 * Message codes for mHandler: STOP ends the wait UI, and NEXT pushes the latest tick value to
	 * the dialog.
	 */
	protected static final int STOP = 0x10002;
	protected static final int NEXT = 0x10003;
		
	private EditText nameEdit;
	private Button forgetButton;
	
	//用户名
	private String nameValue;
		
	/**
	 * Written by the ticker thread and read by mHandler; it grows by 5 on each tick.
	 */
	private int iCount = 0 ;
	
	private ProgressDialog pDialog;
	
	private Thread progressThread;
	
	/**
	 * Stays 0 while the wait is live and becomes 1 once the dialog's cancel button is pressed;
	 * recoverPassword resets it on every request.
	 */
	private int eventFlag = 0;
	
	/**
	 * Created with the activity, so it handles messages on the main thread, and the dialog calls
	 * inside it are made there.
	 */
	private Handler mHandler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {
            switch(msg.what){ 
            case STOP:   
            	// Relies on recoverPassword having assigned pDialog and progressThread, which it
            	// always does before launching the task that sends STOP.
            	pDialog.cancel();
            	progressThread.interrupt();
            	break;
            case NEXT:
            	if(!Thread.currentThread().isInterrupted()){
            		pDialog.setProgress(iCount);
                }
            	break;
            default:  
            	break;
            }
       }
	};

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_layout);
		nameEdit = (EditText)findViewById(R.id.user_forget_name_edit);
		forgetButton = (Button)findViewById(R.id.user_forget_button);
		
		forgetButton.setOnClickListener(new ForgetButtonClick());
	}
	
	private class ForgetButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			nameValue = nameEdit.getText().toString();
			// An empty name shows a toast and sends no request.
			if(nameValue == null || nameValue.equals("")){
				showToastMessage(R.string.user_account_null);
			}else{
				boolean connectStatus = ServicesUtil.getNetworkStatus(UserForgetPassActivity.this);
		    	if(!connectStatus){
		    		showDialogMessage(R.string.network_not_reachable);
		    	}else{
		    		recoverPassword();
		    	}
			}
		}
		
	}
	
	public void showToastMessage(int resId){
		Toast.makeText(getApplicationContext(), getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}
	
	private void showDialogMessage(int resId){
		AlertDialog.Builder dialog = new AlertDialog.Builder(UserForgetPassActivity.this);
		dialog.setMessage(resId);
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
	
	/**
	 * The flag is reset, then the dialog is built, the ticker started and the dialog shown, and
	 * only then is the task launched, so the task's STOP message always finds both fields set.
	 */
	private void recoverPassword(){
		eventFlag = 0;
		pDialog = new ProgressDialog(UserForgetPassActivity.this);
		pDialog.setMessage(getResources().getString(R.string.network_wait));
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setTitle(getResources().getString(R.string.user_dialog_title));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.setButton(getResources().getString(R.string.user_dialog_cancel),new DialogInterface.
		 				OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only records the choice; the server call keeps running and its
				// outcome is replaced in doInBackground.
				eventFlag = 1;
				dialog.cancel();
			}
		});
		
		progressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int timeCount = 0;
				do{
                	try {
                		// The value is set before the sleep, so the nth NEXT message carries 5n,
                		// for example 15 after three seconds.
                		iCount = (timeCount+1)*5;
    					Thread.sleep(1000);
    					Message msg = new Message();  
    	                msg.what = NEXT; 
    	                mHandler.sendMessage(msg);  
    				} catch (Exception e) {
    					return;
    				}
                	timeCount++;
				}while(true);
				
			}
		});
		progressThread.start();
		pDialog.show();
		new PasswordRecoverTask().execute();
	}
	
	

	/**
	 * 找回密码线程
	 * 
	 *
	 */
	private class PasswordRecoverTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String outcome = "Failed";
			
			UserManagerImpl usermanager = new UserManagerImpl();
			// The name is read straight from the field because execute() passes no parameters; a
			// return value of 1 counts as success.
			int returnValue = usermanager.userCheckedByName("PLD_USER_0103", nameEdit.getText().toString());

			// The flag is checked only after the server call returns, so a cancel during the call
			// turns any result into "returnEvent", and onPostExecute shows no dialog for that
			// outcome.
			if(eventFlag != 1){
			 	if(returnValue == 1){
			 		outcome = "Success";
			 	}
			 }else{
			 	outcome = "returnEvent";
			 }
			return outcome;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// STOP is queued for every outcome, including "returnEvent", so the wait dialog and
			// ticker are always shut down.
			Message msg = new Message();  
	        msg.what = STOP;   
	        mHandler.sendMessage(msg);
			if(result.equals("Failed")){
				showDialogMessage(R.string.user_forget_fail);
			}
			if(result.equals("Success")){
				AlertDialog.Builder dialog = new AlertDialog.Builder(UserForgetPassActivity.this);
				dialog.setMessage(R.string.user_forget_success);
				dialog.setTitle(getResources().getString(R.string.user_dialog_title));
				dialog.setPositiveButton(getResources().getString(R.string.user_dialog_sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The screen closes only after the user confirms the success
								// dialog.
								finish();
							}
						});
				dialog.create().show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
