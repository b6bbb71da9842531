/*
 * Runs a handwriting-collection screen: the user copies a prompt image loaded from assets onto a
 * full-screen drawing pad, and each saved drawing gets a sequential name. Later the saved drawings
 * are zipped and uploaded to a server. Progress (the next image name) is kept in a progress file
 * keyed by user, server version and task. Each saved drawing is appended to a matching upload-list
 * file, whose status column changes from "end" to "uploaded" once its upload succeeds. A redo mode
 * fetches a server list of images to draw again, saves them under a redo folder and uploads each
 * one at once. Batch uploads run off the UI thread as a chain: uploadfiles polls a queue,
 * uploadTask sends one item, and its callbacks or uploadError call uploadfiles again until the
 * queue is empty.
 */
package com.calnotix.handwrite.task;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calnotix.handwrite.MainActivity;
import com.calnotix.handwrite.R;
import com.calnotix.handwrite.adapter.ImageAdapter;
import com.calnotix.handwrite.bean.ImageBean;
import com.calnotix.handwrite.common.errorlog;
import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.fileUtil;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.common.utils;
import com.calnotix.handwrite.user.LoginActivity;
import com.calnotix.handwrite.utils.CommUtil;
import com.calnotix.handwrite.utils.CommonDialog;
import com.calnotix.handwrite.utils.DrawView;
import com.calnotix.handwrite.utils.FileUploader;
import com.calnotix.handwrite.utils.Notification;
import com.calnotix.handwrite.utils.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ImageAdapter.ClickCallback so the upload-list adapter can report row taps back to
 * this activity; the callback body is empty here.
 */
public class HandWrite extends Activity implements ImageAdapter.ClickCallback {
    private ImageView imageWrap;
    private ListView uploadListView;
    private TextView tipsText;
    private FrameLayout mFrameLayout;
    private Button mBtnClear;
    private Button mBtnOK;
    private Button mBtnUndo;
    private Button mBtnUpload;
    private Button redoBtn;

    /**
     * Created in onCreate before init runs; it holds a single "imageName<TAB>name" line, rewritten
     * by updateProgress after every successful save.
     */
    private File progressFile;
    /**
     * Always of the form "<taskNo>_<imageId>", so the number after the first underscore must stay
     * equal to imageId.
     */
    private String imageName = "";
    private int imageId;

    private DrawView mDrawView;
    /**
     * Redo mode state: when on, the pad shows redoImageNameList[redoListindex] and the submit
     * button replaces the save button.
     */
    private boolean isRedoStatus = false;
    private int redoListindex = 0;
    private String[] redoImageNameList = {};
    /**
     * Image ids above this count mean every prompt of the task is done. For example, after saving
     * image 200, imageId becomes 201 and the tips text replaces the prompt image.
     */
    private int currentTypeImageCount = 200;//当前任务种类图片总数
    private ArrayList<ImageBean> imageList;
    private ImageAdapter imageAdapter;
    /**
     * Blocks a second batch upload while one runs. It is set on worker threads and cleared when
     * the queue drains or when a single redo upload ends.
     */
    private boolean isUploadStatus = false;

