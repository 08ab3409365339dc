/*
 * ButterKnife binding for LoginNumberActivity. The two-argument constructor resolves each of the
 * activity's nine annotated views by id within the source view and assigns it to the matching
 * field. The one-argument form uses the window's decor view as that source. unbind() clears this
 * binding's target reference, then nulls every bound field so the views are no longer referenced
 * from the activity. It may run only once.
 */
package com.bratetro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginNumberActivity_ViewBinding implements Unbinder {
    private LoginNumberActivity target;

    @UiThread
    public LoginNumberActivity_ViewBinding(LoginNumberActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginNumberActivity_ViewBinding(LoginNumberActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not of the expected
        // class; the quoted field name is included in that error.
        target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
        target.titleApp = Utils.findRequiredViewAsType(source, R.id.title_app, "field 'titleApp'", ImageView.class);
        target.subtitleApp = Utils.findRequiredViewAsType(source, R.id.subtitle_app, "field 'subtitleApp'", TextView.class);
        target.imgPhone = Utils.findRequiredViewAsType(source, R.id.img_phone, "field 'imgPhone'", ImageView.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.relativePhone = Utils.findRequiredViewAsType(source, R.id.relative_phone, "field 'relativePhone'", RelativeLayout.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", RelativeLayout.class);
        target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tvLogin, "field 'tvLogin'", TextView.class);
        target.symbolPrefix = Utils.findRequiredViewAsType(source, R.id.symbolPrefix, "field 'symbolPrefix'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginNumberActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.logo = null;
        target.titleApp = null;
        target.subtitleApp = null;
        target.imgPhone = null;
        target.etPhone = null;
        target.relativePhone = null;
        target.btnLogin = null;
        target.tvLogin = null;
        target.symbolPrefix = null;
    }
}
