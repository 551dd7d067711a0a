/*
 * Manages the trusted contacts in the local database through one form. selectedId ties the form to
 * a list row: tapping a row copies that contact into the form and keeps its id, and 0 means none
 * is chosen. Saving adds or updates, and deleting removes the chosen contact. After every change,
 * loadContacts reloads the list and clears the form.
 */
package com.seldarel.daak.trustedContact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.seldarel.daak.R;
import com.seldarel.daak.common.ContactData;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.FormValidation;

import java.util.ArrayList;

/**
 * Lists the trusted contacts. A tapped contact fills the form, where it is changed or deleted;
 * with none chosen, saving adds a new one.
 */
public class TrustedContacts extends Activity {

	EditText etContactName, etContactNumber;
	ListView listTrustedContacts;
	ArrayList<ContactData> contactList = new ArrayList<ContactData>();
	/**
	 * Id of the contact shown in the form, or 0 when none is chosen.
	 */
	int selectedId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trusted_contacts);

		etContactName = findViewById(R.id.etContactName);
		etContactNumber = findViewById(R.id.etContactNumber);
		listTrustedContacts = findViewById(R.id.listTrustedContacts);
		listTrustedContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes contactList because the adapter's rows are built from that list
				// in the same order.
				ContactData contact = contactList.get(position);
				selectedId = contact.getId();
				etContactName.setText(contact.getName());
				etContactNumber.setText(contact.getNumber());
			}
		});
		loadContacts();
	}

	private void loadContacts() {
		DaakDB db = new DaakDB();
		// The list is replaced, not appended to, so positions keep matching the rows built below.
		contactList = db.getEmergencyNumbers();
		db.dbClose();

		ArrayList<String> rows = new ArrayList<String>();
		for (ContactData contact : contactList) {
			rows.add(contact.getName() + "\n" + contact.getNumber());
		}
		listTrustedContacts.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));

		// Clearing the selection here means that a save after any reload adds a new contact
		// instead of overwriting the one last chosen.
		selectedId = 0;
		etContactName.setText("");
		etContactNumber.setText("");
	}

	public void onClickSaveContact(View view) {
		String name = etContactName.getText().toString().trim();
		String number = etContactNumber.getText().toString().trim();

		// The name only has to be non-empty after trimming, while the number must pass isMobile.
		// For example, "+8801711000000" (13 digits after the plus) passes, and "01711-000000"
		// fails on the hyphen.
		if (name.isEmpty()) {
			Toast.makeText(this, "Name is invalid", Toast.LENGTH_SHORT).show();
		} else if (!new FormValidation().isMobile(number)) {
			Toast.makeText(this, "Mobile is invalid", Toast.LENGTH_SHORT).show();
		} else {
			DaakDB db = new DaakDB();
			if (selectedId == 0) {
				db.addTrustedContact(name, number);
			} else {
				db.updateTrustedContact(selectedId, name, number);
			}
			db.dbClose();
			loadContacts();
		}
	}

	public void onClickDeleteContact(View view) {
		if (selectedId != 0) {
			DaakDB db = new DaakDB();
			db.deleteTrustedContact(selectedId);
			db.dbClose();
		}
		loadContacts();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
