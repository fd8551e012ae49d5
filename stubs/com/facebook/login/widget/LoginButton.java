// Stand-in for the Facebook SDK (not served here; sign-in services are not rebuilt): a plain button whose login always ends cancelled.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button
{
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private View.OnClickListener mExternalClickListener;
	private FacebookCallback<LoginResult> mCallback;

	public LoginButton(Context context)
	{
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setText("Facebook");
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (mExternalClickListener != null) {
					mExternalClickListener.onClick(v);
				}
				startLogin();
			}
		});
	}

	/**
	 * The listener runs first on a click, then the login starts, as with the real button.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		mExternalClickListener = listener;
	}

	public void setReadPermissions(String... permissions)
	{
	}

	public void setFragment(android.support.v4.app.Fragment fragment)
	{
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		mCallback = callback;
	}

	private void startLogin()
	{
		// No sign-in service here: every login ends as cancelled.
		mMainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				if (mCallback != null) {
					mCallback.onCancel();
				}
			}
		});
	}
}
