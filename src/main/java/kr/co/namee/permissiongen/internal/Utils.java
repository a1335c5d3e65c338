/*
 * Static helpers for runtime permissions: an Android 6.0 version check, a filter that keeps the
 * permissions an Activity lacks, a Fragment-or-Activity to Activity lookup, and a reflective
 * search for the PermissionSuccess or PermissionFail method that matches a request code. The
 * search checks that the annotation is present before it reads the annotation's request code.
 */
package kr.co.namee.permissiongen.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 权限检查的工具类
 */
public final class Utils {

    /**
     * 判读版本是否在6.0以上
     */
    public static boolean isOverMarshmallow() {
        // M is API level 23, so this is true on 23 and above; findDeniedPermissions relies on an
        // API 23 call and should only run when this is true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 获取未授权的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        // Keeps the input order: if camera is granted and contacts is not, the result is just
        // contacts, and calling with no permissions gives an empty list.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * 判读是否是同一个的code
     */
    public static boolean isEqualRequestCodeFromAnnotation(Method method, Class annotation, int requestCode) {
        // Only PermissionFail and PermissionSuccess are recognised, so any other annotation class
        // gives false; the method must carry the given annotation, since getAnnotation otherwise
        // returns null.
        if (annotation.equals(PermissionFail.class)
                && requestCode == method.getAnnotation(PermissionFail.class).requestCode())
            return true;
        if (annotation.equals(PermissionSuccess.class)
                && requestCode == method.getAnnotation(PermissionSuccess.class).requestCode())
            return true;
        return false;
    }

    /**
     * 查找同一个code注解的方法，并返回方法
     */
    public static <A extends Annotation> Method findMethodWithRequestCode(Class cls, Class<A> annotation, int requestCode) {
        // getDeclaredMethods covers the class's own methods, private ones included, but not
        // inherited ones; the first match in its unspecified order wins, and null means none
        // matched.
        Method[] declaredMethods = cls.getDeclaredMethods();
        for (Method declaredMethod : declaredMethods) {
            if (declaredMethod.isAnnotationPresent(annotation)
                    && isEqualRequestCodeFromAnnotation(declaredMethod, annotation, requestCode)) {
                return declaredMethod;
            }
        }
        return null;
    }

    /**
     * 获取并返回当前的activity
     *
     * @param object 传来联的object可以是activity和Fragment
     */
    public static Activity getActivity(Object object) {
        // Fragment is the support-library class, so any other object, a platform Fragment
        // included, yields null.
        if (object instanceof Fragment)
            return ((Fragment) object).getActivity();
        else if (object instanceof Activity)
            return (Activity) object;
        return null;
    }

}
