// Stand-in for the app framework's router annotation Forward (androidx.arch, not AndroidX): the
// class's link path opens the named screen instead.
package androidx.arch.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Forward {
    Class<?> value();
}
