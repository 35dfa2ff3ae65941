/*
 * Adds or edits one row of the app's own contact groups through the shared BlackWhiteDb. The
 * intent's "group" extra picks the group and "type" picks the mode: 0 adds a row, 1 edits the row
 * whose "_id" is passed. onCreate loads that row when editing, picks the title from group and
 * mode, and for group 11 only fills a rule spinner whose position is stored as the row's rule. The
 * OK button runs save, which writes the row and sets saveOk, and the screen closes only when
 * saveOk is true. The nested watcher and filter classes limit what the name and phone fields
 * accept.
 */
package com.jallaren.cm;

import android.text.TextWatcher;
import android.text.Spanned;
import android.text.Editable;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.cm.db.BlackWhiteDb;
import com.jallaren.mm.R;

public class AddContactActivity extends Activity implements AdapterView.OnItemSelectedListener {

	//特别注意：勿擅自新增或改动此常量
	public final int invalidId = -2;
	public final int unsetId = -1;

	/**
	 * Only 5, 11 and 32 get a title, and only 11 shows the rule spinner; any other value leaves
	 * titleRes at 0.
	 */
	private int groupId;  //5:私人文件夹 11:黑名单 32:白名单
	private int titleRes = 0;

	private int mode = 0; // 0:add 1:edit
	private long contactId = 0;

	/**
	 * Holds the spinner position from onItemSelected, or the stored rule when editing; stays 0 for
	 * a new row until the user picks one.
	 */
	private int rule = 0;
	private TextView ruleView;

	TextView phoneHint;
	EditText nameEdit, phoneEdit;
	/**
	 * Read by okListener right after save(); it is false only when the phone field was empty,
	 * which keeps the screen open for correction.
	 */
	boolean saveOk = true;

	/**
	 * Static, but reassigned from BlackWhiteDb.getInstance() in every onCreate before any use.
	 */
	private static BlackWhiteDb contactDao;
	private Spinner ruleSpinner;
	private Button okButton, cancelButton;

