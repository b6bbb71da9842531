/*
 * Account menu screen that reads the shared global sign-in state once, in setupView, to show
 * either the uid and phone number or a not-signed-in label that leads to LoginActivity. The public
 * methods taking a View close the screen, open SettingActivity or HelpActivity, or sign out.
 * Signing out clears global.isSignin and replaces this screen with LoginActivity. onCreate also
 * starts a Timer that runs one task after 5000 ms. That task only writes log lines, first on the
 * timer's own thread and then on the UI thread through runOnUiThread.
 */
package com.calnotix.handwrite.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.handwrite.R;
import com.calnotix.handwrite.base.BaseActivity_Event;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.user.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

public class OperateActivity extends BaseActivity_Event {

    private TextView userInfoText;
    private Button quitBtn;

    private Timer exitapptimer;
    private TimerTask exitapptimertask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        exitapptimer = null;
        exitapptimertask = null;

        setupView();

        // The Timer runs its task on a background thread, so any UI work in the task has to go
        // through runOnUiThread, as the nested Runnable does.
        exitapptimer = new Timer();
        if (exitapptimertask == null)
        {
            exitapptimertask = new TimerTask()
            {
                @Override
                public void run() {
                    Log.d("onPause","TimerTask");
                    OperateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("onPause","runOnUiThread");
                        }
                    });
                }
            };
        }
        // One-shot schedule: the task runs once, 5000 ms after this call, and is not repeated.
        exitapptimer.schedule(exitapptimertask,5000);


    }

    private void setupView(){
        setContentView(R.layout.activity_operate);

        userInfoText = findViewById(R.id.userInfoText);
        quitBtn = findViewById(R.id.quitBtn);
        if (global.isSignin){
            // Builds two lines, "Uid:" plus the uid, then the phoneNumber string resource followed
            // by the stored number.
            userInfoText.setText("Uid:"+global.uid+"\n"+getResources().getString(R.string.phoneNumber)+global.phoneNumber);
            quitBtn.setVisibility(View.VISIBLE);
        }
        else {
            userInfoText.setText(R.string.notLogin);
            quitBtn.setVisibility(View.GONE);

            // The label is tappable only when not signed in; a tap closes this screen and opens
            // LoginActivity.
            userInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish() is called first so this screen leaves the back stack and Back from
                    // login does not return to it; startActivity still runs after it.
                    finish();
                    Intent intent = new Intent(OperateActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    public void back_operate(View v){
        finish();
    }

    public void linkSetting(View view){
        startActivity(new Intent(this, SettingActivity.class));

    }

    public void linkHelp(View view){
        startActivity(new Intent(this, HelpActivity.class));

    }
    public void linkAbout(View view){

    }

    public void userInfo(View view){
        if (global.isSignin){

        }
        else {

        }
    }

    public void quit(View view){
        //标记为未登录
        global.isSignin = false;
        //回到登录界面
        finish();
        Intent intent = new Intent(OperateActivity.this, LoginActivity.class);
        startActivity(intent);
    }


}
