/*
 * Assigns PictureVideoActivity's exit control, toolbar, bottom view and the image and video views
 * from its layout, and nulls them in unbind. The one-argument constructor searches the window's
 * decor view. The two-argument one searches any given root and throws if a required view is
 * missing or has the wrong class.
 */
package com.bratetro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PictureVideoActivity_ViewBinding implements Unbinder
{
	private PictureVideoActivity target;

	@UiThread
	public PictureVideoActivity_ViewBinding(PictureVideoActivity target)
	{
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PictureVideoActivity_ViewBinding(PictureVideoActivity target, View source)
	{
		this.target = target;

		target.imgExit = Utils.findRequiredViewAsType(source, R.id.imgExit, "field 'imgExit'", RelativeLayout.class);
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		// Only checked for presence, not class, because the field is declared as a plain View.
		target.bottomView = Utils.findRequiredView(source, R.id.bottomView, "field 'bottomView'");
		target.imageContent = Utils.findRequiredViewAsType(source, R.id.imageContent, "field 'imageContent'", ImageView.class);
		target.videoContent = Utils.findRequiredViewAsType(source, R.id.videoContent, "field 'videoContent'", VideoView.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		PictureVideoActivity target = this.target;
		// A second unbind call throws, because the first call set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.imgExit = null;
		target.toolbar = null;
		target.bottomView = null;
		target.imageContent = null;
		target.videoContent = null;
	}
}
