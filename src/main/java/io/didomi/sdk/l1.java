/*
 * Dagger factory for a CoroutineDispatcher: get delegates to c, which returns k1.a.a() and throws
 * NullPointerException if that value is null.
 */
package io.didomi.sdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class l1 implements Factory<CoroutineDispatcher> {
    public static l1 a() {
        return a.a;
    }

    public static CoroutineDispatcher c() {
        return Preconditions.checkNotNullFromProvides(k1.a.a());
    }

    @Override
    public CoroutineDispatcher get() {
        return c();
    }

    /**
     * The shared l1 instance is created on the first call to a().
     */
    private static final class a {
        static final l1 a = new l1();
    }
}