	@Override
	protected void onResume() {
		//切换软键盘显示
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Runs on every resume, so the soft keyboard comes up whenever the screen returns to the
		// front.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_contact);

		ruleView = (TextView) findViewById(R.id.rule);

		phoneHint = (TextView) findViewById(R.id.add_phone_view);
		nameEdit = (EditText) findViewById(R.id.add_name_edit);
		phoneEdit = (EditText) findViewById(R.id.add_phone_edit);
		ruleSpinner = (Spinner) findViewById(R.id.spinner);
		okButton = (Button) findViewById(R.id.ok_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);

		nameEdit.addTextChangedListener(new NameInputWatcher(this));

		int inputType = InputType.TYPE_CLASS_PHONE;
		phoneEdit.setInputType(inputType);
		// phoneFilter is a field initializer, so it already exists when onCreate installs it here.
		phoneEdit.setFilters(new InputFilter[] {phoneFilter});

		phoneEdit.addTextChangedListener(new PhoneInputWatcher(this));

		contactDao = BlackWhiteDb.getInstance();

		// The intent must carry "group" and "type" extras, and "_id" as well when "type" is 1.
		Bundle bundle = getIntent().getExtras();
		groupId = bundle.getInt("group");
		mode = bundle.getInt("type");

		if (mode == 1) {
			contactId = bundle.getLong("_id");

			Cursor cursor = contactDao.queryById(groupId, contactId);

			if (cursor != null) {
				// The cursor is expected to hold the one row with this id; only its first row is
				// read.
				cursor.moveToFirst();

				String name = cursor.getString(cursor.getColumnIndex("name"));
				String phoneNumber = cursor.getString(cursor.getColumnIndex("phonenumber"));

				nameEdit.setText(name);
				phoneEdit.setText(phoneNumber);

				// Group 5 rows are inserted without a "rule" column in save, so the rule is read
				// only for the other groups.
				if (groupId != 5) {
					rule = cursor.getInt(cursor.getColumnIndex("rule"));
				}

				cursor.close();
			}
		}

		if (groupId == 11) {
			if (mode == 0) {
				titleRes = R.string.add_black;
			} else {
				titleRes = R.string.edit_black;
			}
		} else if (groupId == 32) {
			if (mode == 0) {
				titleRes = R.string.add_white;
			} else {
				titleRes = R.string.edit_white;
			}
		} else if (groupId == 5) {
			if (mode == 0) {
				titleRes = R.string.add_private;
			} else {
				titleRes = R.string.edit_private;
			}
		}
		setupTitleBar();

		// Only the black list shows the rule choice; setSelection pre-selects the edited row's
		// rule, or position 0 for a new entry.
		if (groupId == 11) {
			ruleSpinner.setVisibility(View.VISIBLE);
			ruleView.setVisibility(View.VISIBLE);
			ruleView.setText(R.string.intercept_rule);

			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.intercept_rule, R.layout.simple_spinner_item); 
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			ruleSpinner.setAdapter(adapter);
			ruleSpinner.setSelection(rule);
			ruleSpinner.setOnItemSelectedListener(this);
		}

		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	}

	private final View.OnClickListener okListener = new View.OnClickListener() {
		public final void onClick(final View v) {
			save();
			if (saveOk) {
				finish();
			}
		}
	};

	final void save() {
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString();

		// A blank name falls back to the number, e.g. name "  " and phone "13800" store the name
		// "13800"; the phone itself is not trimmed.
		if (name.equals(""))
			name = phone;

		ContentValues values;
		if (mode == 0){
			if (!phone.equals("")) {
				if (groupId == 5) {
					values = new ContentValues();
					values.put("name", name);
					values.put("phonenumber", phone);
					values.put("groupid", groupId);
					contactDao.insert(values);
					saveOk = true;

					Toast.makeText(this, R.string.add_private_success, Toast.LENGTH_SHORT).show();
				} else {
					// Before a black- or white-list insert, removeNumber is called for this group
					// with 2 and the number with every '+' removed, e.g. "+8613" becomes "8613".
					contactDao.removeNumber(groupId, 2, phone.replaceAll("\\+",""));

					values = new ContentValues();
					values.put("name", name);
					values.put("phonenumber", phone);
					values.put("groupid", groupId);
					values.put("rule", rule);
					contactDao.insert(values);
					saveOk = true;

					if (groupId == 11) {
						// The format argument 1 is the count of entries added.
						Toast.makeText(this, getString(R.string.add_black_success, 1), Toast.LENGTH_SHORT).show();
					} else if (groupId == 32) {
						Toast.makeText(this, getString(R.string.add_white_success, 1), Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				// An empty number keeps the screen open, turns the hint red and shakes the field;
				// PhoneInputWatcher sets the hint back to black once text is typed.
				saveOk = false;

				phoneHint.setText(R.string.label_input_telnum);
				phoneHint.setTextColor(Color.RED);

				Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
				phoneEdit.startAnimation(shakeAnimation);
			}

		}
		else if (mode == 1) {
			if (!phone.equals("")) {
				// Looks up another row in the same group that already holds the edited number.
				Cursor cursor = contactDao.queryNumber(groupId, 2, phone);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					// When the number belongs to a different row, that row is deleted so only the
					// edited row keeps it; when the id matches, the row is simply rewritten.
					if (id != contactId) {  //对已经存在的号码，先删除，再在下面的步骤修改
						contactDao.deleteById(groupId, id);
					}

					values = new ContentValues();
					values.put("name", name);
					values.put("phonenumber", phone);
					values.put("groupid", groupId);
					values.put("rule", rule);
					// The edited row keeps its id; only its values change.
					contactDao.update(contactId, values);
					saveOk = true;

					Toast.makeText(this, R.string.contact_modify_success, Toast.LENGTH_SHORT).show();
				} else {
					values = new ContentValues();
					values.put("name", name);
					values.put("phonenumber", phone);
					values.put("groupid", groupId);
					values.put("rule", rule);
					contactDao.update(contactId, values);
					saveOk = true;

					Toast.makeText(this, R.string.contact_modify_success, Toast.LENGTH_SHORT).show();
				}

				cursor.close();
			} else {
				saveOk = false;

				phoneHint.setText(R.string.label_input_telnum);
				phoneHint.setTextColor(Color.RED);

				Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
				phoneEdit.startAnimation(shakeAnimation);
			}
		}
	}

	private void setupTitleBar() {
		// Needs titleRes set first, which is why onCreate calls this only after choosing the
		// title.
		TextView titleText = (TextView) findViewById(R.id.title_name);
		titleText.setText(titleRes);
		
		View titleBtn = findViewById(R.id.title_btn);
		titleBtn.setVisibility(View.GONE);
		
		View titleLeftLine = findViewById(R.id.line_left_of_btn);
		titleLeftLine.setVisibility(View.GONE);
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// back key
			finish();
		}

		// Returns false for every key, so keys are not consumed here; Back also finishes the
		// screen.
		return false;
	}

	private final View.OnClickListener cancelListener = new View.OnClickListener() {
		public final void onClick(final View v) {
			finish();
		}
	};

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Position is the index into the intercept_rule array and is saved as-is as the rule.
		this.rule = position;
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	private InputFilter phoneFilter = new PhoneNumberFilter(this);

	/**
	 * Keeps the name within 32 characters; AddContactToSysActivity uses it too.
	 */
	static final class NameInputWatcher implements TextWatcher {
		/**
		 * The activity argument is not kept.
		 */
		NameInputWatcher(Activity activity) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// The delete fires this watcher again, but the text is then 32 long and nothing
			// changes; pasting 40 characters keeps the first 32.
			if (s.length() > 32) {
				s.delete(32, s.length());
			}
		}
	}

	/**
	 * Typing a number clears the red "enter a number" hint left by a failed save.
	 */
	static final class PhoneInputWatcher implements TextWatcher {
		private final AddContactActivity activity;

		PhoneInputWatcher(AddContactActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Only the colour is reset; the hint text set by save stays.
			if (s.length() > 0) {
				activity.phoneHint.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Lets through only what a phone number holds: digits, '+', '*', '#', '-' and spaces;
	 * AddContactToSysActivity uses it too.
	 */
	static final class PhoneNumberFilter implements InputFilter {
		PhoneNumberFilter(Activity activity) {
		}

		/**
		 * Runs on each inserted range source[start, end) before it reaches the field; dest and its
		 * range are not consulted.
		 */
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#' || c == '-' || c == ' ') {
					kept.append(c);
				}
			}
			// Returning null accepts the input unchanged when nothing was dropped; otherwise only
			// the kept characters are inserted, e.g. "12a-3" becomes "12-3" and spans on the
			// source are lost.
			return kept.length() == end - start ? null : kept;
		}
	}
}
