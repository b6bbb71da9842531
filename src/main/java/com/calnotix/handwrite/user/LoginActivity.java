/*
 * Drives the sign-in screen. It fills the account fields from two tab-separated files in app
 * storage, then checks the typed account with the server on a worker thread. Depending on the
 * answer it signs in directly, lets the user pick among several matching accounts through an item
 * dialog, or reports the failure. On a successful sign-in it stores the token and profile in
 * global, rewrites both saved files, and opens MainActivity or HandWrite depending on whether a
 * per-user code file exists; an incomplete profile goes to RegisterWebView instead. The login
 * button first blocks in a nested message loop that ends when mHandler receives a message and
 * throws.
 */
package com.calnotix.handwrite.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnotix.handwrite.MainActivity;
import com.calnotix.handwrite.R;
import com.calnotix.handwrite.base.BaseActivity_Event;
import com.calnotix.handwrite.common.errorlog;
import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.utils;
import com.calnotix.handwrite.setting.OperateActivity;
import com.calnotix.handwrite.task.HandWrite;
import com.calnotix.handwrite.utils.CommonDialog;
import com.calnotix.handwrite.utils.Permission;
import com.calnotix.handwrite.utils.Request;
import com.calnotix.handwrite.utils.UpdateVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CommonDialog.itemDialogListener so the account picker opened by showUserDialog can
 * hand the chosen account back through selectComplete.
 */
public class LoginActivity extends BaseActivity_Event implements CommonDialog.itemDialogListener {
    private AutoCompleteTextView username;
    private ImageButton clearUsername;
    private EditText password;
    private ImageButton clearPassword;
    private Button loginBtn;
    private TextView version;

    private TextView changeLanguageBtn;

    /**
     * Static and public so code outside this instance can reach it. login replaces it on every
     * press, and a message delivered to it throws from QuitLoopHandler, which ends the nested loop
     * in login.
     */
    public static Handler mHandler;

    /**
     * Holds the saved usernames, without duplicates once getSignUserInfo has run. It backs the
     * username drop-down adapter, so it is filled before the adapter is created.
     */
    private ArrayList usernameArray = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils.getLanguage(this);//获取语言

        // Cleared each time the screen is created; loginEvent sets it back to true only after a
        // full sign-in.
        global.isSignin = false;

        Permission.getPermission(this, this);

        // Runs before the label code below, because changeLanguageBtn is only looked up inside
        // init.
        init();


