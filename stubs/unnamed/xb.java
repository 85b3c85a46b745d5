/*
 * Stand-in for the event bus's marker annotation on subscriber methods; the stand-in bus needs
 * only Subscriber.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface xb {
}
