/*
 * Fills LoginActivity's four view fields from a view tree and nulls them in unbind. It keeps its
 * target until then, and unbind may run only once.
 */
package com.bratetro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the code field, the login button and its label, and the resend link.
 */
public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // The decor view is the root searched when no source view is given, so setContentView has
        // to run before this.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.etConfirmphone = Utils.findRequiredViewAsType(source, R.id.et_confirmphone, "field 'etConfirmphone'", EditText.class);
        target.tvLogin = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tvLogin'", TextView.class);
        target.subcode = Utils.findRequiredViewAsType(source, R.id.subcode, "field 'subcode'", TextView.class);
        // btnLogin is a RelativeLayout. The required lookup fails when an id is absent or its view
        // has another type.
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etConfirmphone = null;
        target.tvLogin = null;
        target.subcode = null;
        target.btnLogin = null;
    }
}
