/*
 * Links the views of one invitation row to the six fields of an AdapterInvitations.ViewHolder and
 * releases them again. The constructor resolves each field by resource id from the row's view
 * tree, and unbind, allowed once, nulls the same fields.
 */
package com.bratetro.app.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratetro.app.R;

public class AdapterInvitations$ViewHolder_ViewBinding implements Unbinder {
  private AdapterInvitations.ViewHolder target;

  @UiThread
  public AdapterInvitations$ViewHolder_ViewBinding(AdapterInvitations.ViewHolder target,
      View source) {
    this.target = target;

    target.tvRequestPhone = Utils.findRequiredViewAsType(source, R.id.tv_requestPhone, "field 'tvRequestPhone'", TextView.class);
    target.tvAcept = Utils.findRequiredViewAsType(source, R.id.tv_acept, "field 'tvAcept'", TextView.class);
    target.tvReject = Utils.findRequiredViewAsType(source, R.id.tv_reject, "field 'tvReject'", TextView.class);
    target.linearAcept = Utils.findRequiredViewAsType(source, R.id.linear_acept, "field 'linearAcept'", LinearLayout.class);
    target.relativeChatRequest = Utils.findRequiredViewAsType(source, R.id.relative_chatRequest, "field 'relativeChatRequest'", RelativeLayout.class);
    // separator is looked up as a plain View, so only its presence is checked, not its class.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterInvitations.ViewHolder target = this.target;
    // target is cleared before the fields, so a repeated call is caught by this check instead of
    // nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRequestPhone = null;
    target.tvAcept = null;
    target.tvReject = null;
    target.linearAcept = null;
    target.relativeChatRequest = null;
    target.separator = null;
  }
}
