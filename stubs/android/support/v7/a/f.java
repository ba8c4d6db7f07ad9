// Stand-in for the support library AppCompatActivity (obfuscated name), a FragmentActivity.
package android.support.v7.a;

import android.support.v4.app.FragmentActivity;

public class f extends FragmentActivity {
}
