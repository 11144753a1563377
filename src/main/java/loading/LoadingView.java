package loading;

/**
 * A screen that shows when it is waiting.
 */
public interface LoadingView {
    void setLoadingVisible(boolean visible);
}
