// Stand-in for UpdateAppUtils' UpdateDownloadListener, which no registry here serves.
package listener;

public interface UpdateDownloadListener {
    void onStart();

    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
