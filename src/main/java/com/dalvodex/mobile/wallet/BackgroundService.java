/*
 * An Android service whose onBind and onStartCommand calls go straight to native methods backed by
 * the Mono runtime. The static initializer registers the method-mapping string with
 * mono.android.Runtime before any instance exists. The constructor then activates the managed peer
 * through TypeManager. monodroidAddReference and monodroidClearReferences keep a lazily created
 * list of objects that this peer holds for the runtime.
 */
package com.dalvodex.mobile.wallet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class BackgroundService extends Service implements IGCUserPeer {
    public static final String __md_methods;
    private ArrayList refList;

    // Registers the native methods with the managed runtime.
    static {
        __md_methods = "n_onBind:(Landroid/content/Intent;)Landroid/os/IBinder;:GetOnBind_Landroid_content_Intent_Handler\nn_onStartCommand:(Landroid/content/Intent;II)I:GetOnStartCommand_Landroid_content_Intent_IIHandler\n";
        mono.android.Runtime.register("ez, DalvodexWallet.Droid", BackgroundService.class, __md_methods);
    }

    public BackgroundService() {
        // Only an instance of exactly this class activates here; a subclass instance skips this
        // call.
        if (getClass() == BackgroundService.class) {
            TypeManager.Activate("ez, DalvodexWallet.Droid", "", this, new Object[0]);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Whatever the native side returns, including a null binder, is passed back without
        // change.
        return n_onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return n_onStartCommand(intent, flags, startId);
    }

    @Override
    public void monodroidAddReference(Object reference) {
        // The list is created on first use, so a peer that never receives a reference allocates
        // none.
        if (refList == null) {
            refList = new ArrayList<>();
        }
        refList.add(reference);
    }

    @Override
    public void monodroidClearReferences() {
        // Clearing before any add does nothing, because the list may still be null.
        if (refList != null) {
            refList.clear();
        }
    }

    private native IBinder n_onBind(Intent intent);

    private native int n_onStartCommand(Intent intent, int flags, int startId);
}
