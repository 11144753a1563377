package co.belnetra.platform.common;

public interface PrepareDownloadCompletion {
    /**
     * The prepared info and a BelnetraError arrive together in the same callback.
     */
    void onDownloadPrepared(DownloadPreparedInfo downloadInfo,
                            BelnetraError error);
}
