/*
 * Lets a user reset a forgotten password in two server round trips: getCode asks for a
 * verification code for the typed account, and submit sends the account, code and new password
 * twice. Each handler checks for empty fields on the UI thread, shows the loading dialog and makes
 * the blocking request on a new thread. Both pass the raw reply to showAnswer, which updates the
 * dialog.
 */
package com.calnotix.handwrite.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.calnotix.handwrite.R;
import com.calnotix.handwrite.base.BaseActivity_Event;
import com.calnotix.handwrite.common.errorlog;
import com.calnotix.handwrite.common.utils;
import com.calnotix.handwrite.utils.CommonDialog;
import com.calnotix.handwrite.utils.Request;

import org.json.JSONObject;

public class ForgetPwd extends BaseActivity_Event {
    private EditText account;
    private EditText code;
    private EditText newPwd;
    private EditText confirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        account = findViewById(R.id.account);
        code = findViewById(R.id.code);
        newPwd = findViewById(R.id.newPwd);
        confirmPwd = findViewById(R.id.confirmPwd);
        // The account field starts with the caller's "account" extra; ForgetPwdTest checks that
        // the login screen's typed username arrives here.
        account.setText(getIntent().getStringExtra("account"));
    }

    //获取验证码：邮箱地址发邮件，其余发短信
    public void getCode(View v) {
        final String account_value = account.getText().toString().trim();
        if (account_value.equals("")) {
            utils.toast(this, R.string.toast_fill, "short");
            return;
        }
        CommonDialog.showLoadDialog(this, R.string.dialog_tip4);
        new Thread() {
            public void run() {
                // An account containing @ gets an email, anything else such as a plain number gets
                // an SMS; false keeps the screen open whatever the reply says.
                showAnswer(Request.getVerifyCode(account_value, account_value.contains("@") ? "email" : "sms"), false);
            }
        }.start();
    }

    //设置新密码
    public void submit(View v) {
        final String account_value = account.getText().toString().trim();
        final String code_value = code.getText().toString().trim();
        // The passwords are not trimmed, unlike account and code, so spaces count, and whether the
        // two match is left to the server, which answers a mismatch with its own msg.
        final String pwd_value = newPwd.getText().toString();
        final String confirm_value = confirmPwd.getText().toString();
        if (account_value.equals("") || code_value.equals("") || pwd_value.equals("") || confirm_value.equals("")) {
            utils.toast(this, R.string.toast_fill, "short");
            return;
        }
        CommonDialog.showLoadDialog(this, R.string.dialog_tip4);
        new Thread() {
            public void run() {
                showAnswer(Request.changePassword(account_value, pwd_value, confirm_value, code_value), true);
            }
        }.start();
    }

    //显示服务器的回答，密码修改成功后关闭
    private void showAnswer(String data, boolean closeOnSuccess) {
        Message message = Message.obtain();
        message.what = 3;
        // Runs on the worker thread; a null or unparsable reply, or a missing msg or code key,
        // lands in the catch, which swaps the text for toast_tip20, so a message reaches the
        // dialog either way.
        try {
            JSONObject data_json = new JSONObject(data);
            message.obj = data_json.getString("msg");
            // Example: {"code":200,"msg":"password changed"} after submit finishes the activity,
            // while the same reply after getCode, or code 400 after submit, only shows msg.
            if (closeOnSuccess && data_json.getInt("code") == 200) {
                finish();
            }
        } catch (Exception e) {
            errorlog.writelog("ForgetPwd-----showAnswer()-----" + e.toString());
            message.obj = getResources().getString(R.string.toast_tip20);
        }
        CommonDialog.refreshLoadDialogHandler.sendMessage(message);
    }
}
