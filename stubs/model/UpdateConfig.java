// Stand-in for UpdateAppUtils' UpdateConfig, which no registry here serves: the settings that the app sets.
package model;

public class UpdateConfig {
    public boolean checkWifi;
    public boolean force;
    public boolean debug;
    public boolean showDownloadingToast;
    public boolean needCheckMd5;
    public boolean alwaysShowDownLoadDialog;
    public String apkSavePath = "";
    public String apkSaveName = "";

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setShowDownloadingToast(boolean showDownloadingToast) {
        this.showDownloadingToast = showDownloadingToast;
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
        this.needCheckMd5 = needCheckMd5;
    }

    public void setApkSavePath(String apkSavePath) {
        this.apkSavePath = apkSavePath;
    }

    public void setApkSaveName(String apkSaveName) {
        this.apkSaveName = apkSaveName;
    }

    public void setAlwaysShowDownLoadDialog(boolean alwaysShowDownLoadDialog) {
        this.alwaysShowDownLoadDialog = alwaysShowDownLoadDialog;
    }
}
