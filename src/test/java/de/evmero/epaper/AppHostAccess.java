package de.evmero.epaper;

import java.util.concurrent.Callable;

/**
 * AppHost's waiting for the tests of other packages.
 */
public final class AppHostAccess {
    /**
     * Public, so that tests in other packages can reach the package-private await.
     */
    public static <T> T await(Callable<T> condition) throws Exception {
        return AppHost.await(condition);
    }
}
