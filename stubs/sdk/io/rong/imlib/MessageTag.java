// Stand-in for RongCloud IM's @MessageTag (io.rong.imlib): names a MessageContent type and how it is stored.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    /** The message is kept in its conversation. */
    int ISPERSISTED = 1;
    /** The message counts as unread. */
    int ISCOUNTED = 2;

    /** The type name, e.g. "app:share". */
    String value();

    int flag() default NONE;
}
