/*
 * Pre-fills a name field and a phone field from the optional "number" and "name" extras, then on
 * button tap writes one contact through the legacy People contacts provider. The person row is
 * inserted first, and each phone number is then added under that person's phones directory; if
 * either field is empty, a toast is shown and the screen stays open.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts.People;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrelia.fytmobile.R;

public class AddContactActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_addcontact);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			String phonenumber = bundle.getString("number");
			if(phonenumber!=null){
				EditText edit = (EditText) findViewById(R.id.edit_phonenumber);
				edit.setText(phonenumber);
			}
			String name = bundle.getString("name");
			if(name!=null){
				EditText edit = (EditText) findViewById(R.id.edit_name);
				edit.setText(name);
			}
		}
		Button btn = (Button) findViewById(R.id.btn_addcontact);
		btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				addContact();
			}});
	}

	void addContact(){
		EditText phone = (EditText) findViewById(R.id.edit_phonenumber);
		String strphone = phone.getText().toString();
		
		EditText name = (EditText) findViewById(R.id.edit_name);
		String strname = name.getText().toString();
		
		if(strphone.length()>0&&strname.length()>0){
			
			// Splits on every comma or space, so "123,456 789" gives three numbers, and "123,,456"
			// gives an empty middle entry that the loop skips.
			String[] phones = strphone.split("[, ]");

			ContentValues values = new ContentValues();
			values.put(People.NAME, strname); 
			Uri uri = getContentResolver().insert(People.CONTENT_URI, values);
			// Phone rows go under the URI returned for the new person, so each number is linked to
			// the name just inserted.
			uri = Uri.withAppendedPath(uri, People.Phones.CONTENT_DIRECTORY);
			for(int i=0;i<phones.length;i++){
				if(phones[i]!=null&&phones[i].length()>0){
					// The same ContentValues is reused, so clearing it keeps the NAME column out
					// of every phone row.
					values.clear();
					values.put(People.Phones.TYPE, People.Phones.TYPE_WORK); 
					values.put(People.Phones.NUMBER, phones[i]); 
					getContentResolver().insert(uri, values);
				}
			}
			Toast.makeText(this, getString(R.string.addSuccess), Toast.LENGTH_SHORT).show();
			finish();
		}else{
			Toast.makeText(this, getString(R.string.phoneNumAndNameNull), Toast.LENGTH_SHORT).show();
		}
	}
}
