// Stand-in for the app framework's router annotation LinkQuery (androidx.arch, not AndroidX):
// names the query key that fills a field.
package androidx.arch.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkQuery {
    String value();
}
