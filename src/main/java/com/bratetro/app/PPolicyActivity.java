/*
 * Shows the policy screen, sets both text views to the Lato typeface, and closes the activity when
 * the exit image is tapped.
 */
package com.bratetro.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratetro.app.utils.Fonts;

public class PPolicyActivity extends AppCompatActivity
{
	@BindView(R.id.imgExit)
	ImageView imgExit;

	@BindView(R.id.policyTitle)
	TextView policyTitle;

	@BindView(R.id.policyContent)
	TextView policyContent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_policy);

		// Must run after setContentView; the typeface calls and the click listener below depend on
		// these fields being non-null.
		ButterKnife.bind(this);

		policyTitle.setTypeface(Fonts.getLato(this));
		policyContent.setTypeface(Fonts.getLato(this));

		imgExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finishing simply returns to whichever screen opened this one.
				finish();
			}
		});
	}
}
