/*
 * Shows a guide whose next button opens IdAuthActivty, forwarding the "current_account" and
 * "subUname" extras, and whose back button closes it; a RESULT_OK from that screen closes the
 * guide as well.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class PwdGuideActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private Button nextButton;
    private String subUname;
    private String currentAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_pwd_guide"));
        currentAccount = getIntent().getStringExtra("current_account");
        subUname = getIntent().getStringExtra("subUname");
        backButton = (ImageButton) findViewById(getViewId("base_title_imb"));
        nextButton = (Button) findViewById(getViewId("next_btn"));
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getViewId("next_btn")) {
            Intent intent = new Intent(this, IdAuthActivty.class);
            // SINGLE_TOP reuses an IdAuthActivty already on top of the stack instead of stacking a
            // second one; request code 1 brings its result back to onActivityResult.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("current_account", currentAccount);
            intent.putExtra("subUname", subUname);
            startActivityForResult(intent, 1);
        } else if (id == getViewId("base_title_imb")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a back press in IdAuthActivty, leaves the guide open.
        if (RESULT_OK == resultCode) {
            finish();
        }
    }

}
