/*
 * Assigns PPolicyActivity's exit image and its two text views from the layout, and nulls them in
 * unbind. The one-argument constructor searches the window's decor view. The two-argument one
 * searches any given root and throws if a view is missing or has the wrong class.
 */
package com.bratetro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PPolicyActivity_ViewBinding implements Unbinder
{
	private PPolicyActivity target;

	@UiThread
	public PPolicyActivity_ViewBinding(PPolicyActivity target)
	{
		// Needs setContentView to have run first, or none of the three ids can be found.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PPolicyActivity_ViewBinding(PPolicyActivity target, View source)
	{
		this.target = target;

		target.imgExit = Utils.findRequiredViewAsType(source, R.id.imgExit, "field 'imgExit'", ImageView.class);
		target.policyTitle = Utils.findRequiredViewAsType(source, R.id.policyTitle, "field 'policyTitle'", TextView.class);
		target.policyContent = Utils.findRequiredViewAsType(source, R.id.policyContent, "field 'policyContent'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		PPolicyActivity target = this.target;
		// A repeat call throws, because the first call set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imgExit = null;
		target.policyTitle = null;
		target.policyContent = null;
	}
}
