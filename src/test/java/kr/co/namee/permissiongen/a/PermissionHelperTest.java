package kr.co.namee.permissiongen.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.Arrays;

import kr.co.namee.permissiongen.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The permission helper a_2 on the game's Activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    static class Requests {
        @kr.co.namee.permissiongen.a_2(a = 1)
        void granted() {
        }

        @c_2(a = 2)
        void denied() {
        }
    }

    @Test
    public void deniedPermissionsKeepTheArgumentOrder() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA),
                a_2.a(activity, Manifest.permission.READ_CONTACTS, Manifest.permission.INTERNET, Manifest.permission.CAMERA));
    }

    @Test
    public void findsTheMethodForARequestCodeUnderEitherAnnotation() throws Exception {
        assertEquals(Requests.class.getDeclaredMethod("granted"), a_2.a(Requests.class, kr.co.namee.permissiongen.a_2.class, 1));
        assertEquals(Requests.class.getDeclaredMethod("denied"), a_2.a(Requests.class, c_2.class, 2));
        assertNull(a_2.a(Requests.class, kr.co.namee.permissiongen.a_2.class, 2));
        assertNull(a_2.a(Requests.class, c_2.class, 1));
    }

    @Test
    public void resolvesTheActivityOfAnActivityOrAFragment() {
        Fragment attached = new Fragment() {
            @Override
            public Activity getActivity() {
                return activity;
            }
        };
        assertSame(activity, a_2.a(activity));
        assertSame(activity, a_2.a(attached));
        assertNull(a_2.a(new Fragment()));
        assertNull(a_2.a("game"));
    }
}