        //设置语言标志
        if (global.language == null) {
            // Defaulting to "cn" keeps the equals calls here and in changeLanguage from failing on
            // null.
            global.language = "cn";
        }
        // The button names the language it switches to: in Chinese it offers English, and in any
        // other language it offers Chinese.
        if (global.language.equals("cn")) {
            changeLanguageBtn.setText("Switch to English");
        } else {
            changeLanguageBtn.setText("切换为中文");
        }
    }


    //初始化
    private void init() {
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        clearUsername = findViewById(R.id.clearUsername);
        password = findViewById(R.id.password);
        clearPassword = findViewById(R.id.clearPassword);
        loginBtn = findViewById(R.id.loginBtn);
        version = findViewById(R.id.version);
        changeLanguageBtn = findViewById(R.id.changeLanguageBtn);
        version.setText(global.version);

        errorlog.writelog("LoginActivity-----init()");

        //取得保存的密码并显示
        getSignUserInfo();

        //监听器
        addListener();

        //创建并立即销毁一个WebView
        WebView webView = new WebView(LoginActivity.this);
        webView.destroy();

        //错误刷新
        isErrorRefresh();
    }

    /**
     * The item JSON comes from showUserDialog and carries username, password and uid, so picking
     * an entry signs in as that uid with the typed credentials. Any other type is ignored, and a
     * missing key throws and is swallowed with no message to the user.
     */
    @Override
    public void selectComplete(JSONObject item, String type) {
        try {
            if (type.equals("selectUser")) {
                loginEvent(item.getString("username"), item.getString("password"), item.getString("uid"));
            }
        } catch (Exception e) {

        }
    }

    public void clearUsernameFun(View v) {
        // setText("") also fires the TextWatcher from addListener, which hides the button the same
        // way; the explicit GONE repeats that.
        username.setText("");
        clearUsername.setVisibility(View.GONE);
    }

    public void clearPasswordFun(View v) {
        password.setText("");
        clearPassword.setVisibility(View.GONE);
    }


    //取得保存的密码，并填充到输入框
    private void getSignUserInfo() {
        // Saved-accounts file, one per server version, so accounts kept under one server version
        // are not offered under another. Each line starts with a username followed by the
        // tab-separated fields that loginEvent writes.
        File signFile = new File(getFilesDir(), "signuser_" + global.serverVersion + ".txt");
        // Last-user file, holding only the username and password of the most recent full sign-in.
        File signFlagFile = new File(getFilesDir(), "signuser.txt");
        if (signFile.exists()) {
            try {
                FileReader fr = new FileReader(signFile);
                BufferedReader bufReader = new BufferedReader(fr);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    // Only the first field, the username, is kept. A blank line still adds one
                    // empty entry, because splitting "" gives [""].
                    String[] tmp = line.trim().split("\t");//用户名-密码
                    usernameArray.add(tmp[0]);
                }
                fr.close();
            } catch (Exception e) {
                Log.e("signIn getSignFile", e.toString());
            }
        }
        // Passing the list through a HashSet drops duplicate usernames but also loses file order,
        // so the drop-down does not follow the file order.
        if (usernameArray.size() > 0) {
            Set<String> set = new HashSet<String>();
            set.addAll(usernameArray);
            usernameArray.clear();
            usernameArray.addAll(set);
        }
        ArrayAdapter usernameAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, usernameArray);
        username.setAdapter(usernameAdapter);

        // Suggestions appear after the first typed character.
        username.setThreshold(1);

        //获取用户名和密码
        if (signFlagFile.exists()) {
            try {
                FileReader fr = new FileReader(signFlagFile);
                BufferedReader bufReader = new BufferedReader(fr);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    String[] tmp = line.trim().split("\t");//用户名-密码
                    // Each line overwrites the fields, so the last line wins. A line with no tab
                    // makes tmp[1] throw after the username is already set; the exception is
                    // caught and logged, and the password stays unset.
                    username.setText(tmp[0]);
                    password.setText(tmp[1]);
                    clearUsername.setVisibility(View.VISIBLE);
                    clearPassword.setVisibility(View.VISIBLE);
                }
                fr.close();
            } catch (Exception e) {
                Log.e("signIn getSignFile", e.toString());
            }
        }
    }

    //监听文本框值得变化
    private void addListener() {
        // Both watchers show the clear button whenever the field has text and hide it when it is
        // empty, including when text is set from code as in getSignUserInfo.
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    clearUsername.setVisibility(View.VISIBLE);
                } else {
                    clearUsername.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    clearPassword.setVisibility(View.VISIBLE);
                } else {
                    clearPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Bound as the login button's click handler. After asking UpdateVersion for the server version
     * it runs a nested Looper.loop() on the calling thread, so the checks below run only after a
     * message reaches mHandler and its handler throws out of the loop.
     */
    public void login(View v) {
        // On the main thread a Looper already exists; prepare matters only on a thread without
        // one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Created after prepare so it binds to this thread's Looper. It is assigned before the
        // version request so mHandler is in place before the loop starts.
        mHandler = new QuitLoopHandler();


        UpdateVersion.tryGetServerVersion(this);

        try {
            // Blocks here while still dispatching this thread's other messages. When
            // QuitLoopHandler.handleMessage throws, the RuntimeException unwinds out of loop() and
            // is caught below, which is how this call returns.
            Looper.loop();
        } catch (Exception e) {
            Log.e("loopException", e.toString());
        }
        //检查授予权限是否成功
        boolean flag = Permission.checkPermissionBack(this, this);
        // Without the permissions the method stops here with no message.
        if (!flag) {
            return;
        }

        String username_value = username.getText().toString();
        String password_value = password.getText().toString();
        // If either field is empty, a toast is shown and nothing is sent to the server.
        if (username_value.equals("") || password_value.equals("")) {
            utils.toast(LoginActivity.this, R.string.toast_tip1, "long");
        } else {
            // The load dialog stays up until checkUserStatus or loginEvent hides it or updates it
            // through refreshLoadDialogHandler.
            CommonDialog.showLoadDialog(this, R.string.dialog_tip4);
            checkUserStatus(username_value, password_value);//先检查合理性
        }
    }

    //先检查合理性
    private void checkUserStatus(final String username, final String password) {
        // Runs the network calls off the UI thread. With a single match it also calls loginEvent
        // on this worker thread, so that method's request, file writes and startActivity happen
        // here too.
        new Thread() {
            public void run() {
                try {
                    String data = Request.checkUserInfo(username);
                    JSONObject data_json = new JSONObject(data);
                    Log.d("loginin---", "code: " + data_json.getInt("code"));
                    // Only code 200 counts as an answer. count is compared as a string: "0" means
                    // no account for this name, "1" means a single account that is signed in
                    // directly, and any other value, such as "2", opens the picker with those
                    // entries.
                    if (data_json.getInt("code") == 200) {
                        Log.d("loginin---", "code:OK");
                        JSONObject temp = data_json.getJSONObject("data");
                        String count = temp.getString("count");
                        Log.d("loginin---", "count---" + count);
                        if (count.equals("0")) {//无用户
                            CommonDialog.hideLoadDialog();
                            Log.d("loginin---", "登录失败:请先注册");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    utils.toast(LoginActivity.this, R.string.toast_tip12, "long");

                                }
                            });
                        } else {
                            JSONArray user_info = temp.getJSONObject("account").getJSONArray("info");
                            System.out.println("loginin---" + user_info);
                            Log.d("loginin---", "" + user_info);
                            if (count.equals("1")) {
                                // With one match, the first info entry's id is the uid.
                                String uid = user_info.getJSONObject(0).getString("id");
                                Log.d("loginin---", "count:" + uid);
                                loginEvent(username, password, uid);//登录
                            } else {
                                CommonDialog.hideLoadDialog();
                                showUserDialog(username, password, user_info, count);//弹框
                            }
                        }
                    } else {
                        // A non-200 answer sends a what=3 message carrying the server's msg text
                        // to the load dialog's handler instead of showing a toast.
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = data_json.getString("msg");
                        CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any failure here, including network errors, malformed JSON or a missing key,
                    // hides the dialog and shows the network toast. Toasts go through
                    // runOnUiThread because this code runs on the worker thread.
                    CommonDialog.hideLoadDialog();
                    Log.d("loginin---", "登录失败:请检查网络环境");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utils.toast(LoginActivity.this, R.string.toast_tip13, "long");

                        }
                    });
                }
            }
        }.start();
    }

    //弹框显示用户名
    private void showUserDialog(String username, String password, JSONArray userinfo_array, String count) {
        // Builds two parallel lists for the picker. userInfo holds the display names and arr the
        // matching JSON objects with name, uid and the typed username and password, so index i
        // describes the same account in both. The names array is sized from count, so count must
        // be at least the info array's length; with count "3" and two entries, the third name
        // stays null.
        try {
            int count_int = Integer.parseInt(count);
            ArrayList<JSONObject> arr = new ArrayList<JSONObject>();
            String[] userInfo = new String[count_int];
            for (int i = 0; i < userinfo_array.length(); i++) {
                JSONObject temp = new JSONObject();
                String uid = userinfo_array.getJSONObject(i).getString("id");
                String name = userinfo_array.getJSONObject(i).getString("name");
                userInfo[i] = name;
                temp.put("name", name);
                temp.put("uid", uid);
                temp.put("username", username);
                temp.put("password", password);
                arr.add(temp);
            }
            // The "selectUser" type is what selectComplete checks to send the choice on to
            // loginEvent.
            CommonDialog.showItemDialog(this, R.string.dialog_tip1, userInfo, arr, "selectUser");
        } catch (JSONException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utils.toast(LoginActivity.this, R.string.toast_tip13, "long");
                }
            });
        }
    }

    /**
     * Used only to break out of the nested loop in login: handleMessage always throws, and login
     * catches the exception. Being static, it holds no reference to the activity.
     */
    private static class QuitLoopHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            throw new RuntimeException();
        }
    }

    //登录
    private void loginEvent(final String username, final String password, final String uid) {
        // Signs in with the chosen uid. On code 200 it copies uid, token, mobile and name into
        // global. If isDonePersonInfo is not "1", it opens RegisterWebView to finish the profile;
        // otherwise it rewrites the saved files and opens the next screen. Any other code, and any
        // exception, is reported through refreshLoadDialogHandler with what=3.
        Log.d("loginEvent---", "uid: " + uid);
        errorlog.writelog("LoginActivity-----loginEvent()");
        try {
            String data = Request.login(username, password, uid);
            JSONObject data_json = new JSONObject(data);
            Log.d("loginEvent---", "code: " + data_json.getInt("code"));
            if (data_json.getInt("code") == 200) {
                Log.d("loginEvent---", "code:OK");
                errorlog.writelog("LoginActivity-----loginEvent()-----success");
                JSONObject temp = data_json.getJSONObject("data");
                JSONObject user_info = temp.getJSONObject("user_info");

                // Compared as a string. Every key read here must be present, or getString throws
                // and the catch below reports the network-error text.
                String status = user_info.getString("isDonePersonInfo");
                global.uid = user_info.getString("id");
                global.signtoken = temp.getString("token");

                global.phoneNumber = user_info.getString("mobile");
                global.userName = user_info.getString("name");

                String birthday = user_info.getString("birthday");
                String gender = user_info.getString("gender");
                String city_id = user_info.getString("city_id");
                String country_id = user_info.getString("country_id");
                String state_id = user_info.getString("state_id");
                String email = user_info.getString("email");
                String mobile = user_info.getString("mobile");

                if (!status.equals("1")) {
                    errorlog.writelog("LoginActivity-----loginEvent()-----toRegisterWebView");
                    CommonDialog.hideLoadDialog();
                    // registerType is the mode string set before RegisterWebView opens. Here it
                    // appends the token and uid, so uid 42 gives "login&token=" plus the token
                    // plus "&uid=42".
                    global.registerType = "login&token=" + global.signtoken + "&uid=" + global.uid;
                    startActivity(new Intent(LoginActivity.this, RegisterWebView.class));
                } else {
                    errorlog.writelog("LoginActivity-----loginEvent()-----successStatus");

                    File signFile = new File(getFilesDir(), "signuser_" + global.serverVersion + ".txt");
                    File signFlagFile = new File(getFilesDir(), "signuser.txt");
                    String user;
                    String uid_temp = "";
                    String username_temp = "";
                    String birthday_temp = "";
                    String gender_temp = "";
                    String city_id_temp = "";
                    String country_id_temp = "";
                    String state_id_temp = "";
                    String email_temp = "";
                    String mobile_temp = "";
                    String other_user_info = "";
                    // Keyed by username. Each value holds the remaining ten fields joined by tabs
                    // in userInfoToString order.
                    Map<String, String> userArray = new HashMap<String, String>();//用来保存已登录过的用户信息

                    //先将文件数据读出来，存入Map中
                    if (signFile.exists()) {
                        try {
                            FileReader fr = new FileReader(signFile);
                            BufferedReader bufReader = new BufferedReader(fr);
                            String line = "";
                            while ((line = bufReader.readLine()) != null) {
                                // Each line must have eleven fields: username, password, uid,
                                // name, birthday, gender, city_id, country_id, state_id, email and
                                // mobile. A line with fewer fields throws at the missing index and
                                // ends the read, keeping the entries already put.
                                String[] tmp = line.split("\t", -1);//用户名-密码，保留末尾的空字段
                                user = tmp[1];
                                uid_temp = tmp[2];
                                username_temp = tmp[3];
                                birthday_temp = tmp[4];
                                gender_temp = tmp[5];
                                city_id_temp = tmp[6];
                                country_id_temp = tmp[7];
                                state_id_temp = tmp[8];
                                email_temp = tmp[9];
                                mobile_temp = tmp[10];
                                other_user_info = userInfoToString(user, uid_temp, username_temp,
                                        birthday_temp, gender_temp, city_id_temp, country_id_temp,
                                        state_id_temp, email_temp, mobile_temp);
                                //如果键已存在，存入数据将会替换键对应的原数据
                                userArray.put(tmp[0], other_user_info);
                            }
                            fr.close();
                        } catch (Exception e) {
                            //读取出错时保留已读出的数据
                        }
                    }

                    //再将当前登录用户的信息更新
                    user = password;
                    uid_temp = global.uid;
                    username_temp = global.userName;
                    birthday_temp = birthday;
                    gender_temp = gender;
                    city_id_temp = city_id;
                    country_id_temp = country_id;
                    state_id_temp = state_id;
                    email_temp = email;
                    mobile_temp = mobile;
                    other_user_info = userInfoToString(user, uid_temp, username_temp,
                            birthday_temp, gender_temp, city_id_temp, country_id_temp,
                            state_id_temp, email_temp, mobile_temp);
                    userArray.put(username, other_user_info);

                    // The file is rewritten in full from the map, so duplicates in the old file
                    // collapse to one line each. HashMap iteration means the lines come out in no
                    // fixed order.
                    try (FileWriter fw = new FileWriter(signFile, false)) {//覆盖写

                        //从Map中循环出键和值来更新signFile(已登录过的用户信息)
                        Iterator<String> it = userArray.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            String[] arr = userArray.get(key).split("\t", -1);
                            user = arr[0];
                            uid_temp = arr[1];
                            username_temp = arr[2];
                            birthday_temp = arr[3];
                            gender_temp = arr[4];
                            city_id_temp = arr[5];
                            country_id_temp = arr[6];
                            state_id_temp = arr[7];
                            email_temp = arr[8];
                            mobile_temp = arr[9];
                            // For the current user the password argument is written, which equals
                            // arr[0] anyway since that entry was just built from it.
                            if (key.equals(username)) {
                                fw.write(username + "\t" + password + "\t" + uid_temp + "\t" + username_temp + "\t" + birthday_temp
                                        + "\t" + gender_temp + "\t" + city_id_temp + "\t" + country_id_temp + "\t" + state_id_temp + "\t" + email_temp + "\t" + mobile_temp + "\n");
                            } else {
                                fw.write(key + "\t" + user + "\t" + uid_temp + "\t" + username_temp + "\t" + birthday_temp
                                        + "\t" + gender_temp + "\t" + city_id_temp + "\t" + country_id_temp + "\t" + state_id_temp + "\t" + email_temp + "\t" + mobile_temp + "\n");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("signIn signFile", e.toString());
                    }


                    //存储登录用户的用户名和密码
                    try {
                        // The last-user file keeps just this one line, so getSignUserInfo prefills
                        // this account next time. Write failures are ignored.
                        FileWriter fw = new FileWriter(signFlagFile, false);//覆盖写
                        fw.write(username + "\t" + password + "\n");
                        fw.close();
                    } catch (IOException e) {
                    }


                    CommonDialog.hideLoadDialog();
                    global.isSignin = true;

                    //去用户的分组位置，task需要
                    File userCodeFile = new File(file.CONFIGDIR + global.uid + "_" + global.serverVersion + "_userCode.txt");
                    Intent startIntent = null;
                    // Without a code file the user goes to MainActivity. With one, the user goes
                    // straight to HandWrite, and global.currentTaskNo takes the second field of
                    // the file's last line.
                    if (!userCodeFile.exists()) {
                        startIntent = new Intent(LoginActivity.this, MainActivity.class);
                    } else {
                        String line = "";
                        startIntent = new Intent(LoginActivity.this, HandWrite.class);
                        try {
                            FileReader fr = new FileReader(userCodeFile);
                            BufferedReader bufReader = new BufferedReader(fr);
                            while ((line = bufReader.readLine()) != null) {
                                String[] tmp = line.trim().split("\t");
                                // A line without a tab makes tmp[1] throw; the exception is
                                // ignored, and HandWrite still opens with whatever currentTaskNo
                                // held before.
                                global.currentTaskNo = tmp[1];
                            }
                            fr.close();
                        } catch (Exception e) {
                        }
                    }
                    startActivity(startIntent);
                    // finish removes the login screen, so pressing back on the next screen does
                    // not return here.
                    finish();
                }

            } else {
                errorlog.writelog("LoginActivity-----loginEvent()----fail");

                Message message = Message.obtain();
                message.what = 3;
                message.obj = data_json.getString("msg");
                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
            }
        } catch (Exception e) {

            errorlog.writelog("LoginActivity-----loginEvent()-----error");

            Message message = Message.obtain();
            message.what = 3;
            // Every exception, including network or JSON failures and missing profile keys, maps
            // to the network-error text.
            message.obj = getResources().getString(R.string.toast_tip13);
            CommonDialog.refreshLoadDialogHandler.sendMessage(message);
        }
    }

    //将用户信息转化为字符串，中间用 \t分隔开
    private String userInfoToString(String user, String uid_temp, String username_temp, String birthday_temp,
                                       String gender_temp, String city_id_temp, String country_id_temp, String state_id_temp,
                                       String email_temp, String mobile_temp) {
        // Produces ten fields. loginEvent puts the username in front as the map key when writing,
        // which gives the eleven-field line that getSignUserInfo and loginEvent parse.
        return user + "\t" + uid_temp + "\t" + username_temp + "\t" + birthday_temp + "\t" + gender_temp + "\t" + city_id_temp +
                "\t" + country_id_temp + "\t" + state_id_temp + "\t" + email_temp + "\t" + mobile_temp;
    }

    //注册
    public void register(View v) {
        // The "register" mode string tells this entry apart from the post-login profile case in
        // loginEvent.
        global.registerType = "register";
        startActivity(new Intent(LoginActivity.this, RegisterWebView.class));
    }

    //切换语言
    public void changeLanguage(View v) {
        // Only "cn" and "en" toggle. Any other value leaves the setting unchanged, but the screen
        // is still recreated.
        if (global.language.equals("cn")) {
            file.writeSettingFile("en");
            global.language = "en";
        } else if (global.language.equals("en")) {
            file.writeSettingFile("cn");
            global.language = "cn";
        }
        // The locale is applied before recreate, so the rebuilt views load their strings in the
        // new language.
        utils.setLanguage(LoginActivity.this);
        LoginActivity.this.recreate();
    }

    //忘记密码
    public void forgetPwd(View view) {
        Intent intent = new Intent(this, ForgetPwd.class);
        // Passes whatever is in the username box, possibly empty, as the "account" extra.
        intent.putExtra("account", username.getText().toString());
        startActivity(intent);
    }

    //跳转到高级设置
    public void moreOperate_login(View view) {
        startActivity(new Intent(this, OperateActivity.class));
    }

    //屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    //错误刷新
    private void isErrorRefresh() {
        // Checks once, three seconds after init, whether the login button's label is empty; if so
        // it finishes and recreates the activity, and a non-empty label leaves the screen alone.
        // The wait runs on a background thread so the sleep does not block the UI.
        errorlog.writelog("LoginActivity-----isErrorRefresh()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    if (loginBtn.getText().toString().trim().equals("")) {
                        LoginActivity.this.finish();
                        LoginActivity.this.recreate();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
