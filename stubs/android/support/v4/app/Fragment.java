// Stand-in for the support library Fragment (real name); the framework Fragment does the work.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
