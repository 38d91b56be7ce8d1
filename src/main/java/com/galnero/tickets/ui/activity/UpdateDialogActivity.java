/*
 * Shows a dialog-styled screen announcing a new version with its update message, and starts the
 * download when the user accepts. For a forced update the cancel button is hidden and the back key
 * is ignored, so neither one closes the screen; the update button starts DownloadService and then
 * finishes.
 */
package com.galnero.tickets.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnero.tickets.GApp;
import com.galnero.tickets.R;
import com.galnero.tickets.entity.VersionInfo;
import com.galnero.tickets.services.DownloadService;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {
    private TextView tvUpdateTitle;
    private TextView tvUpdateContent;
    private Button btCancel;
    private Button btUpdate;
    private VersionInfo versionInfo;
    private boolean isUpdateForce;
    /**
     * Intent keys shared by startThisActivity and onCreate.
     */
    private static final String KEY_VERSION_INFO = "versionInfo";
    private static final String KEY_UPDATE_FORCE = "updateForce";
    public static void startThisActivity(Context context, VersionInfo versionInfo, boolean isUpdateForce){
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra(KEY_VERSION_INFO,versionInfo);
        intent.putExtra(KEY_UPDATE_FORCE,isUpdateForce);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with the dialog
        // style.
        setTheme(R.style.updateDialog);
        setContentView(R.layout.dialog_update);
        versionInfo = (VersionInfo) getIntent().getSerializableExtra(KEY_VERSION_INFO);
        // Defaults to false, so a missing flag means an optional update.
        isUpdateForce = getIntent().getBooleanExtra(KEY_UPDATE_FORCE, false);
        assignViews();
        initData();
    }

    private void initData() {
        tvUpdateTitle.setText("发现新版本V" + versionInfo.version);
        tvUpdateContent.setText(versionInfo.updateMsg);
        btCancel.setVisibility(isUpdateForce ? View.GONE : View.VISIBLE);
    }

    private void assignViews() {
        tvUpdateTitle = (TextView)findViewById(R.id.tvUpdateTitle);
        tvUpdateContent = (TextView)findViewById(R.id.tvUpdateContent);
        btCancel = (Button)findViewById(R.id.btCancel);
        btUpdate = (Button)findViewById(R.id.btUpdate);
        btCancel.setOnClickListener(this);
        btUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btCancel:
                // Cancel closes the screen only for an optional update.
                if(!isUpdateForce){
                    finish();
                }
                break;
            case R.id.btUpdate:
                // Passes the url from versionInfo and the app download path from GApp; the screen
                // finishes right away and leaves the download to the service.
                DownloadService.startDownloadService(this,versionInfo.url, GApp.DOWNLOAD_APP_PATH,2);
                finish();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Back is swallowed for a forced update.
        if(!isUpdateForce){
            super.onBackPressed();
        }
    }
}
