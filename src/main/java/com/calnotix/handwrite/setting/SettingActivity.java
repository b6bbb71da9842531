/*
 * Language settings screen whose button shows the current global.language as 中文 or English.
 * Tapping it opens a CommonDialog item dialog with two labels and a matching list of JSON objects,
 * each holding a "lang" code. The choice comes back through selectComplete with the
 * "changeLanguage" type tag. It is saved with file.writeSettingFile and stored in global.language,
 * then applied with utils.setLanguage. recreate() then rebuilds the screen, so setupView reads the
 * new value.
 */
package com.calnotix.handwrite.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.handwrite.R;
import com.calnotix.handwrite.base.BaseActivity_Event;
import com.calnotix.handwrite.common.errorlog;
import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.utils;
import com.calnotix.handwrite.utils.CommonDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity_Event implements CommonDialog.itemDialogListener {

    private TextView settingTitle;
    private TextView languageText;
    private Button setLanguage;
    private Button example;
    private Button saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupView();

    }

    private void setupView(){
        setContentView(R.layout.activity_setting);
        setLanguage = findViewById(R.id.setLanguage);

        //设置语言button内容
        if (global.language.equals("cn")){
            setLanguage.setText("中文");
        }
        else {
            // Any value other than "cn", including "en", shows English here.
            setLanguage.setText("English");
        }

    }

    //切换语言
    public void changeLanguage_setting(View view){
        // items and list are built in the same order, so label 0 pairs with the "cn" object and
        // label 1 with the "en" object.
        ArrayList<JSONObject> list = new ArrayList<>();
        String[] items = new String[2];
        // JSONObject.put declares a checked JSONException, which is why the building is wrapped in
        // try.
        try {
            JSONObject obj1 = new JSONObject();
            items[0] = "中文";
            obj1.put("lang","cn");
            list.add(obj1);

            JSONObject obj2 = new JSONObject();
            items[1] = "English";
            obj2.put("lang","en");
            list.add(obj2);

            // "changeLanguage" is the tag that selectComplete checks to recognise this dialog's
            // answer.
            CommonDialog.showItemDialog(this,R.string.dialog_tip7,items,list,"changeLanguage");
        }
        catch (Exception e){
            errorlog.writelog("SettingActivity-----changeLanguage_setting()-----"+e.toString());
        }

    }


    @Override
    public void selectComplete(JSONObject args, String type) {
        Log.d("selectComplete---","type---"+type);
        Log.d("selectComplete---","args---"+args.toString());
        try{
            // Answers with any other type are ignored.
            if (type.equals("changeLanguage")){
                // getString throws if "lang" is absent; the catch below logs that and leaves the
                // setting unchanged.
                if (args.getString("lang").equals("cn")){
                    file.writeSettingFile("cn");
                    global.language = "cn";
                }
                else if (args.getString("lang").equals("en")){
                    file.writeSettingFile("en");
                    global.language = "en";
                }
                // Runs for any "lang" value, even one that is neither cn nor en, in which case
                // global.language is left as it was.
                utils.setLanguage(this);
                // recreate() runs onCreate again, so setupView relabels the button and the layout
                // reloads with the newly set language.
                recreate();
            }
        }
        catch (Exception e){
            Log.d("setting selectComplete",e.toString());
            errorlog.writelog("SettingActivity-----selectComplete()-----"+e.toString());
        }
    }

    public void back_setting(View v){
        Log.d("back","---返回");
        finish();
    }



}
