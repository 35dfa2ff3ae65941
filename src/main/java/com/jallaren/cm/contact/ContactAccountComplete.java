/*
 * Last screen of account setup, with two buttons that both close it: one opens NetworkBackupDoing
 * to start a backup, and the other only finishes.
 */
package com.jallaren.cm.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jallaren.mm.R;

public class ContactAccountComplete extends Activity {

    /**
     * go backup
     */
    final void goBackup() {
        // Finishing right after the start leaves the backup screen in place of this one, so back
        // does not return here.
        startActivity(new Intent(this, NetworkBackupDoing.class));
        finish();
    }

    /**
     * finish this activity
     */
    final void closeActivity() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_account_complete);
        TextView nameTextview = (TextView)findViewById(R.id.title_3_name);
        // Uses the same contact_backup_checkuser title string as CheckUserName.
        nameTextview.setText(getString(R.string.contact_backup_checkuser));
        findViewById(R.id.contact_account_complete_backup)
                .setOnClickListener(new BackupClickListener(this));
        findViewById(R.id.contact_account_complete_complete).setOnClickListener(
                new CompleteClickListener(this));
    }

    static class BackupClickListener implements View.OnClickListener {
        final ContactAccountComplete a;
        BackupClickListener(ContactAccountComplete a) { this.a = a; }
        public void onClick(View v) {
            a.goBackup();
        }
    }

    static class CompleteClickListener implements View.OnClickListener {
        final ContactAccountComplete a;
        CompleteClickListener(ContactAccountComplete a) { this.a = a; }
        public void onClick(View v) {
            a.closeActivity();
        }
    }
}
