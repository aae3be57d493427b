/*
 * Listens for system connectivity broadcasts and reports only changes between connected and
 * disconnected to a subclass's changed method. A per-instance flag makes register and unregister
 * do nothing when repeated, so the receiver is never registered twice or unregistered while
 * absent. The last known state is static and therefore shared by all instances.
 */
package com.pritavik.libraryblock.Ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class ConnectivityChangeReceiver extends BroadcastReceiver
{
    public enum State
    {
        UNDEFINED,
        CONNECTED,
        DISCONNECTED
    }

    /**
     * Because this is static, once one receiver records CONNECTED, another instance handling the
     * same broadcast sees no change, and its changed is not called.
     */
    static State state = State.UNDEFINED;

    private boolean receiver_registered = false;

    public void register(final Context context)
    {
        if (!receiver_registered)
        {
            context.registerReceiver( this, new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION ) );
            receiver_registered = true;
        }
    }

    public void unregister(final Context context)
    {
        if (receiver_registered)
        {
            context.unregisterReceiver( this );
            receiver_registered = false;
        }
    }

    public static boolean isConnected(final Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        State __state = isConnected( context ) ? State.CONNECTED : State.DISCONNECTED;
        // The state starts as UNDEFINED, so the first broadcast in the process always differs from
        // it and fires changed.
        if (state != __state)
        {
            state = __state;
            changed( state );
        }
    }

    protected abstract void changed(final State state);
}
