/*
 * Fills StartChatActivity's view fields by finding each required id under a root view and casting
 * it to the field's type, and clears them again on unbind. The one-argument constructor uses the
 * window's decor view as that root. unbind may run only once, since a second call throws
 * IllegalStateException.
 */
package com.bratetro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StartChatActivity_ViewBinding implements Unbinder {
  private StartChatActivity target;

  @UiThread
  public StartChatActivity_ViewBinding(StartChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartChatActivity_ViewBinding(StartChatActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // quoted field in its message.
    target.etEnterNumber = Utils.findRequiredViewAsType(source, R.id.et_enterNumber, "field 'etEnterNumber'", EditText.class);
    target.relativeAdd = Utils.findRequiredViewAsType(source, R.id.relative_add, "field 'relativeAdd'", RelativeLayout.class);
    target.recyclerIncoming = Utils.findRequiredViewAsType(source, R.id.recycler_incoming, "field 'recyclerIncoming'", RecyclerView.class);
    target.imgExit = Utils.findRequiredViewAsType(source, R.id.imgExit, "field 'imgExit'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.requestTitle = Utils.findRequiredViewAsType(source, R.id.requestTitle, "field 'requestTitle'", TextView.class);
    target.relativeNumber = Utils.findRequiredViewAsType(source, R.id.relative_number, "field 'relativeNumber'", RelativeLayout.class);
    target.sendRequestTitle = Utils.findRequiredViewAsType(source, R.id.sendRequestTitle, "field 'sendRequestTitle'", TextView.class);
    target.symbolPrefix = Utils.findRequiredViewAsType(source, R.id.symbolPrefix, "field 'symbolPrefix'", TextView.class);
    target.nestedScroll = Utils.findRequiredViewAsType(source, R.id.nestedScroll, "field 'nestedScroll'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartChatActivity target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind is detected by the
    // check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEnterNumber = null;
    target.relativeAdd = null;
    target.recyclerIncoming = null;
    target.imgExit = null;
    target.toolbar = null;
    target.requestTitle = null;
    target.relativeNumber = null;
    target.sendRequestTitle = null;
    target.symbolPrefix = null;
    target.nestedScroll = null;
  }
}
