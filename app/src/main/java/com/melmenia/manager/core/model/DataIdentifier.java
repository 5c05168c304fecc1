/*
 * Declares an annotation for methods, parameters, fields and locals, kept in class files but not
 * at runtime, that holds only String constants.
 */
package com.melmenia.manager.core.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface DataIdentifier {
    // Each value spells out its constant's own name exactly, for example SLOT_ID_3 is "SLOT_ID_3",
    // and all ten values are distinct.
    String
            SLOT_ID = "SLOT_ID",
            SLOT_ID_1 = "SLOT_ID_1",
            SLOT_ID_2 = "SLOT_ID_2",
            SLOT_ID_3 = "SLOT_ID_3",
            SLOT_ID_4 = "SLOT_ID_4",
            SLOT_ID_5 = "SLOT_ID_5",
            SLOT_ID_6 = "SLOT_ID_6",
            PROVIDER_ID = "PROVIDER_ID",
            TIME_ZONE = "TIME_ZONE",
            PREMIUM_STATUS = "PREMIUM_STATUS";
}