    /**
     * uploadNum and uploadAllNum feed the "n/m" progress text; with 3 pending items, the first
     * success shows 1/3.
     */
    private int uploadNum = 0;
    private int uploadAllNum = 0;
    /**
     * Passed as the request code of the one combined permission request in askPermissions.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private int WAKE_LOCK_REQUEST_CODE = 1;
    private int INTERNET_REQUEST_CODE = 1;
    private int READ_PHONE_STATE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (global.currentTaskNo.equals("XXYT ")) {
            currentTypeImageCount = 200;
        }
        // With uid "u1", serverVersion "v2" and task "T", this resolves to CONFIGDIR +
        // "u1_v2_T_progress.txt", so each user and task resumes separately.
        progressFile = new File(file.CONFIGDIR + global.uid + "_"
                + global.serverVersion + "_" + global.currentTaskNo + "_progress.txt");
        // Only tasks listed in sessionList open the pad; any other task returns straight to
        // MainActivity.
        if (global.sessionList.contains(global.currentTaskNo)) {
            if (progressFile.exists()) {
                try {
                    FileReader fr = new FileReader(progressFile);
                    BufferedReader br = new BufferedReader(fr);
                    String line;
                    // Each line is split on a tab, and a later "imageName" line overrides an
                    // earlier one. For example, "imageName\tT_5" yields imageName "T_5" and
                    // imageId 5. Any read or parse exception is swallowed, keeping the values
                    // reached so far.
                    while ((line = br.readLine()) != null) {
                        String[] termArr = line.trim().split("\t");
                        if (termArr[0].equals("imageName")) {
                            imageName = termArr[1];
                            String[] imageNameArr = imageName.split("_");
                            imageId = Integer.parseInt(imageNameArr[1]);
                        }
                    }
                    fr.close();
                } catch (Exception ignored) {
                }
            }
            // With no usable progress, the task starts at its first image, T_1.
            if (imageName.equals("")) {
                imageName = global.currentTaskNo + "_1";
                imageId = 1;
            }
            // init needs imageName and imageId already set, because it loads the prompt image and
            // decides whether the task is finished.
            init();
        } else {
            linkMainActivity();
        }
    }

    /**
     * Builds the pad UI and wires every button. It must run after imageName and imageId are known,
     * and it is the only place the view fields get assigned.
     */
    private void init() {
        setContentView(R.layout.activity_handwrite);
        askPermissions();
        Button uploadListButton = findViewById(R.id.upload);
        redoBtn = findViewById(R.id.redo);
        Button reEnterBtn = findViewById(R.id.reEnter);
        Button logoutBtn = findViewById(R.id.logout);
        imageWrap = findViewById(R.id.ReadTEXT);
        tipsText = findViewById(R.id.TipsText);
        // Resumed past the last prompt, the screen shows the finished tip instead of an image.
        if (imageId > currentTypeImageCount) {
            imageWrap.setVisibility(View.GONE);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(getResources().getString(R.string.toast_tip23));
        } else {
            imageWrap.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.GONE);
        }
        mFrameLayout = (FrameLayout) findViewById(R.id.tablet_view);
        // The DrawView gets the full display width and height in pixels, whatever size the frame
        // itself has.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 得到手机分辨率的大小(高,宽)
        int CurScreenWidth = dm.widthPixels;
        int CurScreenHeight = dm.heightPixels;
        mDrawView = new DrawView(this, CurScreenWidth, CurScreenHeight);
        mFrameLayout.addView(mDrawView);
        mDrawView.requestFocus();
        // 加载图片
        imageWrap.setImageBitmap(utils.getImageFromAssetsFile(this, imageName + ".png"));
        // 撤销
        mBtnUndo = findViewById(R.id.write_pad_undo);
        mBtnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawView.undo();
            }
        });
        // 清除
        mBtnClear = findViewById(R.id.write_clear);
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawView.clear();
            }
        });
        // 提交
        mBtnOK = findViewById(R.id.write_pad_ok);
        mBtnUpload = findViewById(R.id.write_upload);
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving happens only while prompts remain; otherwise the finished tip is shown
                // again.
                if (imageId <= currentTypeImageCount) {
                    String savePath = file.SaveDir + global.currentTaskNo + "/" + imageName;
                    // save returns 1 on success. Any other value is treated as an empty pad, and
                    // the user is asked to write something first.
                    int saveFlag = mDrawView.save(savePath, imageName);
                    if (saveFlag == 1) {
                        // 通知本地列表
                        updateUploadList();
                        //  下一张
                        imageId = imageId + 1;
                        // The upload-list entry above was written with the old name. Only after
                        // the increment is the progress file rewritten, so it always names the
                        // next image to draw. For example, saving T_5 records T_5 in the list and
                        // stores T_6 as progress.
                        imageName = global.currentTaskNo + "_" + imageId;
                        updateProgress();
                        errorlog.writelog("HandWrite----" + "saveSuccess----" + utils.getIPAddress(HandWrite.this));
                        // 加载图片
                        imageWrap.setImageBitmap(utils.getImageFromAssetsFile(HandWrite.this, imageName + ".png"));
                        // Once the last prompt has been saved, the prompt image is swapped for the
                        // finished tip.
                        if (imageId > currentTypeImageCount) {
                            imageWrap.setVisibility(View.GONE);
                            tipsText.setVisibility(View.VISIBLE);
                            tipsText.setText(getResources().getString(R.string.toast_tip23));
                        }
                    } else {
                        Toast toast = Toast.makeText(HandWrite.this, "请填写内容后点击保存", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    imageWrap.setVisibility(View.GONE);
                    tipsText.setVisibility(View.VISIBLE);
                    tipsText.setText(getResources().getString(R.string.toast_tip23));
                }
            }
        });
        mBtnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing once every redo image has been submitted, or when the redo list is
                // empty.
                if (redoListindex >= redoImageNameList.length) {
                    return;
                }
                // Redo drawings are saved under a shared redo folder with the server's name, not
                // under the task folder.
                String savePath = file.SaveDir + "redo/" + redoImageNameList[redoListindex];
                int saveFlag = mDrawView.save(savePath, redoImageNameList[redoListindex]);
                if (saveFlag == 1) {
                    final ImageBean uploadItem = new ImageBean();
                    uploadItem.setImageName(redoImageNameList[redoListindex]);
                    uploadItem.setImageStatus("redo");
                    CommonDialog.showLoadDialog(HandWrite.this, R.string.toast_tip25);
                    // A single redo item is uploaded with a null queue, so uploadTask's callbacks
                    // end the upload after this one item instead of chaining.
                    new Thread() {
                        @Override
                        public void run() {
                            isUploadStatus = true;
                            uploadTask(uploadItem, null);
                        }
                    }.start();
                } else {
                    Toast toast = Toast.makeText(HandWrite.this, "请填写内容后点击提交", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        //登出
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        //重录
        reEnterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkMainActivity();
            }
        });
        //上传列表
        uploadListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadList(v);
            }
        });
        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrCloseRedoStatus();
            }
        });
    }

    /**
     * Clears the global sign-in flag before opening the login screen, and finishes this activity
     * so it is not left on the back stack.
     */
    private void logout() {
        global.isSignin = false;
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 打开重采将重采按钮高亮加载重采列表
     */
    private void openOrCloseRedoStatus() {
        // The pad is cleared and the redo index reset both when entering and when leaving redo
        // mode, so no stroke carries over between prompts.
        mDrawView.clear();
        redoListindex = 0;
        // Leaving redo mode restores the save button and either the current prompt or, when all
        // prompts are done, the finished tip.
        if (isRedoStatus) {  //退出重采
            redoBtn.setTextColor(getResources().getColor(R.color.black));
            mBtnUpload.setVisibility(View.GONE);
            mBtnOK.setVisibility(View.VISIBLE);
            if (imageId > currentTypeImageCount) {
                imageWrap.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(getResources().getString(R.string.toast_tip23));
            } else {
                imageWrap.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.GONE);
                imageWrap.setImageBitmap(utils.getImageFromAssetsFile(this, imageName + ".png"));
            }
        } else {  //进入重采
            // Entering redo mode highlights the button at once, then fetches the redo list on a
            // background thread behind a loading dialog.
            redoBtn.setTextColor(getResources().getColor(R.color.mainColor));
            CommonDialog.showLoadDialog(this, R.string.dialog_tip4);
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A null response, a result other than 0 and any JSON exception all go
                        // through loadRedoListError, which turns redo mode back off.
                        String ret = Request.getRedoList(global.uid, global.projectNo);
                        if (ret == null) {
                            loadRedoListError();
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(ret);
                        Log.d("xxx", "result: " + jsonObject.getInt("result"));
                        if (jsonObject.getInt("result") == 0) {
                            Log.d("xxx", "code:" + "OK");
                            errorlog.writelog("handWrite" + "-----" + "getRedoList()" + "----" + "Ok");
                            Message msg = Message.obtain();
                            msg.what = 1;
                            CommonDialog.refreshLoadDialogHandler.sendMessage(msg);
                            try {
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                JSONArray infoArray = dataJson.getJSONArray("info");
                                // Each server file name is cut at its first dot to get the asset
                                // base name; "T_7.png" becomes "T_7".
                                redoImageNameList = new String[infoArray.length()];
                                for (int i = 0; i < infoArray.length(); i++) {
                                    JSONObject infoJson = infoArray.getJSONObject(i);
                                    String imageNameTerm = infoJson.getString("file_name");
                                    String[] imageNameArr = imageNameTerm.split("\\.");
                                    redoImageNameList[i] = imageNameArr[0];
                                }
                                // With an empty list, redo mode stays on but the save button stays
                                // visible, and the tips text tells the user there is nothing to
                                // redo.
                                if (redoImageNameList.length == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageWrap.setVisibility(View.GONE);
                                            tipsText.setVisibility(View.VISIBLE);
                                            tipsText.setText(getResources().getString(R.string.toast_tip28));
                                        }
                                    });
                                } else {
                                    // Runs on the UI thread because view changes from the worker
                                    // thread are not allowed. It shows the first redo prompt and
                                    // swaps the save button for the submit button.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageWrap.setVisibility(View.VISIBLE);
                                            tipsText.setVisibility(View.GONE);
                                            mBtnUpload.setVisibility(View.VISIBLE);
                                            mBtnOK.setVisibility(View.GONE);
                                            imageWrap.setImageBitmap(utils.getImageFromAssetsFile(HandWrite.this, redoImageNameList[redoListindex] + ".png"));
                                        }
                                    });
                                }
                            } catch (Exception ignored) {
                                loadRedoListError();
                            }
                        } else {
                            loadRedoListError();
                        }
                    } catch (Exception ignored) {
                        loadRedoListError();
                    }
                }
            }.start();
        }
        // The flag flips synchronously, before the background fetch finishes. A failed fetch flips
        // it back through loadRedoListError.
        isRedoStatus = !isRedoStatus;
    }

    /**
     * Called from the fetch thread. It sends an error message to the shared loading-dialog
     * handler, undoes the flip made in openOrCloseRedoStatus so the screen counts as being out of
     * redo mode, and resets the button colour on the UI thread.
     */
    private void loadRedoListError() {
        errorlog.writelog("handWrite" + "-----" + "getRedoList()" + "-----" + "error");
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = getResources().getString(R.string.toast_tip20);
        CommonDialog.refreshLoadDialogHandler.sendMessage(msg);
        isRedoStatus = !isRedoStatus;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                redoBtn.setTextColor(getResources().getColor(R.color.black));
            }
        });
    }

    /**
     * Finishes this activity so returning from MainActivity does not reopen the pad.
     */
    private void linkMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Overwrites the progress file, since append is false, so it always holds exactly the one line
     * onCreate parses back. Write failures are only printed.
     */
    private void updateProgress() {
        FileWriter fw = null;
        try {
            fw = new FileWriter(progressFile, false);
            fw.write("imageName" + "\t" + imageName + "\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends "name<TAB>end" to the per-user, per-task upload list. "end" marks a drawing as saved
     * but not uploaded, and getTaskQueue queues every entry whose status is not "uploaded".
     */
    private void updateUploadList() {
        File uploadListFile = new File(file.CONFIGDIR + global.uid + "_"
                + global.serverVersion + "_" + global.currentTaskNo + "_uploadList.txt");
        FileWriter fw = null;
        try {
            fw = new FileWriter(uploadListFile, true);
            fw.write(imageName + "\t" + "end" + "\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showUploadList(View v) {
        showUploadWindow(v);
    }

    /**
     * Rebuilds imageList from the upload-list file each time it opens, so the popup reflects the
     * file rather than earlier in-memory state.
     */
    private void showUploadWindow(View parent) {
        View view = LayoutInflater.from(HandWrite.this).inflate(R.layout.activity_upload, null);
        // Sets the popup background drawable's alpha to 100 out of 255, making it
        // semi-transparent.
        view.getBackground().setAlpha(100);
        uploadListView = view.findViewById(R.id.uploadListView);
        TextView cancelText = view.findViewById(R.id.cancelBtn);
        TextView uploadText = view.findViewById(R.id.uploadBtn);
        imageList = new ArrayList<>();
        loadUploadData();
        imageAdapter = new ImageAdapter(HandWrite.this, imageList);
        imageAdapter.setClickCallback(HandWrite.this);
        uploadListView.setAdapter(imageAdapter);
        LinearLayout layout = view.findViewById(R.id.dismissContent);
        // 创建PopupWindow实例
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadData();
            }
        });
        // 设置弹框，显示位置
        pop.showAsDropDown(parent);
    }

    /**
     * Starts a batch upload of all pending list entries. If an upload is already running, it only
     * shows the in-progress toast.
     */
    private void uploadData() {
        if (!isUploadStatus) {
            // 判断是否已上传完毕
            if (imageList.size() <= 0) {
                utils.toast(HandWrite.this, R.string.toast_tip24, "short");
            } else {
                // 启动上传任务
                CommonDialog.showLoadDialog(HandWrite.this, R.string.toast_tip25);
                new Thread() {
                    @Override
                    public void run() {
                        // The queue is built on the worker thread from the list shown in the
                        // popup, so entries already marked "uploaded" are skipped.
                        BlockingQueue<ImageBean> uploadQueue = getTaskQueue(imageList);
                        if (uploadQueue.size() > 0) {
                            isUploadStatus = true;
                            uploadNum = 0;
                            // uploadAllNum is fixed at the pending count for the whole batch;
                            // uploadNum counts only successes, so failed items never advance the
                            // progress text.
                            uploadAllNum = uploadQueue.size();
                            uploadfiles(uploadQueue);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonDialog.hideLoadDialog();
                                    utils.toast(HandWrite.this, R.string.toast_tip24, "short");
                                }
                            });
                        }

                    }
                }.start();
            }
        } else {
            utils.toast(HandWrite.this, R.string.toast_tip25, "short");
        }

    }

    /**
     * Reads "name<TAB>status" lines into imageList, loading each thumbnail from the name's asset
     * png. A line without a tab throws, and the catch stops reading at that line.
     */
    private void loadUploadData() {
        File uploadListFile = new File(file.CONFIGDIR + global.uid + "_"
                + global.serverVersion + "_" + global.currentTaskNo + "_uploadList.txt");

        if (uploadListFile.exists()) {
            try {
                FileReader fr = new FileReader(uploadListFile);
                BufferedReader br = new BufferedReader(fr);
                String line;
                while ((line = br.readLine()) != null) {
                    ImageBean imageBean = new ImageBean();
                    String[] termArr = line.trim().split("\t");
                    imageBean.setImageSrc(utils.getImageFromAssetsFile(HandWrite.this, termArr[0] + ".png"));
                    imageBean.setImageStatus(termArr[1]);
                    imageBean.setImageName(termArr[0]);
                    imageList.add(imageBean);
                }
                fr.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Takes one item per call and hands it to uploadTask, whose callbacks call back here. This
     * runs on whichever thread finished the last upload. When poll returns null, the batch ends:
     * the dialog is hidden, the flag cleared, the list redrawn on the UI thread and a notification
     * posted.
     */
    private void uploadfiles(final BlockingQueue<ImageBean> uploadQueue) {
        // A cleared isUploadStatus stops the chain before the next item is polled.
        if (!isUploadStatus) {
            return;
        }
        final ImageBean imageItem = uploadQueue.poll();
        if (imageItem != null) {
            uploadTask(imageItem, uploadQueue);
        } else {
            CommonDialog.hideLoadDialog();
            isUploadStatus = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageAdapter = new ImageAdapter(HandWrite.this, imageList);
                    imageAdapter.setClickCallback(HandWrite.this);
                    uploadListView.setAdapter(imageAdapter);
                }
            });
            Notification.message(HandWrite.this, getResources().getString(R.string.tips_03),
                    getResources().getString(R.string.tips_04));
        }
    }

    // 单个上传任务
    private void uploadTask(final ImageBean imageItem, final BlockingQueue<ImageBean> uploadQueue) {
        try {
            final String imageName = imageItem.getImageName();
            final String isRedo;
            // Items with status "redo" come from the redo folder and skip upload-list bookkeeping;
            // every other status reads from the current task's folder.
            if (imageItem.getImageStatus().equals("redo")) {
                isRedo = "1";
            } else {
                isRedo = "0";
            }
            File imageFile;
            if (isRedo.equals("1")) {
                imageFile = new File(file.SaveDir + "redo/" + imageName);
            } else {
                imageFile = new File(file.SaveDir + global.currentTaskNo + "/" + imageName);
            }
            // The drawing path is treated as a folder. The prompt png and the moved log files are
            // added to it before it is zipped, so they go into the same archive.
            tryMoveExtFiles(imageName, imageFile.toString());
            // 生成Zip包
            String zipFilePath = file.ZipDir + imageName;
            // The zip is named after the image, for example ZipDir + "T_5" + ZIP_OUT_FILE. It is
            // deleted after a success and in uploadError after a failure.
            String zipPath = zipFilePath + file.ZIP_OUT_FILE;
            fileUtil.createZip(imageFile.toString(), zipPath);
            final File zipFile = new File(zipPath);
            // A missing zip is counted as a failed upload, so a batch moves on to the next item.
            if (!zipFile.exists()) {
                Log.d("UPLOAD", "uploadclick: " + "zipFile is not exists");
                errorlog.writelog("handWrite" + "-----" + "uploadTask()" + "-----" + "zipFile is not exists");
                uploadError(imageItem, uploadQueue, zipFile);
                return;
            }
            // 获取上传文件的MD5值
            String md5OfZip = fileUtil.getFileEncryptStrExt(zipPath, CommUtil.EncryptType.MD5);
            Map<String, String> uploadParam = new HashMap<>();
            uploadParam.put("uid", global.uid);
            uploadParam.put("project_no", global.projectNo);
            uploadParam.put("device", global.phoneId);
            // upload_hash is the MD5 of the zip's MD5 string with a fixed suffix appended;
            // file_hash is the zip's MD5 itself.
            uploadParam.put("upload_hash", fileUtil.getStringMd5(md5OfZip + "calnotix"));
            uploadParam.put("file_hash", md5OfZip);
            uploadParam.put("hash_type", "md5");
            FileUploader.upload(urls.getUploadUrl(), zipFile, uploadParam,
                    new FileUploader.FileUploadListener() {
                        @Override
                        public void onProgress(long sentBytes, double progress) {
                        }

                        @Override
                        public void onFinish(int responseCode, String res, Map<String, List<String>> headers) {
                            Log.i("onFinish---", "res---" + res);
                            // Only HTTP 200 responses are parsed. Inside them, a "result" of "0"
                            // is a success and any other value is a rejection whose "msg" is shown
                            // as a toast.
                            if (responseCode == 200) {
                                errorlog.writelog("handWrite" + "-----" + "uploadTask()" + "-----" + "onFinish" + res);
                                try {
                                    JSONObject jsonObject = new JSONObject(res);
                                    String uploadOk = jsonObject.getString("result");
                                    final String uploadErrorMsg = jsonObject.getString("msg");
                                    Log.i("onFinish---", "isupok---" + uploadErrorMsg);
                                    Log.i("onFinish---", "isupok---" + uploadOk);
                                    if (uploadOk.trim().equals("0")) {
                                        uploadNum++;
                                        if (zipFile.exists()) {
                                            zipFile.delete();
                                        }
                                        // A redo success moves to the next redo prompt, or shows
                                        // the all-done tip. It ends the upload here without
                                        // touching the upload-list file or any queue.
                                        if (isRedo.equals("1")) {
                                            redoListindex = redoListindex + 1;
                                            CommonDialog.hideLoadDialog();
                                            isUploadStatus = false;
                                            if (redoListindex >= redoImageNameList.length) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        imageWrap.setVisibility(View.GONE);
                                                        tipsText.setVisibility(View.VISIBLE);
                                                        tipsText.setText(getResources().getString(R.string.toast_tip26));
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        imageWrap.setImageBitmap(utils.getImageFromAssetsFile(HandWrite.this, redoImageNameList[redoListindex] + ".png"));
                                                    }
                                                });
                                            }
                                        } else {
                                            // A normal success updates the progress text, then
                                            // rewrites the upload-list file with this image marked
                                            // "uploaded".
                                            Message msg = Message.obtain();
                                            msg.what = 3;
                                            msg.obj = getResources().getString(R.string.upload) + uploadNum + "/" + uploadAllNum;
                                            CommonDialog.refreshLoadDialogHandler.sendMessage(msg);
                                            File uploadListFile = new File(file.CONFIGDIR + global.uid + "_"
                                                    + global.serverVersion + "_" + global.currentTaskNo + "_uploadList.txt");
                                            // A LinkedHashMap keeps the file's line order when
                                            // rewriting. A name that appears twice collapses into
                                            // one line with its last status, and the uploaded
                                            // name's line is then written as "uploaded".
                                            Map<String, String> uploadListMap = new LinkedHashMap<>();
                                            if (uploadListFile.exists()) {
                                                try {
                                                    FileReader fr = new FileReader(uploadListFile);
                                                    BufferedReader br = new BufferedReader(fr);
                                                    String line;
                                                    while ((line = br.readLine()) != null) {
                                                        String[] termArr = line.trim().split("\t");
                                                        uploadListMap.put(termArr[0], termArr[1]);
                                                    }
                                                    fr.close();
                                                } catch (Exception ignored) {
                                                }
                                                FileWriter fw;
                                                try {
                                                    fw = new FileWriter(uploadListFile, false);
                                                    for (String imageNameItem : uploadListMap.keySet()) {
                                                        if (imageName.equals(imageNameItem)) {
                                                            fw.write(imageNameItem + "\t" + "uploaded" + "\n");
                                                        } else {
                                                            fw.write(imageNameItem + "\t" + uploadListMap.get(imageNameItem) + "\n");
                                                        }
                                                    }
                                                    fw.close();
                                                } catch (IOException ignored) {
                                                }
                                                // The in-memory item and the list view are updated
                                                // only when the list file existed, matching the
                                                // rewrite above.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        imageItem.setImageStatus("uploaded");
                                                        imageAdapter = new ImageAdapter(HandWrite.this, imageList);
                                                        imageAdapter.setClickCallback(HandWrite.this);
                                                        uploadListView.setAdapter(imageAdapter);
                                                    }
                                                });
                                            }
                                            // Continues the batch with the next queued item after
                                            // this one's bookkeeping is done.
                                            if (uploadQueue != null) {
                                                uploadfiles(uploadQueue);
                                            }
                                        }
                                    } else {
                                        // A rejected upload keeps its old status, so it is queued
                                        // again by the next batch.
                                        errorlog.writelog("handWrite" + "-----" + "uploadTask()" + "-----" + uploadErrorMsg);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), uploadErrorMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        uploadError(imageItem, uploadQueue, zipFile);
                                    }
                                } catch (Exception e) {
                                    Log.e("onFinish---", "fail---" + e);
                                    errorlog.writelog("handWrite" + "-----" + "uploadTask()" + "-----" + "error" + e.toString());
                                    uploadError(imageItem, uploadQueue, zipFile);
                                }
                            } else {
                                Log.e("onFinish---", "fail---" + responseCode);
                                errorlog.writelog("handWrite" + "-----" + "uploadTask()" + "-----" + "error" + responseCode);
                                uploadError(imageItem, uploadQueue, zipFile);
                            }
                        }


                        @Override
                        public void onFail(int responseCode, String res) {
                            Log.e("onFail---", "fail:" + responseCode);
                            errorlog.writelog("handWrite" + "-----" + "uploadTask()" + "-----" + "onFail" + res);
                            uploadError(imageItem, uploadQueue, zipFile);
                        }
                    });
        } catch (Exception ex) {
            Log.d("uploadfiles", ex.toString());
            uploadError(imageItem, uploadQueue, new File(file.ZipDir + imageItem.getImageName() + file.ZIP_OUT_FILE));
        }
    }

    /**
     * Deletes the zip, then either continues the batch with the next queued item or, with no queue
     * as in a redo submit, ends the upload the same way a finished batch does. A failed redo item
     * leaves redoListindex unchanged, so the same prompt can be submitted again.
     */
    private void uploadError(ImageBean imageItem, BlockingQueue<ImageBean> uploadQueue, File zipFile) {
        try {
            if (zipFile.exists()) {
                zipFile.delete();
            }
        } catch (Exception e) {

        }
        if (uploadQueue != null) {
            uploadfiles(uploadQueue);
        } else {
            CommonDialog.hideLoadDialog();
            isUploadStatus = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageAdapter = new ImageAdapter(HandWrite.this, imageList);
                    imageAdapter.setClickCallback(HandWrite.this);
                    uploadListView.setAdapter(imageAdapter);
                }
            });
            Notification.message(HandWrite.this, getResources().getString(R.string.tips_03),
                    getResources().getString(R.string.tips_04));
        }
    }

    /**
     * Copies the prompt png from assets into the drawing folder and moves every file from LogDir
     * into its "log" subfolder, so each zip carries the logs written since the last upload. Each
     * step catches and logs its own errors, so the upload goes ahead even if they fail.
     */
    private void tryMoveExtFiles(String imageName, String sdcardDir) {
        try {
            utils.saveImageFromAssetsFile(this, imageName + ".png", sdcardDir);
        } catch (Exception ex) {
            // 保存图片文件失败
            errorlog.writelog("moveExtFiles" + " error----" + ex.toString());
        }
        try {
            String dstLogPath = sdcardDir + "/log";
            File dir = new File(dstLogPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            dstLogPath = dstLogPath + "/";
            String srcLogPath = file.LogDir + "/";
            File dirLog = new File(srcLogPath);
            if (dirLog.exists()) {
                File[] logFiles = dirLog.listFiles();
                if (logFiles != null && logFiles.length > 0) {
                    for (File file : logFiles) {
                        // renameTo moves each file, so LogDir is emptied of the files that moved;
                        // a file that fails to move stays put for a later upload.
                        file.renameTo(new File(dstLogPath + file.getName()));
                    }
                }
            }
        } catch (Exception ex) {
            // 移动log文件失败
            errorlog.writelog("moveExtFiles" + " error----" + ex.toString());
        }
    }

    // 判断当前项目是否存在未上传数据
    private BlockingQueue<ImageBean> getTaskQueue(ArrayList<ImageBean> imageList) {
        // The capacity equals the list size, so offer can never be refused. Every status other
        // than "uploaded", including "end", is queued in list order.
        BlockingQueue<ImageBean> uploadQueue = new ArrayBlockingQueue<ImageBean>(imageList.size());
        for (int i = 0; i < imageList.size(); i++) {
            if (!imageList.get(i).getImageStatus().equals("uploaded")) {
                uploadQueue.offer(imageList.get(i));
            }
        }
        return uploadQueue;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so the pad can be left only through logout or the re-enter
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void askPermissions() {
        int currentapiVersion = Build.VERSION.SDK_INT;//获取版本号
        // Runtime checks apply only above API 22. Older versions grant the manifest permissions at
        // install time, so nothing is requested there.
        if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 一次申请全部缺少的权限，未完成的申请会拒绝随后的申请
            ArrayList<String> missing = new ArrayList<>();
            //申请文件读写权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            //申请唤醒锁权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.WAKE_LOCK);
            }
            //申请联网权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.INTERNET);
            }
            //申请获取手机信息权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }
    }

    /**
     * Row taps in the upload list are ignored.
     */
    @Override
    public void clickPosition(int pos, View view) {
    }
}
