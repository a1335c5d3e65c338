/*
 * Checks three static helpers of Utils under Robolectric: keeping only the denied permissions,
 * finding a method by annotation and request code, and getting an Activity from an Activity, a
 * Fragment or any other object.
 */
package kr.co.namee.permissiongen.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.Arrays;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The permission helper Utils on the game's Activity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each annotation is on a different method with a different request code (1 and 2), so a
     * lookup that ignored either the annotation type or the code would fail the null asserts
     * below.
     */
    static class Requests {
        @PermissionSuccess(requestCode = 1)
        void granted() {
        }

        @PermissionFail(requestCode = 2)
        void denied() {
        }
    }

    @Test
    public void deniedPermissionsKeepTheArgumentOrder() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        // INTERNET is granted, so READ_CONTACTS and CAMERA are the only two of the three arguments
        // that come back, in the order they were passed and not the order they were denied.
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA),
                Utils.findDeniedPermissions(activity, Manifest.permission.READ_CONTACTS, Manifest.permission.INTERNET, Manifest.permission.CAMERA));
    }

    @Test
    public void findsTheMethodForARequestCodeUnderEitherAnnotation() throws Exception {
        assertEquals(Requests.class.getDeclaredMethod("granted"),
                Utils.findMethodWithRequestCode(Requests.class, PermissionSuccess.class, 1));
        assertEquals(Requests.class.getDeclaredMethod("denied"),
                Utils.findMethodWithRequestCode(Requests.class, PermissionFail.class, 2));
        // Code 2 exists only under PermissionFail and code 1 only under PermissionSuccess, so each
        // crossed lookup expects null.
        assertNull(Utils.findMethodWithRequestCode(Requests.class, PermissionSuccess.class, 2));
        assertNull(Utils.findMethodWithRequestCode(Requests.class, PermissionFail.class, 1));
    }

    @Test
    public void resolvesTheActivityOfAnActivityOrAFragment() {
        // A plain Fragment gives no Activity, so this subclass returns the test's Activity to act
        // as an attached fragment.
        Fragment attached = new Fragment() {
            @Override
            public Activity getActivity() {
                return activity;
            }
        };
        assertSame(activity, Utils.getActivity(activity));
        assertSame(activity, Utils.getActivity(attached));
        // A fragment with no host and an object that is neither kind both expect null rather than
        // an exception.
        assertNull(Utils.getActivity(new Fragment()));
        assertNull(Utils.getActivity("game"));
    }
}
