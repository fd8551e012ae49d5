/*
 * Delivers trophy-achieved broadcasts to one listener held through a weak reference.
 * getIntentFilter gives the filter to register this receiver with. setListener must be called
 * before broadcasts arrive, or they are ignored. onReceive passes the trophy id from the extras to
 * the listener only when the action matches ACTION_TROPHY_ACHIEVED, ignoring case.
 */
package com.garrino.genericak.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Receiver pour l'action TrophyAchieved
 */
public class TrophyAchievedReceiver extends BroadcastReceiver
{
	////////////////////////////////////////////////////////////////
	// Constantes                                                 //
	////////////////////////////////////////////////////////////////

	public static final String						EXTRA_TROPHY_ID			= "com.cyvivik.garrino.toeic.EXTRA_TROPHY_ID";
	public static final String						ACTION_TROPHY_ACHIEVED	= "com.cyvivik.garrino.toeic.ACTION_TROPHY_ACHIEVED";
	private static final String						TAG						= TrophyAchievedReceiver.class.getSimpleName();

	////////////////////////////////////////////////////////////////
	// Méthodes statiques                                         //
	////////////////////////////////////////////////////////////////

	/**
	 * Créé l'IntentFilter pour les événements relatifs aux récompenses
	 * 
	 * @return le filtre sur ACTION_TROPHY_ACHIEVED
	 */
	public static IntentFilter getIntentFilter()
	{
		// Only this single action matches, so intents delivered through this filter always pass
		// the action check in onReceive.
		IntentFilter intentFilter = new IntentFilter(ACTION_TROPHY_ACHIEVED);
		return intentFilter;
	}

	////////////////////////////////////////////////////////////////
	// Attributs                                                  //
	////////////////////////////////////////////////////////////////

	protected WeakReference<TrophyAchievedListener>	mRefListener;

	////////////////////////////////////////////////////////////////
	// Méthodes                                                   //
	////////////////////////////////////////////////////////////////

	public TrophyAchievedListener getListener()
	{
		// Null when no listener was set or when it was cleared by passing null.
		if (mRefListener == null)
		{
			return null;
		}
		// May also be null once the listener has been garbage-collected, because it is held
		// weakly.
		return mRefListener.get();
	}

	public void setListener(TrophyAchievedListener listener)
	{
		if (listener == null)
		{
			mRefListener = null;
		}
		else
		{
			// The caller must keep its own strong reference to the listener, or events stop
			// arriving once it is collected.
			mRefListener = new WeakReference<TrophyAchievedListener>(listener);
		}
	}

	////////////////////////////////////////////////////////////////
	// Implémentation de BroadcastReceiver                        //
	////////////////////////////////////////////////////////////////

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		if (mRefListener == null)
		{
			return;
		}

		TrophyAchievedListener listener = mRefListener.get();
		if (listener == null)
		{
			return;
		}

		Bundle extras = intent.getExtras();
		if (extras == null)
		{
			return;
		}

		String trophy = intent.getAction();

		if (ACTION_TROPHY_ACHIEVED.equalsIgnoreCase(trophy))
		{
			// A missing EXTRA_TROPHY_ID yields 0, which the listener receives like any other id.
			int trophyId = extras.getInt(EXTRA_TROPHY_ID, 0);
			listener.onTrophyAchieved(trophyId);
		}
	}

	////////////////////////////////////////////////////////////////
	// Interfaces                                                 //
	////////////////////////////////////////////////////////////////

	/**
	 * Listener pour l'événement ACTION_TROPHY_ACHIEVED
	 */
	public static interface TrophyAchievedListener
	{
		/**
		 * Notifie de la réception d'un trophée
		 * 
		 * @param trophyId
		 */
		public void onTrophyAchieved(int trophyId);
	}
}
