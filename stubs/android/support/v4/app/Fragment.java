// Stand-in for the support library Fragment (real name); the framework Fragment does the work.
// No fields or nested types here: subclasses import library types named h, i, j, k, s.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
