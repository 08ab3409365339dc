/*
 * Displays chat-request rows by linking the views of one row to the fields of an
 * AdapterIncomingMessage.ViewHolder and later releasing them. The constructor runs once per holder
 * and resolves each of the ten fields from the row's view tree by resource id. unbind afterwards
 * nulls the same ten fields so the holder no longer points at the views. The calls must come in
 * that order, and unbind may run only once.
 */
package com.bratetro.app.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratetro.app.R;

public class AdapterIncomingMessage$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null here means the bindings have already been
   * cleared.
   */
  private AdapterIncomingMessage.ViewHolder target;

  @UiThread
  public AdapterIncomingMessage$ViewHolder_ViewBinding(AdapterIncomingMessage.ViewHolder target,
      View source) {
    this.target = target;

    // Every lookup is required: findRequiredViewAsType throws, naming the field, when the id is
    // missing from source or the view is not of the given class. A layout that drifts from these
    // fields therefore fails when the holder is bound, not later as a null view.
    target.ivMessage = Utils.findRequiredViewAsType(source, R.id.iv_message, "field 'ivMessage'", ImageView.class);
    target.tvRequestText = Utils.findRequiredViewAsType(source, R.id.tv_requestText, "field 'tvRequestText'", TextView.class);
    target.tvRequestPhone = Utils.findRequiredViewAsType(source, R.id.tv_requestPhone, "field 'tvRequestPhone'", TextView.class);
    target.tvAcept = Utils.findRequiredViewAsType(source, R.id.tv_acept, "field 'tvAcept'", TextView.class);
    target.tvReject = Utils.findRequiredViewAsType(source, R.id.tv_reject, "field 'tvReject'", TextView.class);
    target.linearAcept = Utils.findRequiredViewAsType(source, R.id.linear_acept, "field 'linearAcept'", LinearLayout.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    target.linearReject = Utils.findRequiredViewAsType(source, R.id.linear_reject, "field 'linearReject'", LinearLayout.class);
    target.relativeChatRequest = Utils.findRequiredViewAsType(source, R.id.relative_chatRequest, "field 'relativeChatRequest'", RelativeLayout.class);
    target.linearData = Utils.findRequiredViewAsType(source, R.id.linearData, "field 'linearData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterIncomingMessage.ViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMessage = null;
    target.tvRequestText = null;
    target.tvRequestPhone = null;
    target.tvAcept = null;
    target.tvReject = null;
    target.linearAcept = null;
    target.tvDelete = null;
    target.linearReject = null;
    target.relativeChatRequest = null;
    target.linearData = null;
  }
}
