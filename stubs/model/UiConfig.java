// Stand-in for UpdateAppUtils' UiConfig, which no registry here serves: the dialog's layout and button labels.
package model;

public class UiConfig {
    public String uiType = "";
    public int customLayoutId;
    public String updateBtnText = "";
    public String downloadingBtnText = "";

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public void setCustomLayoutId(int customLayoutId) {
        this.customLayoutId = customLayoutId;
    }

    public void setUpdateBtnText(String updateBtnText) {
        this.updateBtnText = updateBtnText;
    }

    public void setDownloadingBtnText(String downloadingBtnText) {
        this.downloadingBtnText = downloadingBtnText;
    }
}
