/*
 * ButterKnife binding for InvitationActivity. The constructor looks up the activity's five
 * annotated views by id and assigns them to its fields. unbind() sets them back to null and can
 * run only once.
 */
package com.bratetro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InvitationActivity_ViewBinding implements Unbinder {
    private InvitationActivity target;

    @UiThread
    public InvitationActivity_ViewBinding(InvitationActivity target) {
        // With no source view given, the window's decor view is used as the root for the lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InvitationActivity_ViewBinding(InvitationActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has a
        // different type, so an incomplete layout fails at bind time.
        target.recyclerIncomingSetting = Utils.findRequiredViewAsType(source, R.id.recycler_incomingSetting, "field 'recyclerIncomingSetting'", RecyclerView.class);
        target.imgExit = Utils.findRequiredViewAsType(source, R.id.imgExit, "field 'imgExit'", ImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.invitationTitle = Utils.findRequiredViewAsType(source, R.id.invitationTitle, "field 'invitationTitle'", TextView.class);
        target.noRequests = Utils.findRequiredViewAsType(source, R.id.noRequests, "field 'noRequests'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InvitationActivity target = this.target;
        // A second unbind is rejected, because target was cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerIncomingSetting = null;
        target.imgExit = null;
        target.toolbar = null;
        target.invitationTitle = null;
        target.noRequests = null;
    }
}
