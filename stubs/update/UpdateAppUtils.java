// Stand-in for UpdateAppUtils, which no registry here serves: shows the update dialog from the app's own layout
// (views tagged "title", "content" and "update") and downloads the APK over HTTP into the configured folder.
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private static Context context;
    private String apkUrl = "";
    private String title = "";
    private String content = "";
    private UiConfig uiConfig = new UiConfig();
    private UpdateConfig updateConfig = new UpdateConfig();
    private UpdateDownloadListener listener;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static UpdateAppUtils getInstance() {
        return new UpdateAppUtils();
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void update() {
        new Handler(Looper.getMainLooper()).post(this::showDialog);
    }

    private void showDialog() {
        View view = LayoutInflater.from(context).inflate(uiConfig.customLayoutId, null);
        ((TextView) view.findViewWithTag("title")).setText(title);
        ((TextView) view.findViewWithTag("content")).setText(content);
        final Button button = view.findViewWithTag("update");
        button.setText(uiConfig.updateBtnText);
        button.setOnClickListener(v -> {
            button.setEnabled(false);
            button.setText(uiConfig.downloadingBtnText);
            new Thread(() -> download(button)).start();
        });
        new AlertDialog.Builder(context).setView(view).setCancelable(!updateConfig.force).show();
    }

    private void download(Button button) {
        if (listener != null) listener.onStart();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            long total = connection.getContentLengthLong();
            File apk = new File(updateConfig.apkSavePath, updateConfig.apkSaveName + ".apk");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null && total > 0) listener.onDownload((int) (done * 100 / total));
                }
            }
            // After a finished download this stub only calls onFinish and resets the button; the
            // saved APK is never opened for installation, unlike UpdateAppUtils, which starts the
            // install once the download completes.
            if (listener != null) listener.onFinish();
        } catch (Exception e) {
            if (listener != null) listener.onError(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            button.setEnabled(true);
            button.setText(uiConfig.updateBtnText);
        });
    }
}
