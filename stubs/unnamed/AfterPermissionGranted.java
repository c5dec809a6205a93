// Stand-in for the permission helper library's annotation (library not served): marks a method that
// EasyPermissions.onRequestPermissionsResult runs again once every permission of the request with
// this request code is granted.
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
