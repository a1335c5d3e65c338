package kr.co.namee.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method to call when a permission request is granted; {@link #requestCode()} is its
 * request code.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionSuccess {
    /**
     * Runtime retention lets findMethodWithRequestCode find it by reflection.
     */
    int requestCode();
}
