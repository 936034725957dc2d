/*
 * Runs a registration form that either creates a new account or edits an existing one's profile,
 * chosen in onCreate from the launching intent's extras. The OK button validates the form and
 * copies the values into the shared _registeInfo object. It then sends them through a registration
 * or modify protocol object, with a progress dialog shown meanwhile. The protocol calls back
 * onProtocalFinished, which saves the profile and credentials to the application's
 * SharedPreferences on success. It then closes the activity with result 1 for a new registration
 * or 2 for an update.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.FytApplication;
import com.ixrelia.fytmobile.protocals.ProtocalDownloadFinishedListener;
import com.ixrelia.fytmobile.protocals.Protocal_BaseClass;
import com.ixrelia.fytmobile.protocals.Protocal_registInfo_modify;
import com.ixrelia.fytmobile.protocals.Protocal_regist_2;
import com.ixrelia.fytmobile.toolkit.WidgetTools;

import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Homepage_Registe_Activity extends Activity {
	
	/**
	 * Non-null only while a submission is pending; the OK handler checks it, so repeated taps
	 * before the callback arrives send nothing more.
	 */
	private ProgressDialog _progressDialog = null;
	/**
	 * Filled from preferences in update mode and by valiationFormInput on submit; the protocol
	 * calls and the save on success both read from this one instance.
	 */
	private RegisteInfo _registeInfo = new RegisteInfo();
	
	/**
	 * Accepts or rejects each inserted chunk as a whole: the full source text must match the
	 * pattern. Pasting "ab-c" into the user-ID field therefore drops all four characters, not just
	 * the dash.
	 */
	class MyInputFilter implements InputFilter {

		Pattern pattern = null;
		
		MyInputFilter(String regax)
		{
			pattern = Pattern.compile(regax);
		}
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// return null to accept all the typed characters
			Matcher m = pattern.matcher(source);
			// Returning "" discards the inserted text. On a deletion the source is empty, and an
			// empty replacement keeps the deletion as it was.
			return m.matches()?null:"";
		}
	}

	/**
	 * Holds the profile values in the form; sex and work hold the spinner item text itself, not an
	 * index.
	 */
	public class RegisteInfo
	{
		public String uid;
		public String pwd;
		public String name;
		public String email;
		public String phone;
		public String sex;
		public String work;
		
		/**
		 * Every key is prefixed with uid, so several accounts can share one preferences file; uid
		 * "tom" stores its name under "tomname". The password is not written here.
		 */
		public void writeToSharedPreferences(SharedPreferences preference)
		{
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(uid+"name", name);
			editor.putString(uid+"sex", sex);
			editor.putString(uid+"email", email);
			editor.putString(uid+"phone", phone);
			editor.putString(uid+"work", work);
			editor.commit();
		}
		
		/**
		 * Uses the enclosing activity's findViewById, so it only works after setContentView, which
		 * onCreate guarantees. Missing keys load as "", which leaves the spinners at their current
		 * selection.
		 */
		public void loadFromSharedPreferences(String uid, String pwd, SharedPreferences preference)
		{
			this.uid = uid;
			this.pwd = pwd;
			this.name = preference.getString(uid+"name", "");
			this.sex = preference.getString(uid+"sex", "");
			this.email = preference.getString(uid+"email", "");
			this.phone = preference.getString(uid+"phone", "");
			this.work = preference.getString(uid+"work", "");
			
			EditText ttname = (EditText)findViewById(R.id.edit_Name);
			ttname.setText(this.name);
			
			EditText ttemail = (EditText)findViewById(R.id.edit_Email);
			ttemail.setText(this.email);
			
			EditText ttphone = (EditText)findViewById(R.id.edit_Phone);
			ttphone.setText(this.phone);
			
			Spinner spSex = (Spinner) findViewById(R.id.cbo_Sex);
			setSpinnerText(spSex, this.sex);
			
			Spinner spWork = (Spinner) findViewById(R.id.cbo_Work);
			setSpinnerText(spWork, this.work);
		}
	}
	
	/**
	 * find specified text in a Spinner, and set the Spinner to this position  
	 * @param sp  the spinner object 
	 * @param txt should find in spinner  
	 */
	void setSpinnerText(Spinner sp, String txt)
	{
		try {
			if (txt==null || txt.length()==0)
				return;
			SpinnerAdapter adapter = sp.getAdapter();
			for(int i=0; i<adapter.getCount(); i++) {
				// Exact, case-sensitive match against each adapter item's text; if nothing
				// matches, the spinner keeps whatever it showed before.
				if (txt.compareTo(adapter.getItem(i).toString()) == 0) {
					sp.setSelection(i);
					return;
				}
			}
		} catch(Exception err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * The item strings themselves are what gets sent and stored, so changing them changes the
	 * saved values and breaks matching in setSpinnerText for data already stored.
	 */
	static final String[] arr_sex = new String[]{"先生","女士"};
	static final String[] arr_works = new String[]{"政府", "房地产研究机构", "房地产", "销售代理", "金融投资", "银行"
													, "房地产中介", "其他"};
	
	void setSpinnerDataList(Spinner sp, String[] items) {
		// The array is copied into a Vector because ArrayAdapter takes a List; Arrays.asList alone
		// is fixed-size.
		Vector<String> vt = new Vector<String>(Arrays.asList(items));
		
		ArrayAdapter<String> ada = new ArrayAdapter<String>(Homepage_Registe_Activity.this, R.layout.homepage_registe_spinner_textview, vt);
		sp.setAdapter(ada);
		ada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_register_page_2);
		
		Button btnreset = (Button)findViewById(R.id.btn_registe_reset);
		btnreset.setOnClickListener(onButtonResetClicked);
		Button btnok = (Button)findViewById(R.id.btn_registe_ok);
		btnok.setOnClickListener(onButtonOKClicked);
		
		Spinner cbo_sex = (Spinner) findViewById(R.id.cbo_Sex);
		setSpinnerDataList(cbo_sex, arr_sex);
		
		Spinner cbo_work = (Spinner) findViewById(R.id.cbo_Work);
		setSpinnerDataList(cbo_work, arr_works);
		
		EditText edit_uid = (EditText)findViewById(R.id.edit_UserID);
		edit_uid.setFilters(new InputFilter[] {new MyInputFilter("[a-zA-Z0-9_]+")});	// only enable input English, numbers and underscore
		
		EditText edit_pwd1 = (EditText)findViewById(R.id.edit_PWD1);
		edit_pwd1.setFilters(new InputFilter[] {new MyInputFilter("[\\x00-\\xFF]+")});	// only enable single-byte characters
		
		EditText edit_pwd2 = (EditText)findViewById(R.id.edit_PWD2);
		edit_pwd2.setFilters(new InputFilter[] {new MyInputFilter("[\\x00-\\xFF]+")});	// only enable single-byte characters
		
		EditText edit_email = (EditText)findViewById(R.id.edit_Email);
		edit_email.setFilters(new InputFilter[] {new MyInputFilter("[\\x00-\\xFF]+")});	// only enable single-byte characters
		
		Bundle b = getIntent().getExtras();
		// Without extras, or with updateReg false, _type stays at its default of Registe_NewReg.
		if (b != null)
		{
			if (b.getBoolean("updateReg", false)==false) {
				_type = emType.Registe_NewReg;
			} else {
				_type = emType.Registe_UpdateReg;
				String uid = b.getString("uid");
				String pwd = b.getString("pwd");
				_registeInfo.loadFromSharedPreferences(uid, pwd, ((FytApplication)getApplication()).sharedPreferences );
			}
		}
		
		// Update mode hides page_logininfo. The credentials then come from the extras, and
		// valiationFormInput skips the user-ID and password checks in this mode.
		if (_type == emType.Registe_UpdateReg)
		{
			View vlogin = findViewById(R.id.page_logininfo);
			vlogin.setVisibility(View.GONE);
		}
	}

	public enum emType
	{
		Registe_NewReg,
		Registe_UpdateReg
	}
	public emType _type = emType.Registe_NewReg;
	
	View.OnClickListener onButtonOKClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The form is read and validated first. Only a fully valid form gets a dialog and a
			// request, and only when no request is already pending.
			if (valiationFormInput()) {
				if (_progressDialog == null) {
					_progressDialog = new ProgressDialog(Homepage_Registe_Activity.this);
					_progressDialog.setMessage("正在提交注册信息，请稍候.");
					_progressDialog.show();
					// Both protocol classes take the same argument order: uid, pwd, name, phone,
					// email, work, sex.
					if (_type == emType.Registe_UpdateReg )
					{
						Protocal_registInfo_modify p = new Protocal_registInfo_modify();
						p._listener = onProtocalFinished;
						p.registe(_registeInfo.uid, _registeInfo.pwd, 
								_registeInfo.name, _registeInfo.phone,
								_registeInfo.email, _registeInfo.work,
								_registeInfo.sex);
					} else {
						Protocal_regist_2 p = new Protocal_regist_2();
						p._listener = onProtocalFinished;
						p.registe(_registeInfo.uid, _registeInfo.pwd,
								_registeInfo.name, _registeInfo.phone,
								_registeInfo.email, _registeInfo.work,
								_registeInfo.sex);
					}
				}
			}
			
		}
	};
	
	View.OnClickListener onButtonResetClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EditText edit_name = (EditText)findViewById(R.id.edit_Name);
			edit_name.setText("");
			
			EditText edit_email = (EditText)findViewById(R.id.edit_Email);
			edit_email.setText("");
			
			EditText edit_phone = (EditText)findViewById(R.id.edit_Phone);
			edit_phone.setText("");
			
			EditText edit_uid = (EditText)findViewById(R.id.edit_UserID);
			edit_uid.setText("");
			
			EditText edit_pwd1 = (EditText)findViewById(R.id.edit_PWD1);
			edit_pwd1.setText("");
			EditText edit_pwd2 = (EditText)findViewById(R.id.edit_PWD2);
			edit_pwd2.setText("");
			Spinner sp_Sex = (Spinner)findViewById(R.id.cbo_Sex);
			sp_Sex.setSelection(0);
			Spinner sp_Work = (Spinner)findViewById(R.id.cbo_Work);
			sp_Work.setSelection(0);
			
		}
	};
	
	ProtocalDownloadFinishedListener onProtocalFinished = new ProtocalDownloadFinishedListener() {

		@Override
		public void onProtocalDownloadFinished(Protocal_BaseClass protocal) {
			// Dismissed before any message box is shown, and set to null so the OK button can
			// submit again, for example after a failure.
			if (_progressDialog != null)
			{
				_progressDialog.dismiss();
				_progressDialog = null;
			}
			if (_type == emType.Registe_NewReg)
			{
				// A resultCode of 0 is treated as success; any other code shows the server's
				// resultMessage and leaves the activity open for another try.
				if (protocal.resultCode == 0) {
					WidgetTools.MessageBoxWithInterface(Homepage_Registe_Activity.this, "恭喜！注册成功！",
							"您的注册信息会在一到两个工作日内被审核,\n在此期间您可继续使用" + Homepage_Registe_Activity.this.getString(R.string.fyt_app_name),
							new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Result 1 tells the caller a new account was registered; the
								// activity finishes only when the user taps the dialog button.
								Homepage_Registe_Activity.this.setResult(1);
								Homepage_Registe_Activity.this.finish();
							}
						});
					
					FytApplication app = (FytApplication)getApplication();
					_registeInfo.writeToSharedPreferences( app.sharedPreferences );
					
					SharedPreferences.Editor editor = app.sharedPreferences.edit();
					// Stored under the fixed keys "uid" and "pwd", not under per-user keys, so
					// they replace whatever account was saved before.
					editor.putString("uid", _registeInfo.uid);
					editor.putString("pwd", _registeInfo.pwd);
					editor.commit();
				} else
					WidgetTools.MessageBox(Homepage_Registe_Activity.this, "注册失败！", protocal.resultMessage);
			} else {
				if (protocal.resultCode == 0) {
					WidgetTools.MessageBoxWithInterface(Homepage_Registe_Activity.this, "恭喜！修改成功！",
							"您的注册信息会在一到两个工作日内被审核,\n审核通过后，才能继续使用本产品",
							new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Result 2 tells the caller an existing registration was changed.
								Homepage_Registe_Activity.this.setResult(2);
								Homepage_Registe_Activity.this.finish();
							}
						});
					
					FytApplication app = (FytApplication)getApplication();
					_registeInfo.writeToSharedPreferences( app.sharedPreferences );
					
					SharedPreferences.Editor editor = app.sharedPreferences.edit();
					editor.putString("uid", _registeInfo.uid);
					editor.putString("pwd", _registeInfo.pwd);
					editor.commit();
				} else
					WidgetTools.MessageBox(Homepage_Registe_Activity.this, "修改失败！", protocal.resultMessage);
			}
		}
		
	};
	
	/**
	 * Returns true only when every field passes; on the first failure it focuses that field and
	 * shows a message. In new-account mode, bad user-ID or password checks return at once. Later
	 * checks are nested, so only one message appears per tap.
	 */
	boolean valiationFormInput()
	{
		if (_registeInfo == null)
			_registeInfo = new RegisteInfo();
		
		boolean ret = true;
		
		if (_type == emType.Registe_NewReg)
		{
			// user id
			EditText edit_uid = (EditText)findViewById(R.id.edit_UserID);
			String uid = edit_uid.getText().toString();
			// One leading letter followed by 3 to 15 letters, digits or underscores, giving 4 to
			// 16 characters in all. "a_12" passes; "1abc" and "abc" fail.
			if (!uid.matches("^[a-zA-Z]{1}[a-zA-Z0-9_]{3,15}$") ) {
				edit_uid.requestFocus();
				WidgetTools.MessageBox(Homepage_Registe_Activity.this, "用户名输入错误", "用户名4-16个字符，只能包含英文、数字、下划线。");
				return false;
			}
			_registeInfo.uid = uid;
			
			// pwd1
			EditText edit_pwd1 = (EditText)findViewById(R.id.edit_PWD1);
			String pwd1 = edit_pwd1.getText().toString();
			// Any 6 to 16 non-whitespace characters. The input filter has already limited the
			// characters to the \x00-\xFF range.
			if (!pwd1.matches("^[^\\s]{6,16}$")) {
				WidgetTools.MessageBox(Homepage_Registe_Activity.this, "密码输入错误", "密码6-16个字符.");
				edit_pwd1.requestFocus();
				return false;
			}
			
			// pwd2
			EditText edit_pwd2 = (EditText)findViewById(R.id.edit_PWD2);
			String pwd2 = edit_pwd2.getText().toString();
			if (pwd1.compareTo(pwd2) != 0) {
				WidgetTools.MessageBox(Homepage_Registe_Activity.this, "密码输入错误", "两次输入密码不一致，请重新输入.");
				edit_pwd2.requestFocus();
				return false;
				
			}
			_registeInfo.pwd = pwd1;
		} else {
			// In update mode the credentials must have come through the extras; if either is
			// empty, validation fails with no message shown.
			if (_registeInfo.uid.length() == 0 || _registeInfo.pwd.length() == 0)
				return false;
		}
		
		// name
		EditText edit_name = (EditText)findViewById(R.id.edit_Name);
		String name = edit_name.getText().toString();
		// The length limit counts the trimmed text, and the trimmed form is what gets stored.
		if (name.trim().length() == 0) {
			edit_name.requestFocus();
			WidgetTools.MessageBox(Homepage_Registe_Activity.this, "输入错误", "请输入您的姓名.");
			ret = false;			
		} else if (name.trim().length() > 20) {
			edit_name.requestFocus();
			WidgetTools.MessageBox(Homepage_Registe_Activity.this, "输入错误", "姓名不超过20个字符.");
			ret = false;
		} else {
			_registeInfo.name = name.trim();
			
			// email
			EditText edit_email = (EditText)findViewById(R.id.edit_Email);
			String email = edit_email.getText().toString();
			// Only requires a non-whitespace run, an @, then more non-whitespace; "a@b" passes, "a
			// b@c" fails.
			if (!email.matches("^[^\\s]+@[^\\s]+")) {
				edit_email.requestFocus();
				WidgetTools.MessageBox(Homepage_Registe_Activity.this, "输入错误", "请输入正确格式的电子邮件.");
				ret = false;
			} else {
				_registeInfo.email = email;
				
				// phone
				EditText edit_phone = (EditText)findViewById(R.id.edit_Phone);
				String phone = edit_phone.getText().toString();
				// The minimum of 10 counts trimmed characters, but the maximum of 30 counts the
				// raw text, and the untrimmed value is what gets stored.
				if (phone.trim().length()<10 || phone.length()>30) {
					edit_phone.requestFocus();
					WidgetTools.MessageBox(Homepage_Registe_Activity.this, "输入错误", "请输入正确格式的联系电话.\n座机请加区号");
					ret = false;
				} else {
					_registeInfo.phone = phone;
					
					// Sex
					Spinner spSex = (Spinner) findViewById(R.id.cbo_Sex);
					// getSelectedItem returns the adapter's String, so toString yields the
					// displayed item text, such as "女士".
					String sex = spSex.getSelectedItem().toString();
					_registeInfo.sex = sex;
					
					// work
					Spinner spWork = (Spinner) findViewById(R.id.cbo_Work);
					String work = spWork.getSelectedItem().toString();
					_registeInfo.work = work;
				}
			}
		}
		
		return ret;
	}
	

}
