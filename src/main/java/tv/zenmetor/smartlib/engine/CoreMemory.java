package tv.zenmetor.smartlib.engine;

import android.util.SparseArray;

/**
 * Native objects the script refers to by integer handle, such as the MotionEvent of a PAL touch.
 */
public class CoreMemory {
    private static final CoreMemory instance = new CoreMemory();
    private final SparseArray<Object> objects = new SparseArray<>();

    public static CoreMemory getInstance() {
        return instance;
    }

    /**
     * Null for a handle that holds nothing.
     */
    public Object get(int handle) {
        synchronized (objects) {
            return objects.get(handle);
        }
    }
}
