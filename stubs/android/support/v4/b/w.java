// Stand-in for the support library FragmentTransaction: hands on to the framework transaction.
package android.support.v4.b;

import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;

public class w {

    private final FragmentTransaction transaction;

    public w(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace. */
    public w a(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** commit. */
    public int b() {
        return transaction.commit();
    }
}
