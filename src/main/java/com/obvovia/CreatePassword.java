/*
 * Takes a new lock password typed twice. A tap on OK compares the two fields as exact strings.
 * When they are equal, the text is committed under "password" in the "lock" preferences, a toast
 * confirms and the activity closes. Otherwise a toast reports the mismatch and the screen stays
 * open for another try; Cancel closes without writing anything.
 */
package com.obvovia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.obvovia.google.free.R;
import com.obvovia.util.PreferenceUtils;

/**
 * Sets the lock password: it is saved in the "lock" preferences only when both entries match.
 */
public class CreatePassword extends Activity implements OnClickListener {
	private EditText mPswd;
	private EditText mPswdConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creatpassword);
		mPswd = (EditText) findViewById(R.id.pswd);
		mPswdConfirm = (EditText) findViewById(R.id.pswdconfirm);
		findViewById(R.id.pswdok).setOnClickListener(this);
		findViewById(R.id.pswdcancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pswdok:
			// Two empty fields are equal too, so an empty password is stored like any other.
			String password = mPswd.getText().toString();
			if (password.equals(mPswdConfirm.getText().toString())) {
				SharedPreferences.Editor editor = PreferenceUtils.getEditor(this, "lock");
				editor.putString("password", password);
				// commit writes synchronously, so the value is stored before finish closes the
				// screen.
				editor.commit();
				Toast.makeText(this, R.string.pswd_seted, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, R.string.pswd_no_match, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.pswdcancel:
			finish();
			break;
		default:
			break;
		}
	}
}
