// Stand-in for the app framework's router annotation Link (androidx.arch, not AndroidX):
// names the link path of a screen.
package androidx.arch.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Link {
    String value();
}
