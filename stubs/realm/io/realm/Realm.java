// Stand-in for Realm's io.realm.Realm (its native core is built for Android devices only and does
// not load on a host JVM): one in-memory database per process. copyToRealm stores an object with
// every model object it reaches through its fields and lists, inside a transaction; copyFromRealm
// hands stored objects back and refuses objects that were never stored, as Realm does. init and
// setDefaultConfiguration keep the context and the settings of the default Realm.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.realm.annotations.Ignore;

public final class Realm {
    private static final Realm DEFAULT = new Realm();
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public synchronized void executeTransaction(Transaction transaction) {
        inTransaction = true;
        try {
            transaction.execute(this);
        } finally {
            inTransaction = false;
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        manage(object);
        return object;
    }

    /**
     * Nothing to release: the one in-memory database lives as long as the process.
     */
    public void close() {
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        if (objects == null) {
            return out;
        }
        for (E object : objects) {
            if (object == null || !object.isManaged()) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            out.add(object);
        }
        return out;
    }

    private static void manage(Object value) {
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                manage(element);
            }
            return;
        }
        if (!(value instanceof RealmObject) || ((RealmObject) value).managed) {
            return;
        }
        ((RealmObject) value).managed = true;
        for (Class<?> type = value.getClass(); type != RealmObject.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    manage(field.get(value));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // A field that cannot be read holds no model object.
                }
            }
        }
    }
}
