/*
 * Lets the user text the phone number passed in the Intent's "number" extra, with a prefilled body
 * that mentions the "title" extra. The send button passes both fields to sendSms, which registers
 * a receiver for the SMS_SENT broadcast once and sends through SmsManager, in parts when the text
 * is long. That receiver closes the progress dialog opened after sending and reports the result,
 * finishing the activity on success; onDestroy unregisters it.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelia.fytmobile.R;

import java.util.ArrayList;
import java.util.Collections;

public class SendSmsActivity extends Activity{
	
	ProgressDialog progressdlg;
	BroadcastReceiver smsreceiver=null;

    /**
     * Opened just after sendSms returns; the sent broadcast arrives later and closes it through
     * onSendSmsEnd. It is cancelable, so the user may dismiss it first.
     */
    void onSendSmsStart(){
     	progressdlg = new ProgressDialog(this);
    	progressdlg.setTitle(getString(R.string.fyt_app_name));
    	progressdlg.setMessage(getString(R.string.senddingSmsPleaseWait));
    	progressdlg.setCancelable(true);
    	progressdlg.show();
    }
    /**
     * The null check matters for multipart sends: each part delivers its own broadcast, and the
     * later ones find progressdlg already null.
     */
    void onSendSmsEnd(){
    	if(progressdlg != null){
    		progressdlg.cancel();
    	}
    	progressdlg = null;
    }
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_sendsms);
		
		String title = null;
		
		Bundle b = this.getIntent().getExtras();
		if(b!=null){
			String number = b.getString("number");
			if(number != null){
				EditText edit = (EditText)this.findViewById(R.id.edit_phonenumber);
				edit.setText(number);
			}
			title = b.getString("title");
		}
		EditText edit = (EditText)this.findViewById(R.id.edit_content);
		// setText below triggers afterTextChanged, so the length label is filled for the prefilled
		// body as well as for typed edits.
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				TextView tv = (TextView)findViewById(R.id.txt_textlength);
				tv.setText("输入短信内容："+"("+s.length()+"字)");
			}
		});
		if(title==null) edit.setText("我在[城市房产]网站,看到您发布的房源,十分感兴趣");
		else{
			StringBuilder sb = new StringBuilder();
			sb.append("我在[城市房产]网站,看到您发布的房源[");
			// A title over 20 characters is cut to its first 20 and followed by "...", so a
			// 25-character title loses its last 5.
			if(title.length()>20)
			title = title.substring(0, 20)+"...";
			sb.append(title);
			sb.append("],十分感兴趣");
			edit.setText(sb.toString());
		}
			
		this.findViewById(R.id.btn_sendsms).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText txtPhoneNo = (EditText) findViewById(R.id.edit_phonenumber);
				EditText txtMessage = (EditText) findViewById(R.id.edit_content);
				String phoneNo = txtPhoneNo.getText().toString();
                String message = txtMessage.getText().toString();
                // The only check is that both fields are nonempty; otherwise a toast asks for
                // them.
                if (phoneNo.length()>0 && message.length()>0) {                
                    	sendSms(phoneNo, message);
                    	onSendSmsStart();
                }
                else{
                	Toast.makeText(SendSmsActivity.this, getString(R.string.pleaseEnterPhoneNumberAndSmsText),Toast.LENGTH_SHORT).show();
                }
				
			}
		});
	}
	void sendSms(String number,String content){
		String SENT = "SMS_SENT"; 
		Intent sendIntent = new Intent(SENT); 
	    // The same action and request code are used on every send, so repeated sends share one
	    // PendingIntent and one receiver.
	    PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sendIntent, 0); 
	    
	    //---when the SMS has been sent
	    if(smsreceiver == null){
	    smsreceiver = new BroadcastReceiver(){ 
	        @Override 
	        public void onReceive(Context context, Intent intent) { 
	        	onSendSmsEnd();
	            // The result code is the status set on the sent PendingIntent; codes not listed
	            // here show nothing.
	            switch (getResultCode()) 
	            { 
	            case Activity.RESULT_OK: 
	                Toast.makeText(getBaseContext(), "短信已发送", 
	                Toast.LENGTH_SHORT).show(); 
	                // Only success closes the screen; each error leaves it open so the user can
	                // try again.
	                finish();
	                break; 
	            case SmsManager.RESULT_ERROR_GENERIC_FAILURE: 
	                Toast.makeText(getBaseContext(), "发送错误，请重试", 
	                Toast.LENGTH_SHORT).show(); 
	                break; 
	            case SmsManager.RESULT_ERROR_NO_SERVICE: 
	                Toast.makeText(getBaseContext(), "错误，无服务", 
	                Toast.LENGTH_SHORT).show(); 
	                break; 
	            case SmsManager.RESULT_ERROR_NULL_PDU: 
	                Toast.makeText(getBaseContext(), "错误，空PDU", 
	                Toast.LENGTH_SHORT).show(); 
	                break; 
	            case SmsManager.RESULT_ERROR_RADIO_OFF: 
	                Toast.makeText(getBaseContext(), "错误，Radio off", 
	                Toast.LENGTH_SHORT).show(); 
	                break; 
	            } 
	        } 
	    }; 

	    registerReceiver(smsreceiver, new IntentFilter(SENT));
	    }
	    SmsManager sms = SmsManager.getDefault(); 
	    // A text longer than one message goes in parts; each part reports its result.
	    ArrayList<String> parts = sms.divideMessage(content);
	    // Every part carries the same sentPI, so with three parts onReceive runs three times.
	    if(parts.size() > 1)
	    	sms.sendMultipartTextMessage(number, null, parts, new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), sentPI)), null);
	    else
	    	sms.sendTextMessage(number, null, content, sentPI, null);
	}
	@Override
	protected void onDestroy() {
		// Registration happens only on the first send, so a screen that never sent has nothing to
		// unregister.
		if(smsreceiver != null){
			unregisterReceiver(smsreceiver);
		}
		super.onDestroy();
	}
	
}
