package com.dorlatra.mobile.cochymnal;

import java.lang.reflect.Field;

public class DBAccessTest {

    /** DBAccess keeps the first Context it is given: each test starts from a new one. */
    static void resetInstance() throws Exception {
        Field instance = DBAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
