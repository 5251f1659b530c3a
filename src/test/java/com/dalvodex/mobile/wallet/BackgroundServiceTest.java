/*
 * Checks that the service keeps the references it is given in order and empties them on clear, and
 * that binding fails with UnsatisfiedLinkError while the native methods are not bound.
 */
package com.dalvodex.mobile.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    @Test
    public void keepsAndClearsManagedReferencesAndLeavesBindingToTheManagedRuntime() throws Exception {
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        // The list is private, so it is read through reflection.
        Field refList = BackgroundService.class.getDeclaredField("refList");
        refList.setAccessible(true);

        // Cleared first, so the list holds only the two references added next.
        service.monodroidClearReferences();
        service.monodroidAddReference("first");
        service.monodroidAddReference("second");
        // List equality compares elements in order, whatever List class the service uses.
        assertEquals(List.of("first", "second"), refList.get(service));
        service.monodroidClearReferences();
        assertEquals(List.of(), refList.get(service));

        // The managed runtime binds the native methods; without it they are unbound.
        assertThrows(UnsatisfiedLinkError.class, () -> service.onBind(new Intent()));
    }
}
