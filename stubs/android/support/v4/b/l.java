// Stand-in for the support library Fragment under its obfuscated name. The framework callbacks
// are routed to the obfuscated overridables, so both names reach the same code.
// No fields or nested types here: subclasses import library types named a, a_2, h, i, j, k, s.
package android.support.v4.b;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        p();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        r();
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** onResume. */
    public void p() {
    }

    /** onDestroy. */
    public void r() {
    }

    /** setArguments. */
    public void g(Bundle arguments) {
        setArguments(arguments);
    }

    /** getActivity. */
    public Activity h() {
        return getActivity();
    }

    /** getResources. */
    public Resources i() {
        return getResources();
    }

    /** getString. */
    public String a(int resId) {
        return getString(resId);
    }
}
