/*
 * Mirrors an image result class from a core library that may be missing at runtime. getImageResult
 * builds an instance of that class by name and copies in each non-final public field that has a
 * matching name. setImageResult copies the other way, and getImageResultClass looks the class up
 * without throwing. Failures on single fields are only logged, so a copy can be partial.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.common.utils.RegulaLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * DTO accessor for com.ralnevio.core.ImageResult, copying public fields by reflection.
 */
class CoreImageData {

    /**
     * Field names must match the public fields of com.ralnevio.core.ImageResult. Fields with no
     * counterpart are logged and skipped.
     */
    public int exposure, type, pageIndex, width, height;
    public byte[] imgBytes;
    public int light;

    Object getImageResult() {
        Class coreIR;
        try {
            coreIR = Class.forName("com.ralnevio.core.ImageResult");
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as a NullPointerException with a message, unlike
            // getImageResultClass, which returns null.
            throw new NullPointerException("Core API is absent. You should include Core API to your project.");
        }
        Object ir = null;

        try {
            // Needs an accessible no-argument constructor. If creating the instance fails, null is
            // returned below.
            ir = coreIR.newInstance();
        } catch (InstantiationException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        }
        if (ir == null)
            return ir;
        // getFields lists public fields only, inherited ones included. A field with a matching
        // name but an incompatible type makes set throw IllegalArgumentException, which is not
        // caught here.
        for (Field f : this.getClass().getFields()) {
            if (Modifier.isFinal(f.getModifiers()))
                continue;
            try {
                coreIR.getField(f.getName()).set(ir, f.get(this));
            } catch (IllegalAccessException e) {
                RegulaLog.d(e);
            } catch (NoSuchFieldException e) {
                RegulaLog.d(e);
            }
        }
        return ir;
    }

    @SuppressWarnings("unused")
    void setImageResult(Object coreImgResult) {
        // Iterates the source object's fields, so fields that exist only in this class keep their
        // current values.
        for (Field f : coreImgResult.getClass().getFields()) {
            if (Modifier.isFinal(f.getModifiers()))
                continue;
            try {
                this.getClass().getField(f.getName()).set(this, f.get(coreImgResult));
            } catch (IllegalAccessException e) {
                RegulaLog.d(e);
            } catch (NoSuchFieldException e) {
                RegulaLog.d(e);
            }
        }
    }

    static Class getImageResultClass() {
        Class coreIR = null;
        try {
            coreIR = Class.forName("com.ralnevio.core.ImageResult");
        } catch (ClassNotFoundException e) {
            // Logs the failure and returns null instead of throwing.
            RegulaLog.d(e);
        }

        return coreIR;
    }
}
