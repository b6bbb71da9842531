/*
 * Entry screen where the user types a task code and is routed either to the handwriting screen or
 * to an authorization page. A click stores the code in global state, checks it against
 * global.sessionList, then queries authorization on a worker thread and reports the outcome to the
 * loading dialog through CommonDialog.refreshLoadDialogHandler. The isGetProject flag gates
 * clicks: it is cleared when a check starts and set back on each outcome. Child screens report
 * back through onActivityResult, where result code 44 also opens the handwriting screen.
 */
package com.calnotix.handwrite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.handwrite.common.errorlog;
import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.common.utils;
import com.calnotix.handwrite.setting.OperateActivity;
import com.calnotix.handwrite.task.HandWrite;
import com.calnotix.handwrite.user.AuthorizeWebView;
import com.calnotix.handwrite.utils.CommonDialog;
import com.calnotix.handwrite.utils.Request;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private Button getprobtn;
    private EditText projectnum;
    private TextView projectText;
    /**
     * True means a click may start a check; false while one is running.
     */
    private boolean isGetProject = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.activity_main);
        TextView versionmain = findViewById(R.id.versionmainnum);
        TextView feedBackButton = findViewById(R.id.feedBack);
        versionmain.setText(global.version);
        feedBackButton.setVisibility(View.GONE);
        getprobtn = findViewById(R.id.getprobtn);
        projectnum = findViewById(R.id.projectid);
        projectText = findViewById(R.id.projectText);
        getprobtn.setOnClickListener(getproclickListener);

        errorlog.writelog("MainActivity-----init()");
        // URL setup and the version request also run in the Application's onCreate; here they run
        // again each time this screen is created.
        urls.initUrls(global.serverVersion);
        utils.getAppVersionCode(MainActivity.this);
    }

    private View.OnClickListener getproclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive while a check is running are ignored.
            if (isGetProject) {
                Log.d("getproclick", "getproclick");
                errorlog.writelog("getproclick");
                if (projectnum.getText().toString().trim().equals("")) {
                    projectText.setText(getResources().getString(R.string.toast_tip14));
                } else {
                    // block further clicks until the check has finished
                    isGetProject = false;
                    // The code is trimmed and upper-cased before being stored, e.g. " xxyt "
                    // becomes "XXYT", so it can match the upper-case entries in
                    // global.sessionList.
                    global.currentTaskNo = projectnum.getText().toString().trim().toUpperCase();
                    Log.e("TAG", "StaticConfig.ProjectNUM---" + global.currentTaskNo);
                    projectText.setText(getResources().getString(R.string.toast_tip15) + "  "
                            + global.currentTaskNo + "  "
                            + getResources().getString(R.string.toast_tip16));
                    checkProject();
                }
            }
        }
    };
    
    private void checkProject() {
        // Only codes already in global.sessionList go on to authorization; an unknown code
        // re-enables clicks and shows a message.
        if (global.sessionList.contains(global.currentTaskNo)) {
            authorize();
        } else {
            isGetProject = true;
            projectText.setText(getResources().getString(R.string.toast_tip22));
        }
    }


    private void authorize() {
        // An empty project number stops before the dialog or any network call, and clicks are
        // re-enabled.
        if (global.projectNo.equals("")) {
            utils.toast(MainActivity.this, R.string.toast_tip19, "short");
            isGetProject = true;
            return;
        }
        errorlog.writelog("MainActivity-----authorize()");

        CommonDialog.showLoadDialog(MainActivity.this, R.string.dialog_tip22);

        // The request runs off the main thread, so the dialog is updated only by messages with
        // what = 1, 2 or 3 sent to the shared handler.
        new Thread() {
            @Override
            public void run() {
                String response;
                try {
                    // 查询用户是否授权
                    response = Request.isAuthorize(global.uid, global.projectNo);
                    if (response == null) {
                        isGetProject = true;
                        errorlog.writelog("MainActivity-----authorize()-----error");
                        Message toUI = Message.obtain();
                        toUI.what = 3;
                        toUI.obj = MainActivity.this.getResources().getString(R.string.toast_tip20);
                        CommonDialog.refreshLoadDialogHandler.sendMessage(toUI);
                        return;
                    }
                    
                    // A malformed body or a missing "code" field throws here and is handled by the
                    // catch, which re-enables clicks.
                    JSONObject dataJson = new JSONObject(response);

                    Log.d("xxx", "code: " + dataJson.getInt("code"));
                    // Code 200 takes the authorized branch; any other code opens the authorization
                    // page.
                    if (dataJson.getInt("code") == 200) {
                        isGetProject = true;
                        Log.d("xxx", "code:OK");
                        errorlog.writelog("MainActivity-----authorize()----isAuthorize");
                        //  已签署合同
                        Message toUI = Message.obtain();
                        toUI.what = 1;
                        // After closing the dialog, linkToHandWrite runs on this worker thread, so
                        // the activity start and the file write happen there.
                        CommonDialog.refreshLoadDialogHandler.sendMessage(toUI);
                        // 签署同意，跳转到写手机面
                        linkToHandWrite();
                    } else {
                        isGetProject = true;
                        errorlog.writelog("MainActivity-----authorize()----notAuthorize");
                        Message toUI = Message.obtain();
                        toUI.what = 2;
                        toUI.obj = MainActivity.this.getResources().getString(R.string.dialog_tip16);
                        CommonDialog.refreshLoadDialogHandler.sendMessage(toUI);
                        // Request code 23; if the page returns result code 44, onActivityResult
                        // opens the handwriting screen.
                        Intent intent = new Intent(MainActivity.this, AuthorizeWebView.class);
                        startActivityForResult(intent, 23);
                    }
                } catch (Exception e) {
                    isGetProject = true;
                    errorlog.writelog("MainActivity-----authorize()-----fail");
                    Log.d("ToSign", "Exception---" + e);
                    Message toUI = Message.obtain();
                    toUI.what = 3;
                    toUI.obj = MainActivity.this.getResources().getString(R.string.dialog_tip6);
                    CommonDialog.refreshLoadDialogHandler.sendMessage(toUI);
                }
            }
        }.start();
    }

    // 跳转到写手机面
    private void linkToHandWrite() {
        // Request code 24; when that screen returns, onActivityResult shows tips_06 unless it
        // returns result code 44.
        Intent intent = new Intent(MainActivity.this, HandWrite.class);
        startActivityForResult(intent, 24);
        // userCode用户名和项目码
        File userCodeFile = new File(file.CONFIGDIR + global.uid
                + "_" + global.serverVersion + "_userCode.txt");
        FileWriter fw;
        try {
            // The file is overwritten, not appended, with one line "uid TAB taskNo", e.g. uid "u1"
            // and task "XXYT" give "u1\tXXYT\n". Its name joins CONFIGDIR, uid, serverVersion and
            // "_userCode.txt".
            fw = new FileWriter(userCodeFile, false);
            String usercontent = global.uid + "\t" + global.currentTaskNo + "\n";
            fw.write(usercontent);
            fw.close();
        } catch (IOException e) {}
    }


    public void moreOperate_main(View v) {
        Intent intent = new Intent(MainActivity.this, OperateActivity.class);
        // Request code 22; when settings return, this screen is recreated.
        startActivityForResult(intent, 22);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked before the request code, so any child returning 44 opens the
        // handwriting screen; otherwise a return from settings (22) recreates the screen, and
        // everything else shows tips_06.
        if (resultCode == 44) {
            linkToHandWrite();  // 同意合同
        } else if (requestCode == 22) {
            recreate(); // 更改设置项，重启
        } else {
            Log.d("onActivityResult", "\u5f02\u5e38\u5904\u7406---" + resultCode);
            projectText.setText(getResources().getString(R.string.tips_06));
        }
    }

    /**
     * The empty body means Back does not close this screen.
     */
    @Override
    public void onBackPressed() {}
}
